/*
 * Draws an optional drawable centred over a radio button, on top of the normal radio rendering,
 * and keeps that drawable's state in step with the button's. The drawable is read from the layout
 * attributes in the constructors. When no drawable is given, the button draws exactly like a plain
 * RadioButton.
 */
package com.gv.djc.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.RadioButton;

import com.gv.app.R;

public class DrawableRadioButton extends RadioButton {
	protected Drawable indicator;

	public DrawableRadioButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initIndicator(context, attrs);

	}

	public DrawableRadioButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		initIndicator(context, attrs);

	}

	public DrawableRadioButton(Context context) {
		super(context);
		initIndicator(context, null);
	}

	private void initIndicator(Context context, AttributeSet attrs) {
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs,
					R.styleable.RadioButtonCenter);
			// Index 0 is the first attribute of the RadioButtonCenter styleable. getDrawable gives
			// null when the layout omits it, which turns off all indicator drawing and state
			// syncing.
			indicator = a.getDrawable(0);
			a.recycle();
			int state[] = this.getDrawableState();
			if (indicator != null) {
				indicator.setState(state);
			}
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (indicator != null) {
			int w = indicator.getIntrinsicHeight();
			int h = indicator.getIntrinsicWidth();
			int height = this.getHeight();
			int width = this.getWidth();
			// w holds the intrinsic height and h the width. For example, a 100x60 view with a
			// 40x30 drawable gives left (100-40)/2=30 and top (60-30)/2=15. Math.abs keeps both
			// offsets non-negative even when the drawable is bigger than the view.
			int left = Math.abs(width - h) / 2;
			int top = Math.abs(height - w) / 2;
			indicator.setBounds(left, top, left + h, top + w);
			indicator.draw(canvas);
		}
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		if (indicator != null) {
			// Forwarding the state lets a state-list drawable swap images, for example when the
			// button becomes checked. invalidate is needed because onDraw paints the indicator
			// itself.
			int state[] = this.getDrawableState();
			indicator.setState(state);
			invalidate();
		}
	}

}
