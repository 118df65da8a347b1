package com.gv.djc.editor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

import com.gv.djc.editor.entry.PolygonImage;

/**
 * 分块图片编辑
 * Shows one template panel's image at the panel's size and lets the user move it with one finger
 * and zoom it with two. The panel's own transform (relative to its top-left corner) is changed in
 * place, so the template shows the new framing after refreshShape.
 */
public class DragZoomImageView extends ImageView {
	private PolygonImage shape;
	private final Path clipPath = new Path();
	private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	private final Paint outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private ScaleGestureDetector scaleDetector;
	private float lastX, lastY;
	private boolean dragging;
	private static final float MAX_SCALE = 6f;

	public DragZoomImageView(Context context) {
		super(context);
		init(context);
	}

	public DragZoomImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public DragZoomImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		outlinePaint.setStyle(Paint.Style.STROKE);
		outlinePaint.setColor(Color.rgb(255, 138, 0));
		outlinePaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
		scaleDetector = new ScaleGestureDetector(context,
				new ScaleGestureDetector.SimpleOnScaleGestureListener() {
					@Override
					public boolean onScale(ScaleGestureDetector detector) {
						if (shape == null) {
							return false;
						}
						Matrix transform = shape.getTransform();
						float[] values = new float[9];
						transform.getValues(values);
						float factor = detector.getScaleFactor();
						float scale = values[Matrix.MSCALE_X] * factor;
						float min = minScale();
						if (scale > MAX_SCALE) {
							factor = MAX_SCALE / values[Matrix.MSCALE_X];
						} else if (scale < min) {
							factor = min / values[Matrix.MSCALE_X];
						}
						transform.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
						invalidate();
						return true;
					}
				});
	}

	/**
	 * The panel whose image is edited. The view is expected to have the panel's size.
	 */
	public void setShape(PolygonImage shape) {
		this.shape = shape;
		clipPath.reset();
		if (shape != null && shape.getPoints() != null && shape.getPoints().size() > 0) {
			PointF corner = shape.getCenter();
			boolean first = true;
			for (PointF p : shape.getPoints()) {
				if (first) {
					clipPath.moveTo(p.x - corner.x, p.y - corner.y);
					first = false;
				} else {
					clipPath.lineTo(p.x - corner.x, p.y - corner.y);
				}
			}
			clipPath.close();
		}
		invalidate();
	}

	public PolygonImage getShape() {
		return shape;
	}

	/** The image may not shrink below the size that covers the panel. */
	private float minScale() {
		if (shape == null || shape.getDisplayMatrix() == null) {
			return 0.1f;
		}
		float[] values = new float[9];
		shape.getDisplayMatrix().getValues(values);
		return values[Matrix.MSCALE_X];
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (shape == null || shape.getBitmap() == null) {
			super.onDraw(canvas);
			return;
		}
		canvas.drawColor(Color.rgb(40, 40, 40));
		canvas.save();
		if (!clipPath.isEmpty()) {
			canvas.clipPath(clipPath);
		}
		canvas.drawColor(Color.WHITE);
		canvas.drawBitmap(shape.getBitmap(), shape.getTransform(), bitmapPaint);
		canvas.restore();
		if (!clipPath.isEmpty()) {
			canvas.drawPath(clipPath, outlinePaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (shape == null) {
			return super.onTouchEvent(event);
		}
		scaleDetector.onTouchEvent(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastX = event.getX();
			lastY = event.getY();
			dragging = true;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			dragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (dragging && event.getPointerCount() == 1 && !scaleDetector.isInProgress()) {
				shape.getTransform().postTranslate(event.getX() - lastX, event.getY() - lastY);
				invalidate();
			}
			lastX = event.getX();
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_POINTER_UP:
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			dragging = false;
			break;
		}
		return true;
	}
}
