package com.gv.djc.editor.entry;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;

/**
 * 画笔路径
 * A pen stroke in the paint's colour. With a matrix (the one that shows the bitmap in the view)
 * the committed stroke is mapped back into bitmap coordinates.
 */
public class LinePath extends DrawPath {
	protected Matrix inverse;

	public LinePath(float x, float y, Paint paint) {
		super(x, y, paint);
		paint.setAntiAlias(true);
		paint.setDither(true);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
	}

	public LinePath(float x, float y, Paint paint, Matrix matrix) {
		this(x, y, paint);
		if (matrix != null) {
			inverse = new Matrix();
			if (!matrix.invert(inverse)) {
				inverse = null;
			}
		}
	}

	@Override
	public void draw(Canvas canvas, boolean commitToBitmap) {
		if (canvas == null) {
			return;
		}
		if (commitToBitmap && inverse != null) {
			Path mapped = new Path();
			path.transform(inverse, mapped);
			Paint mappedPaint = new Paint(paint);
			mappedPaint.setStrokeWidth(inverse.mapRadius(paint.getStrokeWidth()));
			canvas.drawPath(mapped, mappedPaint);
		} else {
			canvas.drawPath(path, paint);
		}
	}
}
