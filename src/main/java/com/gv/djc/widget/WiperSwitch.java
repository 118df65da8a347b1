package com.gv.djc.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A slide switch: a rounded track with a round thumb at the left (off) or right (on). A tap flips
 * it; every change of state, by tap or by setChecked, is reported to the listener.
 */
public class WiperSwitch extends View {

	public interface OnSwitchChangedListener {
		void onSwitchChanged(WiperSwitch wiperSwitch, boolean checked);
	}

	private boolean checked = false;
	private OnSwitchChangedListener listener;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF rect = new RectF();

	public WiperSwitch(Context context) {
		super(context);
		init();
	}

	public WiperSwitch(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public WiperSwitch(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		setClickable(true);
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setChecked(!checked);
			}
		});
	}

	public boolean getChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		if (this.checked == checked)
			return;
		this.checked = checked;
		invalidate();
		if (listener != null)
			listener.onSwitchChanged(this, checked);
	}

	public void setOnChangedListener(OnSwitchChangedListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		int w = resolveSize((int) (50 * density), widthMeasureSpec);
		int h = resolveSize((int) (28 * density), heightMeasureSpec);
		setMeasuredDimension(w, h);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float w = getWidth(), h = getHeight();
		float radius = h / 2f;
		paint.setColor(checked ? Color.parseColor("#FF8A00") : Color.parseColor("#CCCCCC"));
		rect.set(0, 0, w, h);
		canvas.drawRoundRect(rect, radius, radius, paint);
		paint.setColor(Color.WHITE);
		float cx = checked ? w - radius : radius;
		canvas.drawCircle(cx, radius, radius - 2 * getResources().getDisplayMetrics().density, paint);
	}
}
