package com.gv.djc.editor.entry;

import android.graphics.PointF;

/**
 * 气泡信息
 * A speech bubble: its image and the four corners of its text area as fractions (0..1) of the
 * image's width and height. scale is the share of the page width a new bubble takes. The
 * default bubble draws no image.
 */
public class BubbleInfo {
	private boolean isDefault;
	private int imageRes;
	private PointF topLeft = new PointF(0, 0);
	private PointF topRight = new PointF(1, 0);
	private PointF bottomRight = new PointF(1, 1);
	private PointF bottomLeft = new PointF(0, 1);
	private float scale = 0.3f;

	public boolean isDefault() {
		return isDefault;
	}

	public void setDefault(boolean isDefault) {
		this.isDefault = isDefault;
	}

	public int getImageRes() {
		return imageRes;
	}

	public void setImageRes(int imageRes) {
		this.imageRes = imageRes;
	}

	public PointF getTopLeft() {
		return topLeft;
	}

	public void setTopLeft(PointF topLeft) {
		this.topLeft = topLeft;
	}

	public PointF getTopRight() {
		return topRight;
	}

	public void setTopRight(PointF topRight) {
		this.topRight = topRight;
	}

	public PointF getBottomRight() {
		return bottomRight;
	}

	public void setBottomRight(PointF bottomRight) {
		this.bottomRight = bottomRight;
	}

	public PointF getBottomLeft() {
		return bottomLeft;
	}

	public void setBottomLeft(PointF bottomLeft) {
		this.bottomLeft = bottomLeft;
	}

	public float getScale() {
		return scale;
	}

	public void setScale(float scale) {
		this.scale = scale;
	}
}
