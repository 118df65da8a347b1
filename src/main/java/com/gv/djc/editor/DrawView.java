/*
 * A drawing board view that shows a background image, taken from a local path or a URL, as a
 * mutable copy placed on screen through a matrix. Each touch sequence builds one DrawPath, in pen
 * mode or in the mode setEraserMode selects. The path is previewed in onDraw while the finger
 * moves. On release it is pushed into the inner HistoryStack and drawn permanently onto the bitmap
 * through the shared canvas field. Undo, redo and full redraws rebuild the result from scratch:
 * they reload the image from imagePath, then replay the trimmed paths and the remaining undo paths
 * in order. The first load happens when the view is sized, using the path given to setBitmap.
 */
package com.gv.djc.editor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.gv.app.R;
import com.gv.djc.editor.entry.DragAction;
import com.gv.djc.editor.entry.DraftInfo;
import com.gv.djc.editor.entry.DrawPath;
import com.gv.djc.editor.entry.LinePath;

import java.util.ArrayList;
import java.util.List;

/**
 * 绘制板
 * 
 */
public class DrawView extends View {
	/**
	 * Set false at the start of every touch event and back to true on ACTION_UP. drawContent
	 * previews currentPath only while this is false.
	 */
	private boolean notDrawing = true; // 是否未在绘图
	private String imagePath; // 源图路径
	/**
	 * Only the first successful image load fits the matrix to the view.
	 */
	private Boolean firstLoad = true; // 初次加载
	/**
	 * Set once onSizeChanged accepts a size. Until then, redrawHistory, redrawHistoryAsync and
	 * resetCanvas do nothing.
	 */
	private boolean sized = false;
	/**
	 * Maps bitmap coordinates onto the view. It is used by drawContent and handed to every new
	 * path.
	 */
	protected Matrix matrix; // 位置变化矩阵
	protected Matrix savedMatrix; // 位置变化矩阵复制
	protected Bitmap bitmap; // 源图
	protected Canvas canvas; // 画布
	protected Paint penPaint;
	protected Paint bitmapPaint;
	protected int viewWidth;
	protected int viewHeight;
	protected HistoryStack history;
	protected boolean eraserMode; // 是否橡皮擦模式
	/**
	 * Maximum number of undoable paths. Older ones move to HistoryStack.trimmedList.
	 */
	protected static final int HISTORY_SIZE = 10;
	private CanUndoListener undoListener;
	/**
	 * The undo availability last reported by notifyUndoState. HistoryStack.undo also checks it
	 * before popping.
	 */
	private boolean lastCanUndo;
	/**
	 * Set by clearBitmap. redrawHistory acts only when this is set or the bitmap is missing.
	 */
	protected boolean needsRedraw; // 是否需要重绘
	protected boolean showMore = true;// 是否显示更多
	/**
	 * startPath handles only 0 and 1. Any other value leaves currentPath unchanged.
	 */
	private int mode;// 操作模式：0 画笔，1 橡皮擦
	private int penColor;// 画笔颜色
	private DrawPath currentPath;

	public DrawView(Context context) {
		super(context);
		init();
	}

	public DrawView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public DrawView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	/**
	 * 获取草稿绘制数据
	 * 
	 * @return
	 */
	public List<DraftInfo> getDraftsBitmapInfo() {
		// Returns a single DraftInfo of type 0, whose matrix string lists the nine matrix values
		// joined by commas, the form setMatrix parses back.
		List<DraftInfo> draftInfos = new ArrayList<DraftInfo>();
		DraftInfo d = new DraftInfo();
		d.setType(0);
		StringBuffer s = new StringBuffer();
		if (matrix != null) {
			float[] matrixValues = new float[9];
			matrix.getValues(matrixValues);
			for (float value : matrixValues) {
				if (s.length() > 0) {
					s.append(",");
				}
				s.append(value);
			}
			d.setMatrix(s.toString());
		}
		draftInfos.add(d);
		return draftInfos;
	}

	/**
	 * 获取绘制图像
	 * 
	 * @return
	 */
	public List<Bitmap> getDraftsBitmap() {
		List<Bitmap> bitmaps = new ArrayList<Bitmap>();
		// Rebuilds only when needsRedraw is set or no bitmap exists. The returned list holds the
		// view's own bitmap field, which is null if no image has loaded.
		redrawHistory(false);
		bitmaps.add(bitmap);
		return bitmaps;
	}

	/**
	 * 初始化
	 */
	private void init() {
		bitmapPaint = new Paint(Paint.DITHER_FLAG);
		bitmapPaint.setAntiAlias(true);
		bitmapPaint.setFilterBitmap(true);
		canvas = new Canvas();
		// Turns on anti-aliasing and bitmap filtering for everything committed onto the bitmap
		// through this canvas.
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
				Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
		savedMatrix = new Matrix();
		matrix = new Matrix();
		history = new HistoryStack(this, HISTORY_SIZE);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// A height change larger than a quarter of the new height is ignored after the first
		// layout. For example, 1600 to 1000 differs by 600, which is more than 250, so the old
		// size and bitmap stay.
		if (Math.abs(h - oldh) > h / 4 && (oldh != 0))
			return;
		sized = true;
		viewWidth = w;
		viewHeight = h;
		getBitmap();
	}

	/**
	 * 获取生成背景位图
	 */
	private void getBitmap() {
		if (TextUtils.isEmpty(imagePath))
			return;
		// For a URL, a cached local copy is used if one exists. Otherwise the file is downloaded
		// in the background and loaded in onPostExecute on the main thread. In both cases
		// imagePath becomes the local path, so later reloads from undo and redo read the file.
		if (imagePath.contains("http://") || imagePath.contains("https://")) {
			String lp = EditorFileUtil.getCachedFilePath(imagePath);
			if (!TextUtils.isEmpty(lp)) {
				imagePath = lp;
				getLocalBitmap();
			} else {
				// 异步加载网络图片
				new AsyncTask<Void, Void, String>() {
					@Override
					protected String doInBackground(Void... params) {
						return loadRemoteFile(params);
					}

					@Override
					protected void onPostExecute(String path) {
						onPathLoaded(path);
					};

					protected String loadRemoteFile(Void... params) {
						return EditorFileUtil.downloadFile(imagePath);
					}

					protected void onPathLoaded(String path) {
						imagePath = path;
						getLocalBitmap();
						invalidate();
					}
				}.execute();
			}
		} else {
			getLocalBitmap();
		}
	}

	/**
	 * 获取生成背景本地图片
	 */
	private void getLocalBitmap() {
		// Decoded bitmaps are immutable, so a mutable ARGB_8888 copy is kept for the canvas to
		// draw on, and the decoded original is recycled afterwards.
		Bitmap b = BitmapUtils.decodeSampledPath(imagePath, viewWidth,
				viewHeight);
		if (b != null) {
			bitmap = b.copy(Bitmap.Config.ARGB_8888, true);
			// Only the first load fits the matrix; every load binds the canvas. Later reloads, from
			// undo, redo and redrawAll, keep the current matrix.
			if (firstLoad) {
				fitBitmapToMatrix(bitmap, viewWidth, viewHeight);
				firstLoad = false;
			}
			ensureCanvas();
			canvas.setBitmap(bitmap);
		}

		if ((b != null) && (b.isRecycled() == false)) {
			b.recycle();
		}
	}

	/**
	 * 确认画布是否存在
	 */
	private void ensureCanvas() {
		// clearBitmap sets canvas to null, so it is recreated here with the same draw filter as in
		// init.
		if (canvas == null) {
			canvas = new Canvas();
			canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
					Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
		}
	}

	/**
	 * 重绘操作步骤
	 * 
	 * @param invalidate
	 *            是否更新绘图板
	 */
	public void redrawHistory(Boolean invalidate) {
		if (!sized)
			return;
		if (!(needsRedraw || bitmap == null))
			return;
		history.redrawAll();

		if (invalidate)
			invalidate();

		needsRedraw = false;
	}

	/**
	 * 异步重绘操作步骤
	 * 
	 * @param invalidateView
	 *            是否更新绘图板
	 */
	public void redrawHistoryAsync(final Boolean invalidateView) {
		if (!sized)
			return;
		if (!(needsRedraw || bitmap == null))
			return;
		// doInBackground does no work and returns null. The actual redrawAll runs in onPostExecute
		// on the main thread, so the rebuild is only deferred.
		new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... params) {
				return redraw(params);
			}

			@Override
			protected void onPostExecute(Boolean result) {
				onRedrawDone(result);
			}

			protected Boolean redraw(Void... param) {
				return null;
			}

			protected void onRedrawDone(Boolean result) {
				super.onPostExecute(result);
				history.redrawAll();
				if (invalidateView)
					invalidate();
				needsRedraw = false;
			}

		}.execute();
	}

	/**
	 * 清除绘图板
	 */
	public void clearBitmap() {
		// Frees the bitmap and drops the canvas, and sets needsRedraw so the next redrawHistory
		// reloads and replays everything. onDraw draws nothing until then.
		if (bitmap != null && bitmap.isRecycled() == false) {
			canvas = null;
			bitmap.recycle();
			bitmap = null;
			needsRedraw = true;
		}
	}

	/**
	 * 设置图片路径
	 * 
	 * @param path
	 */
	public void setBitmap(String path) {
		this.imagePath = path;
	}

	/**
	 * 设置矩阵大小
	 * 
	 * @param sourceBitmap
	 * @param width
	 * @param height
	 */
	private void fitBitmapToMatrix(Bitmap sourceBitmap, float width,
			float height) {
		if (sourceBitmap == null) {
			return;
		}

		// The image is scaled uniformly to fit inside the view and then centred. For example,
		// 1000x500 in a 500x800 view gives scale min(0.5, 1.6) = 0.5, size 500x250 and translation
		// (0, 275).
		int sourceWidth = sourceBitmap.getWidth();
		int sourceHeight = sourceBitmap.getHeight();

		matrix.reset();

		float scaleWidth = width / sourceWidth;
		float scaleHeight = height / sourceHeight;
		float scale = Math.min(scaleWidth, scaleHeight);

		matrix.postScale(scale, scale);
		matrix.postTranslate((width - (sourceWidth * scale)) / 2.0f,
				(height - (sourceHeight * scale)) / 2.0f);
		savedMatrix.set(matrix);
	}

	/**
	 * 字符串转换矩阵
	 * 
	 * @param s
	 */
	public void setMatrix(String s) {
		// Replaces the matrix with nine values parsed from the comma-separated string written by
		// getDraftsBitmapInfo. A part that is not a number makes parseFloat throw
		// NumberFormatException.
		matrix = new Matrix();
		float[] matrixValues = new float[9];
		String[] istr = s.split(",");
		if (istr.length == 9) {
			for (int i = 0; i < istr.length; i++) {
				matrixValues[i] = Float.parseFloat(istr[i]);
			}
		}
		matrix.setValues(matrixValues);
	}

	/**
	 * 重新生成画布
	 */
	protected void resetCanvas() {
		if (!sized)
			return;
		recycleBitmap();
		// Discards the image and replaces it with a blank bitmap the size of the view.
		bitmap = Bitmap.createBitmap(viewWidth, viewHeight,
				Bitmap.Config.ARGB_8888);
		if (canvas == null) {
			canvas = new Canvas();
			canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
					Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
		}
		canvas.setBitmap(bitmap);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		drawContent(canvas);
	}

	/**
	 * 绘制背景和路径
	 * 
	 * @param canvas
	 */
	protected void drawContent(Canvas canvas) {
		if (bitmap != null) {
			// The bitmap is drawn through the matrix. The in-progress path is drawn on the view's
			// canvas with false; committed paths are drawn on the bitmap canvas with true.
			canvas.drawBitmap(bitmap, matrix, bitmapPaint);
			if (!notDrawing) {
				currentPath.draw(canvas, false);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		float x = event.getX();
		float y = event.getY();
		notDrawing = false;
		if (action == MotionEvent.ACTION_DOWN) {
			// Rebinds the canvas on each new stroke, so it always points at the current bitmap.
			canvas.setBitmap(bitmap);
			startPath(x, y);
			// Starting a new stroke discards anything that could be redone.
			history.clearRedo();
			invalidate();
		}
		if (action == MotionEvent.ACTION_MOVE && currentPath != null) {
			currentPath.moveTo(x, y);
			invalidate();
		}
		if (action == MotionEvent.ACTION_UP) {
			if (currentPath != null) {
				// The finished path goes into history before it is committed to the bitmap, so
				// later rebuilds replay it.
				history.push(currentPath);
				currentPath.draw(canvas, true);
				notifyUndoState();
				invalidate();
			}
			notDrawing = true;
		}
		return true;
	}

	/**
	 * 创建绘画路径
	 * 
	 * @param x
	 * @param y
	 * @return
	 */
	protected DrawPath createPath(float x, float y) {
		// Builds the path for mode 1. It is protected, so a subclass can supply a different
		// DrawPath.
		return new DragAction(x, y, penPaint, matrix);
	}

	/**
	 * 画笔初始化
	 * 
	 * @param x
	 * @param y
	 */
	private void startPath(float x, float y) {
		// Each stroke gets a fresh Paint. The mode 1 paint has no colour set, and both modes take
		// their stroke width from a dimension resource.
		switch (mode) {
		case 0: // 画笔
			penPaint = new Paint();
			penPaint.setColor(penColor);
			penPaint.setStrokeWidth(getResources().getDimension(
					R.dimen.text_size_5));
			currentPath = new LinePath(x, y, penPaint, matrix);
			break;
		case 1: // 橡皮擦
			penPaint = new Paint();
			penPaint.setStrokeWidth(getResources().getDimension(
					R.dimen.text_size_5));
			currentPath = createPath(x, y);
			break;

		default:
			break;
		}
	}

	/**
	 * 设置显示新的画图
	 * 
	 * @param bitmap
	 */
	protected void setTempForeBitmap(Bitmap bitmap) {
		if (bitmap != null) {
			recycleBitmap();
			// Stores a mutable ARGB_8888 copy after recycling the previous bitmap. The caller
			// keeps the argument.
			this.bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
			if (canvas == null) {
				canvas = new Canvas();
				canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
						Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
			}
			if (this.bitmap != null && canvas != null)
				canvas.setBitmap(this.bitmap);
		}
	}

	/**
	 * 回收图片
	 */
	private void recycleBitmap() {
		if (bitmap != null && bitmap.isRecycled() == false) {
			bitmap.recycle();
			bitmap = null;
		}
	}

	/**
	 * 撤销历史步骤
	 */
	public void undo() {
		if (history != null) {
			history.undo();
			notifyUndoState();
		}
	}

	/**
	 * 是否可以撤销历史步骤
	 * 
	 * @return
	 */
	public boolean canUndo() {
		return history.hasUndo();
	}

	/**
	 * 通知历史步骤数量变化
	 */
	protected void notifyUndoState() {
		boolean canUndo = history.hasUndo();
		// The listener fires only on a change. For example, the first push turns false into true
		// and fires, while a second push does not.
		boolean stateChanged = lastCanUndo != history.hasUndo();
		if (stateChanged && (undoListener != null)) {
			undoListener.onCanUndoChanged(canUndo);
		}
		lastCanUndo = canUndo;
	}

	/**
	 * 设置为橡皮擦模式
	 */
	public void setEraserMode() {
		mode = 1;
		eraserMode = true;
	}

	/**
	 * 设置为画笔模式
	 */
	public void setPenMode() {
		mode = 0;
		eraserMode = false;
	}

	/**
	 * 设置画笔颜色
	 * 
	 * @param color
	 */
	public void setColor(int color) {
		penColor = color;
	}

	public interface CanUndoListener {
		void onCanUndoChanged(boolean canUndo);
	}

	/**
	 * 设置历史步骤记录监听
	 * 
	 * @param listener
	 */
	public void setOnCanUndoListener(CanUndoListener listener) {
		undoListener = listener;
	}

	/**
	 * 是否显示更多
	 * 
	 * @return
	 */
	public boolean isShowMore() {
		return showMore;
	}

	/**
	 * 设置是否显示更多
	 * 
	 * @param showMore
	 */
	public void setShowMore(boolean showMore) {
		this.showMore = showMore;
	}

	/**
	 * 历史步骤栈
	 * 
	 */
	public class HistoryStack {
		/**
		 * undoList holds at most capacity undoable paths, oldest first. trimmedList holds paths
		 * pushed out of it, which are still replayed but can no longer be undone. redoList holds
		 * undone paths, newest last. The rebuilds use the enclosing DrawView's getLocalBitmap,
		 * bitmap and canvas; view is only null-checked.
		 */
		protected List<DrawPath> undoList = new ArrayList<DrawPath>();
		protected List<DrawPath> redoList = new ArrayList<DrawPath>();
		protected List<DrawPath> trimmedList = new ArrayList<DrawPath>();
		private int capacity = 0;
		private DrawView view;

		public HistoryStack(DrawView view, int capacity) {
			this.view = view;
			this.capacity = capacity;
		}

		/**
		 * 入栈新路径
		 * 
		 * @param path
		 */
		public void push(DrawPath path) {
			if (path != null) {
				// With capacity 10, the eleventh push moves the oldest path into trimmedList. A
				// capacity of 0 keeps every path in undoList.
				if ((undoList.size() == capacity) && (capacity > 0)) {
					DrawPath oldestPath = undoList.get(0);

					trimmedList.add(oldestPath);
					undoList.remove(0);

				}

				undoList.add(path);
			}
		}

		/**
		 * 清除所有记录
		 */
		public void clear() {
			undoList.clear();
			redoList.clear();
			trimmedList.clear();
		}

		/**
		 * 撤消上一步骤
		 */
		public void undo() {
			// Relies on lastCanUndo matching hasUndo, which notifyUndoState keeps current after
			// each push and undo in DrawView.
			if (!lastCanUndo || (view == null)) {
				return;
			}

			DrawPath tail = undoList.get(undoList.size() - 1);
			redoList.add(tail);
			undoList.remove(undoList.size() - 1);
			// Reloads the original image, then replays trimmed paths before undoList so strokes
			// keep their order.
			getLocalBitmap();
			if (bitmap != null && canvas != null) {
				for (DrawPath path : trimmedList) {
					path.draw(canvas, true);
				}

				for (DrawPath path : undoList) {
					path.draw(canvas, true);
				}
				invalidate();
			}
		}

		/**
		 * 设置容量，不做处理
		 * 
		 * @param capacity
		 */
		public void setCapacity(int capacity) {
		}

		/**
		 * 重绘所有路径
		 */
		public void redrawAll() {
			if (view == null)
				return;
			// Reloading replaces the bitmap, so all committed paths are drawn again in the same
			// order as undo and redo use.
			getLocalBitmap();
			if (bitmap != null && canvas != null) {
				for (DrawPath path : trimmedList) {
					path.draw(canvas, true);
				}

				for (DrawPath path : undoList) {
					path.draw(canvas, true);
				}
			}
		}

		/**
		 * 恢复上一撤销步骤
		 */
		public void redo() {
			if (!hasRedo() || (view == null))
				return;
			// Moves the newest undone path back onto undoList, then rebuilds the image the same
			// way undo does.
			DrawPath l = redoList.get(redoList.size() - 1);
			undoList.add(l);
			redoList.remove(redoList.size() - 1);
			getLocalBitmap();
			if (bitmap != null && canvas != null) {
				for (DrawPath path : trimmedList) {
					path.draw(canvas, true);
				}

				for (DrawPath path : undoList) {
					path.draw(canvas, true);
				}
				invalidate();
			}
		}

		/**
		 * 返回撤销栈是否有步骤
		 * 
		 * @return
		 */
		public boolean hasUndo() {
			return undoList.size() > 0;
		}

		/**
		 * 返回重做栈是否有步骤
		 * 
		 * @return
		 */
		public boolean hasRedo() {
			return redoList.size() > 0;
		}

		/**
		 * 清除重做栈
		 */
		public void clearRedo() {
			redoList.clear();
		}
	}

}
