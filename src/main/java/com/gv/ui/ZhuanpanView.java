package com.gv.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A lucky wheel: coloured sectors around a centre. StartZhuan sets it spinning (state 1), EndZhuan
 * lets it slow down (state 2) until it stands still again (state 0).
 */
public class ZhuanpanView extends View {

	public static final int STATE_IDLE = 0;
	public static final int STATE_SPINNING = 1;
	public static final int STATE_STOPPING = 2;

	private static final int[] SECTOR_COLORS = { Color.parseColor("#FF8A00"), Color.parseColor("#FFD54F"),
			Color.parseColor("#4FC3F7"), Color.parseColor("#81C784"), Color.parseColor("#E57373"),
			Color.parseColor("#BA68C8") };

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();
	private int state = STATE_IDLE;
	private float angle = 0;
	private float speed = 0;

	public ZhuanpanView(Context context) {
		super(context);
	}

	public ZhuanpanView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ZhuanpanView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public int getState() {
		return state;
	}

	/** Starts spinning; speed is in degrees per frame times ten (1 gives a fast spin of 10). */
	public void StartZhuan(int speed) {
		this.speed = Math.max(1, speed) * 10f;
		state = STATE_SPINNING;
		invalidate();
	}

	/** Lets the wheel slow down and stop. */
	public void EndZhuan() {
		if (state == STATE_SPINNING)
			state = STATE_STOPPING;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float size = Math.min(getWidth(), getHeight());
		float left = (getWidth() - size) / 2f;
		float top = (getHeight() - size) / 2f;
		oval.set(left, top, left + size, top + size);
		float sweep = 360f / SECTOR_COLORS.length;
		for (int i = 0; i < SECTOR_COLORS.length; i++) {
			paint.setColor(SECTOR_COLORS[i]);
			canvas.drawArc(oval, angle + i * sweep, sweep, true, paint);
		}
		if (state == STATE_IDLE)
			return;
		angle = (angle + speed) % 360;
		if (state == STATE_STOPPING) {
			speed *= 0.97f;
			if (speed < 0.3f) {
				speed = 0;
				state = STATE_IDLE;
			}
		}
		postInvalidateOnAnimation();
	}
}
