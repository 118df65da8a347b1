package com.gv.djc.editor.entry;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

/**
 * 橡皮擦路径
 * An eraser stroke. The transform is the one that shows the bitmap on screen, placed at
 * (offsetX, offsetY) (a template panel's corner; 0,0 for the doodle board). Committed, the stroke
 * is mapped into bitmap coordinates and clears the pixels it covers; shown while moving, it is a
 * translucent white trail.
 */
public class DragAction extends DrawPath {
	private Matrix inverse;
	private final Paint clearPaint;
	private final Paint trailPaint;

	public DragAction(float x, float y, Paint paint, Matrix transform) {
		this(x, y, paint, transform, -1, 0, 0);
	}

	public DragAction(float x, float y, Paint paint, Matrix transform, int index,
			float offsetX, float offsetY) {
		super(x, y, paint);
		this.index = index;
		Matrix toView = new Matrix();
		if (transform != null) {
			toView.set(transform);
		}
		toView.postTranslate(offsetX, offsetY);
		inverse = new Matrix();
		if (!toView.invert(inverse)) {
			inverse = null;
		}

		clearPaint = new Paint(paint);
		clearPaint.setAntiAlias(true);
		clearPaint.setStyle(Paint.Style.STROKE);
		clearPaint.setStrokeJoin(Paint.Join.ROUND);
		clearPaint.setStrokeCap(Paint.Cap.ROUND);
		clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		if (inverse != null) {
			clearPaint.setStrokeWidth(inverse.mapRadius(paint.getStrokeWidth()));
		}

		trailPaint = new Paint(paint);
		trailPaint.setAntiAlias(true);
		trailPaint.setStyle(Paint.Style.STROKE);
		trailPaint.setStrokeJoin(Paint.Join.ROUND);
		trailPaint.setStrokeCap(Paint.Cap.ROUND);
		trailPaint.setColor(Color.argb(160, 255, 255, 255));
	}

	@Override
	public void draw(Canvas canvas, boolean commitToBitmap) {
		if (canvas == null) {
			return;
		}
		if (commitToBitmap) {
			Path mapped = new Path();
			if (inverse != null) {
				path.transform(inverse, mapped);
			} else {
				mapped.set(path);
			}
			canvas.drawPath(mapped, clearPaint);
		} else {
			canvas.drawPath(path, trailPaint);
		}
	}
}
