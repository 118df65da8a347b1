/*
 * Draws a list of PolygonImage slots, each clipped to its polygon, filled with its own picture and
 * outlined, on top of what DrawView paints, and turns touches into edits of those slots.
 * onTouchEvent takes one of two paths. In eraser mode, a stroke inside one shape becomes a
 * DragAction that is drawn on that shape's canvas and pushed onto ActionHistory. Otherwise a
 * finger pans, or two fingers zoom, the transform of the filled shape under the first finger, and
 * each step is recomposited through refreshShape. Events those paths don't consume go to a
 * GestureDetector for taps and long presses. selectedIndex, currentShape and drawMatrix are shared
 * between these paths, and setShapes must run before anything is drawn.
 */
package com.gv.djc.editor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.gv.app.R;
import com.gv.djc.editor.entry.DragAction;
import com.gv.djc.editor.entry.DraftInfo;
import com.gv.djc.editor.entry.DrawPath;
import com.gv.djc.editor.entry.PolygonImage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TemplateEditorView extends DrawView {

    /**
     * Shape under the current eraser stroke; ACTION_UP draws the finished stroke onto this shape's
     * canvas.
     */
    private PolygonImage selectedShape;
    /**
     * Index into shapes of the touched shape, or -1 when none was hit; startDrag, startZoom, the
     * long-press handler and the eraser ACTION_DOWN set it from startPath.
     */
    private int selectedIndex = -1;

    /**
     * setShapes replaces this reference with the caller's own list, so the view and the caller
     * share one list.
     */
    private List<PolygonImage> shapes = new ArrayList<PolygonImage>();

    private Paint strokePaint;
    /**
     * Always an even whole number (see init), so the integer strokeWidth / 2 used in bounds and
     * hit tests is exact.
     */
    private int strokeWidth;

    /**
     * In the pan/zoom path this detector sees only events that onTouchEvent does not return early
     * on. A DOWN that starts a drag never reaches it, so taps and long presses are reported only
     * for empty shapes, the more-icon box, or touches outside every shape.
     */
    private GestureDetector gestureDetector = new GestureDetector(getContext(), new GestureDetector.OnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true keeps the detector tracking the gesture, so it can later report a
            // single tap or a long press.
            return true;
        }

        @Override
        public void onShowPress(MotionEvent e) {

        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // The DOWN that reached the detector first ran startDrag, so selectedIndex holds the
            // shape under the finger, or -1 if no shape was hit.
            if (selectedIndex < 0 || selectedIndex >= shapes.size()) {
                return true;
            }
            PolygonImage shape = shapes.get(selectedIndex);
            // An empty slot reports a plain click. A filled slot reacts only when the tap lands in
            // the more-icon box drawn at its second vertex.
            if (shape.getBitmap() == null) {
                if (clickListener != null) {
                    clickListener.onClick(selectedIndex, shape);
                }
            }
            else {
                List<PointF> points = shape.getPoints();
                if (points.size() >= 2) {
                    // This is the same box that startDrag leaves out, which is why a press on the
                    // icon falls through to this tap instead of starting a drag.
                    if (isInMoreArea(points.get(1), e.getX(), e.getY(), moreIconMargin, moreIcon.getWidth(), moreIcon.getHeight())) {
                        if (moreClickListener != null) {
                            moreClickListener.onMoreClick(selectedIndex, shape);
                        }
                    }
                }
            }
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            // Hit-tests again at the long-press position rather than reusing the index set at
            // DOWN.
            selectedIndex = startPath(e.getX(), e.getY());
            if (selectedIndex != -1 && longClickListener != null) {
                longClickListener.onLongClick(TemplateEditorView.this, selectedIndex, shapes.get(selectedIndex));
            }
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return false;
        }
    });

    public TemplateEditorView(Context context) {
        super(context);
        init();
    }

    public TemplateEditorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TemplateEditorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Builds the history that records DragAction strokes by shape index, so undo and replay
        // touch only the shape each stroke belongs to.
        history = new ActionHistory(this, 10);
        strokePaint = new Paint();
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setAntiAlias(true);
        strokePaint.setColor(getResources().getColor(R.color.black));

        // Halves space_1, rounds up and doubles, giving an even width: 3.0 gives ceil(1.5)=2, so
        // 4; 2.0 stays 2.
        strokeWidth = (int) Math.ceil(getResources().getDimension(R.dimen.space_1) / 2) * 2;
        strokePaint.setStrokeWidth(strokeWidth);

        // The cast requires this resource to be a BitmapDrawable; any other drawable type throws
        // ClassCastException.
        moreIcon = ((BitmapDrawable) getResources().getDrawable(R.mipmap.icon_editor_more)).getBitmap();
        moreIconMargin = (int) getResources().getDimension(R.dimen.space_5);
    }

    /**
     * shapes must not be null, because ensureCanvas iterates over it. The call creates the backing
     * canvas if there is none and paints every shape into it.
     */
    public void setShapes(List<PolygonImage> shapes) {
        this.shapes = shapes;
        ensureCanvas();
    }

    /**
     * Returns the bounding box of every vertex of every shape, grown by half a stroke on each side
     * so the outlines fit inside. For x from 10 to 110 with a stroke of 4, origin.x is 8 and width
     * is 104. With no points at all, origin stays null and width and height stay 0.
     */
    public ShowParams getShowParams() {
        ShowParams params = new ShowParams();
        List<Float> xList = new ArrayList<Float>();
        List<Float> yList = new ArrayList<Float>();
        if (shapes != null && shapes.size() > 0) {
            for (PolygonImage shape : shapes) {
                List<PointF> points = shape.getPoints();
                if (points == null || points.size() == 0) {
                    continue;
                }
                for (PointF point : points) {
                    xList.add(point.x);
                    yList.add(point.y);
                }
            }
        }

        // The lists are sorted only so that the first and last entries give the minimum and
        // maximum.
        Collections.sort(xList);
        Collections.sort(yList);
        if (xList.size() > 0 && yList.size() > 0) {
            params.origin = new PointF(xList.get(0) - strokeWidth / 2, yList.get(0) - strokeWidth / 2);
            params.width = xList.get(xList.size() - 1) - xList.get(0) + strokeWidth;
            params.height = yList.get(yList.size() - 1) - yList.get(0) + strokeWidth;
        }
        return params;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The parent's content is drawn first, then the polygon outlines, then the add/more icons
        // on top when isShowMore is set.
        super.onDraw(canvas);
        drawPaths(canvas);
        if (isShowMore()) {
            drawOverlays(canvas);
        }
    }

    /**
     * Calls refresh on each shape before reading its bitmap, giving one entry per shape in list
     * order so positions line up with shape indices.
     */
    @Override
    public List<Bitmap> getDraftsBitmap() {
        List<Bitmap> draftBitmaps = new ArrayList<Bitmap>();
        for (PolygonImage shape : shapes) {
            shape.refresh();
            draftBitmaps.add(shape.getBitmap());
        }
        return draftBitmaps;
    }

    /**
     * Serialises each shape as type 1, a matrix string of the nine Matrix.getValues floats joined
     * by commas, and a points string of flattened x,y pairs. Points (0,0) and (100,0) become
     * "0.0,0.0,100.0,0.0".
     */
    @Override
    public List<DraftInfo> getDraftsBitmapInfo() {
        List<DraftInfo> draftsInfo = new ArrayList<DraftInfo>();
        for (PolygonImage shape : shapes) {
            DraftInfo draftInfo = new DraftInfo();
            draftInfo.setType(1);

            float[] values = new float[9];
            shape.getTransform().getValues(values);
            StringBuffer builder = new StringBuffer();
            for (float value : values) {
                if (builder.length() > 0) {
                    builder.append(",");
                }
                builder.append(value);
            }
            draftInfo.setMatrix(builder.toString());

            // Empties the buffer so it can be reused for the points string.
            builder.setLength(0);
            for (PointF point : shape.getPoints()) {
                if (builder.length() > 0) {
                    builder.append(",");
                }
                builder.append(point.x);
                builder.append(",");
                builder.append(point.y);
            }
            draftInfo.setPoints(builder.toString());

            draftsInfo.add(draftInfo);
        }
        return draftsInfo;
    }

    /**
     * Creates the backing bitmap and canvas through resetCanvas only when none exists yet, then
     * recomposites every shape into that canvas.
     */
    private void ensureCanvas() {
        if (bitmap == null) {
            resetCanvas();
        }
        for (PolygonImage shape : shapes) {
            drawShapeBitmap(canvas, shape);
        }
    }

    @Override
    public void clearBitmap() {
        // The parent clears its bitmap first; then each shape releases what it holds, so shapes
        // must be reloaded before they are drawn again.
        super.clearBitmap();
        for (PolygonImage shape : shapes) {
            shape.release();
        }
    }

    @Override
    public void redrawHistory(Boolean invalidate) {
        // Works only when needsRedraw is set. It replays the whole history into each shape's
        // canvas, then recomposites all shapes into the view canvas, and clears the flag last.
        if (needsRedraw) {
            history.redrawAll();
            ensureCanvas();
            if (invalidate) {
                invalidate();
            }
            needsRedraw = false;
        }
    }

    private boolean loading;

    /**
     * loading stops a second task from starting while one runs. The replay, compositing and flag
     * resets all happen on the UI thread, so they never race touches or onDraw.
     */
    @Override
    public void redrawHistoryAsync(final Boolean invalidate) {
        // Returns when nothing is pending or a replay is already queued, so repeated calls
        // collapse into a single replay.
        if (!needsRedraw || loading) {
            return;
        }
        loading = true;
        new AsyncTask<Void, Void, Boolean>() {
            @Override protected Boolean doInBackground(Void... voids) {
                return true;
            }

            @Override protected void onPostExecute(Boolean aBoolean) {
                super.onPostExecute(aBoolean);
                history.redrawAll();
                ensureCanvas();
                if (invalidate) {
                    invalidate();
                }
                // The flags are cleared only after the replay, so any call made before the task
                // finishes is dropped, not queued.
                loading = false;
                needsRedraw = false;
            }
        }.execute();
    }

    /**
     * Gap between the more icon and the second vertex. drawOverlays uses it to place the icon and
     * isInMoreArea uses it to size the tap box.
     */
    private float moreIconMargin;
    private Bitmap moreIcon;

    /**
     * Empty shapes get the add icon centred on their centroid. Filled shapes with at least two
     * points get the more icon to the left of and below their second vertex. For a vertex at
     * (300,50), margin 10 and a 40x40 icon, the icon is drawn at (250,60), inside the 240..300 by
     * 50..110 box that isInMoreArea tests.
     */
    private void drawOverlays(Canvas canvas) {
        for (PolygonImage shape : shapes) {
            if (shape.getBitmap() == null) {
                // The add icon is fetched from resources on every draw; the more icon was cached
                // once in init.
                Bitmap icon = ((BitmapDrawable) getResources().getDrawable(R.mipmap.icon_editor_template_add)).getBitmap();
                if (icon != null) {
                    PointF origin = shape.getCentroid();
                    canvas.drawBitmap(icon, origin.x - icon.getWidth() / 2, origin.y - icon.getHeight() / 2,
                            bitmapPaint);
                }
            }
            else {
                List<PointF> points = shape.getPoints();
                if (points.size() > 1) {
                    PointF point = points.get(1);
                    canvas.drawBitmap(moreIcon, point.x - moreIconMargin - moreIcon.getWidth(), point.y + moreIconMargin,
                                      bitmapPaint);
                }
            }
        }
    }

    /**
     * Outlines are stroked with strokePaint over the composited images, so edges stay visible
     * across clipped content.
     */
    private void drawPaths(Canvas canvas) {
        for (PolygonImage shape : shapes) {
            Path path = shape.getPolygonPath();
            canvas.drawPath(path, strokePaint);
        }
    }

    /**
     * Shapes without points are skipped. The clip confines both the clear and the image to the
     * polygon, and save/restore removes the clip afterwards so the next shape is not limited by
     * it.
     */
    private void drawShapeBitmap(Canvas canvas, PolygonImage shape) {
        List<PointF> points = shape.getPoints();
        if (points == null || points.size() == 0) {
            return;
        }

        canvas.save();

        Path polygon = shape.getPolygonPath();
        Matrix transform = shape.getTransform();
        canvas.clipPath(polygon);
        // Clears the polygon to transparent first, so a panned or zoomed image leaves no trace of
        // its old position and an empty slot shows through.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        if (shape.getBitmap() != null) {
            Matrix concat = new Matrix();
            concat.set(transform);
            // postTranslate runs after the shape's own transform, so that transform is expressed
            // relative to the polygon's first vertex, not the view origin.
            concat.postTranslate(points.get(0).x, points.get(0).y);
            canvas.drawBitmap(shape.getBitmap(), concat, bitmapPaint);
        }

        canvas.restore();
    }

    /**
     * Out-of-range indices are ignored. Otherwise only this one shape is recomposited into the
     * shared canvas before the view is invalidated.
     */
    public void refreshShape(int index) {
        if (shapes.size() == 0 || index < 0 || index >= shapes.size()) {
            return;
        }
        PolygonImage shape = shapes.get(index);
        drawShapeBitmap(canvas, shape);
        invalidate();
    }

    /**
     * Any path that contains an http or https scheme is fetched on a background thread with
     * EditorFileUtil.readUrl. The string it returns is fed back into this method with a null
     * callback, so onStart and onFinish each fire only once, around the whole load.
     */
    public void setShapeImage(final int index, final String path, final LoadCallback callback) {
        if (path.contains("http://") || path.contains("https://")) {
            new AsyncTask<Void, Void, String>() {
                @Override protected void onPreExecute() {
                    super.onPreExecute();
                    if (callback != null) {
                        callback.onStart();
                    }
                }

                @Override protected String doInBackground(Void... voids) {
                    return EditorFileUtil.readUrl(path);
                }

                @Override protected void onPostExecute(String o) {
                    setShapeImage(index, o, null);
                    if (callback != null) {
                        callback.onFinish();
                    }
                }
            }.execute();
        } else {
            // Only an empty list is rejected here; index must still be a valid position in shapes.
            if (shapes.size() == 0) {
                return;
            }
            PolygonImage shape = shapes.get(index);
            // After the shape loads its new image, it is recomposited if a canvas exists, and then
            // every undo entry recorded for this index is removed, so strokes made on the old
            // picture cannot be undone onto the new one.
            shape.loadFile(path);
            if (canvas != null) {
                drawShapeBitmap(canvas, shape);
            }
            history.setCapacity(index);
            notifyUndoState();
            invalidate();
        }
    }

    /**
     * Tests shapes in list order and returns the first one that contains the point, so where
     * shapes overlap the lower index wins; returns -1 on a miss.
     */
    private int startPath(float x, float y) {
        for (int i = 0; i < shapes.size(); i++) {
            Path path = shapes.get(i).getPolygonPath();
            if (isPointInShape(path, x, y)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The box lies left of and below the vertex and spans the icon plus a margin on both sides:
     * left = x - width - 2*margin, right = x, top = y, bottom = y + height + 2*margin.
     */
    private boolean isInMoreArea(PointF point, float x, float y, float margin, float width, float height) {
        float left = point.x - width - margin * 2;
        float top = point.y;
        float right = point.x;
        float bottom = point.y + height + margin * 2;

        RectF rect = new RectF(left, top, right, bottom);
        return rect.contains(x, y);
    }

    /**
     * Hits count only inside the path intersected with its bounds, shrunk by half a stroke plus
     * half of text_size_5 on the left, top and right, and by a full stroke plus half of
     * text_size_5 at the bottom. For bounds 0..200, stroke 4 and text 20, that gives x from 12 to
     * 188 and y from 12 to 186, so touches near an edge miss.
     */
    private boolean isPointInShape(Path path, float x, float y) {
        float textSize = getResources().getDimension(R.dimen.text_size_5);
        RectF bounds = new RectF();
        path.computeBounds(bounds, true);
        Region region = new Region();
        region.setPath(path,
                       new Region((int) (bounds.left + strokeWidth / 2 + textSize / 2),
                                  (int) (bounds.top + strokeWidth / 2 + textSize / 2),
                                  (int) (bounds.right - strokeWidth / 2 - textSize / 2),
                                  (int) (bounds.bottom - strokeWidth - textSize / 2)));
        return region.contains((int) x, (int) y);
    }

    /**
     * Eraser stroke in progress; null between strokes, so ACTION_UP commits only a stroke that
     * began on a shape.
     */
    private DragAction dragAction;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Takes focus on every touch, before either path runs.
        requestFocus();
        requestFocusFromTouch();

        if (eraserMode) {
            final float x = event.getX();
            final float y = event.getY();
            switch (event.getAction()) {
                // On a miss the event is consumed without reaching the parent. On a hit a new
                // DragAction starts from the shape's transform and centre, and break passes the
                // event on to super.onTouchEvent.
                case MotionEvent.ACTION_DOWN:
                    selectedIndex = startPath(event.getX(), event.getY());
                    if (selectedIndex >= 0 && selectedIndex < shapes.size()) {
                        selectedShape = shapes.get(selectedIndex);
                        PointF centroid = selectedShape.getCenter();
                        penPaint = new Paint();
                        // A fresh paint is made for each stroke, with its width taken from
                        // text_size_5.
                        penPaint.setStrokeWidth(getResources().getDimension(R.dimen.text_size_5));
                        dragAction = new DragAction(x, y, penPaint, selectedShape.getTransform(), selectedIndex, centroid.x, centroid.y);
                        invalidate();
                        break;
                    }
                    return true;
                case MotionEvent.ACTION_MOVE:
                    // Hit-tests again on every move. Once the finger leaves the starting shape,
                    // further moves are consumed without extending the stroke.
                    int newSelectedIndex = startPath(event.getX(), event.getY());
                    if (selectedIndex == newSelectedIndex && selectedIndex >= 0 && selectedIndex < shapes.size()) {
                        if (dragAction != null) {
                            dragAction.move(x, y);
                            invalidate();
                        }
                        break;
                    }
                    return true;
                case MotionEvent.ACTION_UP:
                    if (dragAction != null) {
                        // Push keeps the stroke for undo and replay. Drawing it with true onto the
                        // shape's own canvas makes it part of that shape's image right away.
                        history.push(dragAction);
                        dragAction.draw(selectedShape.getCanvas(), true);
                        dragAction = null;
                        // Clearing the index stops a later single tap from acting on the shape
                        // that was just erased.
                        selectedIndex = -1;
                        invalidate();
                    }
                    break;
            }
            return super.onTouchEvent(event);
        }
        else {
            boolean touchable = true;
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    // A drag starts only on a filled shape outside its more-icon box. Any other
                    // DOWN breaks out to the gesture detector.
                    if (startDrag(event)) {
                        touchMode = MODE_DRAG;
                        lastTouch.set(event.getX(), event.getY());
                        return touchable;
                    }
                    break;
                // A second finger starts a zoom only when the first pointer lies on a filled
                // shape; the starting spacing is stored as the base for the scale ratio.
                case MotionEvent.ACTION_POINTER_DOWN:
                    if (startZoom(event)) {
                        touchMode = MODE_ZOOM;
                        lastDistance = getFingerSpacing(event);
                        return touchable;
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (touchMode == MODE_ZOOM) {
                        setZoomMatrix(event);
                        return touchable;
                    }
                    else if (touchMode == MODE_DRAG) {
                        setDragMatrix(event);
                        return touchable;
                    }
                    break;
                // The end of a zoom snaps scale and edges back through recycleBitmap. A drag needs
                // no snap, because the clampDrag methods already keep it in bounds at every step.
                case MotionEvent.ACTION_UP:
                    if (touchMode == MODE_ZOOM) {
                        recycleBitmap();
                    }
                    touchMode = MODE_NONE;
                    break;
            }
            // Everything not consumed above goes to the gesture detector for tap and long-press
            // handling.
            return gestureDetector.onTouchEvent(event);
        }
    }

    /**
     * Distance between pointers 0 and 1. The callers ensure a second pointer exists: it is called
     * on ACTION_POINTER_DOWN, and setZoomMatrix checks the pointer count first.
     */
    private float getFingerSpacing(MotionEvent event) {
        float x = event.getX(1) - event.getX(0);
        float y = event.getY(1) - event.getY(0);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Matrix obtained from currentShape.getTransform at the start of a gesture. Pan and zoom steps
     * change it, then refreshShape redraws.
     */
    private Matrix drawMatrix;
    /**
     * Size of the shape's bitmap, cached when the gesture starts, for the bound checks in the
     * clampDrag methods and recycleBitmap.
     */
    private float bitmapHeight;
    private float bitmapWidth;
    /**
     * Last finger position at which a drag step was applied; it is not updated by moves too small
     * to count.
     */
    private PointF lastTouch = new PointF();
    private int touchMode = MODE_NONE;

    private PolygonImage currentShape;
    /**
     * Finger spacing at the last applied zoom step, so each step scales relative to the previous
     * one.
     */
    private float lastDistance;

    /**
     * Hit-tests with pointer 0 and returns true only for a filled shape, so empty slots can never
     * be zoomed.
     */
    private boolean startZoom(MotionEvent event) {
        selectedIndex = startPath(event.getX(0), event.getY(0));
        if (selectedIndex < 0 || selectedIndex >= shapes.size()) {
            return false;
        }
        currentShape = shapes.get(selectedIndex);
        drawMatrix = currentShape.getTransform();
        if (currentShape.getBitmap() != null) {
            bitmapWidth = currentShape.getBitmap().getWidth();
            bitmapHeight = currentShape.getBitmap().getHeight();
            return true;
        }
        return false;
    }

    private boolean startDrag(MotionEvent event) {
        selectedIndex = startPath(event.getX(), event.getY());
        if (selectedIndex < 0 || selectedIndex >= shapes.size()) {
            return false;
        }
        currentShape = shapes.get(selectedIndex);
        drawMatrix = currentShape.getTransform();
        if (currentShape.getBitmap() != null) {
            bitmapWidth = currentShape.getBitmap().getWidth();
            bitmapHeight = currentShape.getBitmap().getHeight();
            List<PointF> points = currentShape.getPoints();
            // A shape with fewer than two points has no more icon, so any press on it starts a
            // drag.
            return points.size() < 2 || !isInMoreArea(points.get(1), event.getX(), event.getY(), moreIconMargin, moreIcon.getWidth(), moreIcon.getHeight());
        }
        return false;
    }

    /**
     * Each step whose spacing exceeds 10 px scales by current / last spacing about the centre of
     * the shape's view area. With last 200 and current 250 the scale is 1.25, and 250 becomes the
     * new base.
     */
    private void setZoomMatrix(MotionEvent event) {
        if (event.getPointerCount() < 2) {
            return;
        }
        float currentDistance = getFingerSpacing(event);
        if (currentDistance > 10f) {
            float scale = (currentDistance / lastDistance);
            lastDistance = currentDistance;
            float[] v = new float[9];
            drawMatrix.getValues(v);
            scale = clampScale(scale, v);
            drawMatrix.postScale(scale, scale, currentShape.getViewWidth() / 2f, currentShape.getViewHeight() / 2f);
            refreshShape(selectedIndex);
            invalidate();
        }
    }

    /**
     * Only the upper limit is enforced here, using the x scale in v[0]. With v[0]=5 and a step of
     * 1.5, the result 7.5 would exceed 6, so the step becomes 1.2. Shrinking below the display
     * scale is undone later by recycleBitmap.
     */
    private float clampScale(float scale, float[] v) {
        if (v[0] * scale > maxScale) {
            scale = maxScale / v[0];
        }
        return scale;
    }

    /**
     * Applies a step only after the finger has moved more than 10 px from lastTouch. Smaller moves
     * build up until they pass that threshold, and then each axis is clamped so the image keeps
     * covering the view.
     */
    public void setDragMatrix(MotionEvent event) {
        float xx = event.getX() - lastTouch.x;// 手指移动的x
        float yy = event.getY() - lastTouch.y;// 手指移动的y
        double length = java.lang.Math.sqrt((xx) * (xx) + (yy) * (yy));
        if (length > 10) {
            lastTouch.set(event.getX(), event.getY());
            float[] v = new float[9];
            drawMatrix.getValues(v);// v[2]为当前图片左上角处于整个画布的x坐标，v[Matrix.MTRANS_Y]为当前图片左上角处于整个画布的y坐标
            xx = clampDragX(v, xx);
            yy = clampDragY(v, yy);
            drawMatrix.postTranslate(xx, yy);// 进行平移
            refreshShape(selectedIndex);
            invalidate();
        }
    }

    /**
     * Allowed translateY runs from -(scaled height - view height) to 0. For height 1000 at scale
     * 0.5 with a 400 px view, that range is -100..0; from ty=-90, a step of -30 is cut to -10. An
     * image shorter than the view cannot move vertically.
     */
    private float clampDragY(float[] v, float yy) {
        float viewHeight = currentShape.getViewHeight();
        if (bitmapHeight * v[4] < viewHeight) {// 当前图片的高度小于画布的高度的情况
            yy = 0;
        } else if (v[Matrix.MTRANS_Y] + yy > 0) {// 图片的顶边大于画布顶边
            yy = -v[Matrix.MTRANS_Y];
        } else if (v[Matrix.MTRANS_Y] + yy < -(bitmapHeight * v[4] - viewHeight)) {// 图片的底边小于画布底边
            yy = -(bitmapHeight * v[4] - viewHeight) - v[Matrix.MTRANS_Y];
        }
        return yy;
    }

    /**
     * Same rule on the x axis with v[0] and the view width: the left edge may not pass right of 0,
     * the right edge may not pass left of the view width, and an image narrower than the view
     * cannot move sideways.
     */
    private float clampDragX(float[] v, float xx) {
        float viewWidth = currentShape.getViewWidth();
        if (bitmapWidth * v[0] < viewWidth) {// 当前图片的宽度小于画布的宽度的情况
            xx = 0;
        } else if (v[Matrix.MTRANS_X] + xx > 0) {// 图片的左边大于画布左边
            xx = -v[Matrix.MTRANS_X];
        } else if (v[Matrix.MTRANS_X] + xx < -(bitmapWidth * v[0] - viewWidth)) {// 图片的右边小于画布右边
            xx = -(bitmapWidth * v[0] - viewWidth) - v[Matrix.MTRANS_X];
        }
        return xx;
    }

    /**
     * Called at the end of a zoom. If the x scale fell below the display matrix's, the whole
     * matrix is reset to the display matrix. Otherwise each axis is shifted back separately, using
     * values read before any shift, so that no gap shows at an edge.
     */
    private void recycleBitmap() {
        boolean change = false;

        float[] v = new float[9];
        drawMatrix.getValues(v);
        float[] v2 = new float[9];
        currentShape.getDisplayMatrix().getValues(v2);
        if (v[0] < v2[0]) {
            drawMatrix.setValues(v2);
            change = true;
        } else {
            float viewWidth = currentShape.getViewWidth();
            float viewHeight = currentShape.getViewHeight();
            if (v[Matrix.MTRANS_X] > 0) {// 图片的左边大于画布左边
                drawMatrix.postTranslate(-v[Matrix.MTRANS_X], 0);
                change = true;
            } else if (v[Matrix.MTRANS_X] < -(bitmapWidth * v[0] - viewWidth)) {// 图片的右边小于画布右边
                drawMatrix.postTranslate(-(bitmapWidth * v[0] - viewWidth) - v[Matrix.MTRANS_X], 0);
                change = true;
            }
            if (v[Matrix.MTRANS_Y] > 0) {// 图片的顶边大于画布顶边
                drawMatrix.postTranslate(0, -v[Matrix.MTRANS_Y]);
                change = true;
            } else if (v[Matrix.MTRANS_Y] < -(bitmapHeight * v[4] - viewHeight)) {// 图片的底边小于画布底边
                drawMatrix.postTranslate(0, -(bitmapHeight * v[4] - viewHeight) - v[Matrix.MTRANS_Y]);
                change = true;
            }
        }
        if (change) {
            refreshShape(selectedIndex);
            invalidate();
        }
    }

    private boolean isScaleChanged() {
        float[] v = new float[9];
        float a = v[Matrix.MSCALE_X];
        drawMatrix.getValues(v);
        return a < v[Matrix.MSCALE_X];
    }

    private void resetMatrix() {
        if (isScaleChanged()) {
            drawMatrix.set(currentShape.getDisplayMatrix());
        }
    }

    /**
     * Undo state is per shape index. Older actions in trimmedList are always replayed before
     * undoList, both in undo and in redrawAll.
     */
    class ActionHistory extends HistoryStack {
        public ActionHistory(DrawView view, int tag) {
            super(view, tag);
        }

        @Override public void undo() {
            if (!hasUndo()) {
                return;
            }

            // Moves the newest action to redo, reloads only that action's shape, replays that
            // shape's remaining actions in order and recomposites it; other shapes are left
            // untouched.
            DrawPath currentDraw = undoList.get(undoList.size() - 1);
            redoList.add(currentDraw);
            undoList.remove(undoList.size() - 1);
            int index = currentDraw.getIndex();
            PolygonImage shape = shapes.get(index);
            shape.reloadBitmap();
            Canvas layer = shape.getCanvas();
            for (DrawPath drawPath : trimmedList) {
                if (drawPath.getIndex() == index) {
                    drawPath.draw(layer, true);
                }
            }
            for (DrawPath drawPath : undoList) {
                if (drawPath.getIndex() == index) {
                    drawPath.draw(layer, true);
                }
            }
            refreshShape(index);
        }

        /**
         * Refreshes every shape, then replays all kept actions in order, each onto the canvas of
         * the shape its index points to.
         */
        @Override public void redrawAll() {
            for (PolygonImage shape : shapes) {
                shape.refresh();
            }
            for (int i = 0; i < trimmedList.size(); i++) {
                DrawPath drawPath = trimmedList.get(i);
                drawPath.draw(shapes.get(drawPath.getIndex()).getCanvas(), true);
            }
            for (int i = 0; i < undoList.size(); i++) {
                DrawPath drawPath = undoList.get(i);
                drawPath.draw(shapes.get(drawPath.getIndex()).getCanvas(), true);
            }
        }

        @Override public void push(DrawPath drawPath) {
            // Actions with a negative index belong to no shape and are dropped.
            if (drawPath.getIndex() >= 0) {
                super.push(drawPath);
            }
        }

        @Override public void setCapacity(int tag) {
            // Removes every undo entry recorded for the given shape index while leaving redoList
            // and trimmedList as they are. The entries are collected first so the list is not
            // changed while being iterated.
            List<DrawPath> toBeRemovedStack = new ArrayList<DrawPath>();
            for (DrawPath draw : undoList) {
                if (draw.getIndex() == tag) {
                    toBeRemovedStack.add(draw);
                }
            }
            for (DrawPath draw : toBeRemovedStack) {
                undoList.remove(draw);
            }
        }
    }

    /**
     * touchMode values. Drag and zoom are set in onTouchEvent and reset to none on ACTION_UP.
     */
    private final static int MODE_NONE = 0;
    private final static int MODE_DRAG = 1;
    private final static int MODE_ZOOM = 2;

    /**
     * Upper limit clampScale places on the x scale of a shape's image transform.
     */
    private float maxScale = 6;

    /**
     * Reported only for http/https paths: onStart before the download, onFinish after the
     * downloaded image has been applied.
     */
    public interface LoadCallback {
        void onFinish();

        void onStart();
    }

    /**
     * Bounding box returned by getShowParams; origin stays null when no shape has points.
     */
    public class ShowParams {
        public PointF origin;
        public float width;
        public float height;
    }

    /**
     * All three listeners are optional; each call site checks for null first.
     */
    private ClickListener clickListener;
    private LongClickListener longClickListener;
    private MoreClickListener moreClickListener;

    public interface ClickListener {
        void onClick(int position, PolygonImage shape);
    }

    public interface LongClickListener {
        void onLongClick(View view, int position, PolygonImage shape);
    }

    public interface MoreClickListener {
        void onMoreClick(int position, PolygonImage shape);
    }

    /**
     * Called from a single tap on an empty shape, with its index.
     */
    public void setOnModuleClickListener(ClickListener listener) {
        this.clickListener = listener;
    }

    /**
     * Called from a long press that lands inside a shape, with the view, the index and the shape.
     */
    public void setOnModuleLongClickListener(LongClickListener listener) {
        this.longClickListener = listener;
    }

    /**
     * Called from a single tap inside the more-icon box of a filled shape.
     */
    public void setOnModuleMoreClickListener(MoreClickListener listener) {
        this.moreClickListener = listener;
    }
}
