package com.gv.djc.editor.entry;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

/**
 * 绘制路径
 * One stroke of the doodle board. Points arrive in view coordinates. draw(canvas, false) paints
 * the stroke as it is shown while the finger moves; draw(canvas, true) commits it into the
 * bitmap behind the view. The index ties the stroke to a template panel (negative: none).
 */
public abstract class DrawPath {
	protected Path path = new Path();
	protected Paint paint;
	protected float lastX;
	protected float lastY;
	protected int index = -1;

	public DrawPath(float x, float y, Paint paint) {
		this.paint = paint;
		path.moveTo(x, y);
		// A dot is drawn for a tap without movement.
		path.lineTo(x + 0.1f, y + 0.1f);
		lastX = x;
		lastY = y;
	}

	public abstract void draw(Canvas canvas, boolean commitToBitmap);

	/**
	 * Extends the stroke to the new point.
	 */
	public void moveTo(float x, float y) {
		path.lineTo(x, y);
		lastX = x;
		lastY = y;
	}

	public void move(float x, float y) {
		moveTo(x, y);
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public Paint getPaint() {
		return paint;
	}
}
