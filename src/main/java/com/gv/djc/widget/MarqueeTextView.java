/*
 * Text view that, once its text is first drawn, either scrolls the text out to the left when it is
 * wider than the view or holds it still when it fits, then reports the end to a listener. The view
 * posts itself as a Runnable, and run() acts on the current MarqueeState, moving the text 2 px
 * every 5 ms until it has fully passed. The start, startClip, interrupt, resume and reset methods
 * set the state and schedule the runnable. Setting new non-empty text causes a fresh measurement
 * on the next draw.
 */
package com.gv.djc.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

public class MarqueeTextView extends TextView implements Runnable {

	public interface MarqueeStateListener {
		void onMarqueeEnd();
	}

	public enum MarqueeState {
		MState_Start, MState_Interrupt, MState_Clip, MState_Continue, MState_End
	}

	/**
	 * 记录文字当前移动的位置
	 */
	private int scrollOffset;
	/**
	 * 标记文字宽度
	 */
	private int textWidth;
	/**
	 * 标记Widget开始绘制文字
	 */
	private boolean widthMeasured = false;

	private MarqueeStateListener stateListener;

	private MarqueeState state;

	public MarqueeTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MarqueeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MarqueeTextView(Context context) {
		super(context);
	}

	public void setMarqueeStateListener(MarqueeStateListener stateListener) {
		this.stateListener = stateListener;
	}

	@Override
	protected void onDraw(Canvas canvas) {

		super.onDraw(canvas);
		// Measurement happens once per text, and onTextChanged clears the flag. With empty text
		// the width is 0, so the flag stays false and later draws keep trying.
		if (!widthMeasured) {
			getTextWidth();
			int viewWidth = getWidth();

			if (textWidth > 0) {
				// A 400 px text in a 300 px view goes to reset() and scrolls. A 200 px text stays
				// at offset 0 and goes through startClip.
				if (textWidth > viewWidth) {
					reset();
				} else {
					scrollOffset = 0;
					scrollTo(scrollOffset, 0);
					startClip();
				}
				widthMeasured = true;
			}
		}
	}

	@Override
	protected void onTextChanged(CharSequence text, int start,
			int lengthBefore, int lengthAfter) {
		if (lengthAfter > 0) {
			widthMeasured = false;
		}
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
	}

	private void getTextWidth() {
		// 此处getPaint:得到与文本相关的画笔;measureText:测量文本
		textWidth = (int) getPaint().measureText(getText().toString());
	}

	@Override
	public void run() {
		if (state == MarqueeState.MState_Start
				|| state == MarqueeState.MState_Continue) {
			scrollOffset += 2;
			scrollTo(scrollOffset, 0);
			// 当文本完全滚动出画布时
			if (getScrollX() > textWidth) {
				setText("");
				state = MarqueeState.MState_End;
			}

			scheduleNext(5);
		} else if (state == MarqueeState.MState_Interrupt) {
			// Do not schedule next circulation if has been interrupt.
		} else if (state == MarqueeState.MState_Clip) {
			// After the 5 s display delay set by startClip, this switches to End so that the next
			// run calls onMarqueeEnd.
			state = MarqueeState.MState_End;
			scheduleNext(5);
		} else if (state == MarqueeState.MState_End) {
			if (stateListener != null) {
				stateListener.onMarqueeEnd();
			}
		}

	}

	public void start() {
		state = MarqueeState.MState_Start;
		// Removing pending callbacks first leaves a single scheduled run, which starts scrolling
		// after 5 s.
		removeCallbacks(this);
		scheduleNext(1000 * 5);
	}

	/**
	 * Shows the text without scrolling, then ends after a delay.
	 */
	public void startClip() {
		state = MarqueeState.MState_Clip;
		removeCallbacks(this);
		scheduleNext(1000 * 5);
	}

	public void interrupt() {
		removeCallbacks(this);
		state = MarqueeState.MState_Interrupt;
	}

	public void resume() {
		state = MarqueeState.MState_Continue;
		scheduleNext(5);
	}

	public void scheduleNext(int time) {
		if (isActivated()) {
		}
		// In the Interrupt state nothing is posted, so the loop stays stopped until start,
		// startClip, resume or reset.
		if (state != MarqueeState.MState_Interrupt) {
			postDelayed(this, time);
		}
	}

	public void end() {
		state = MarqueeState.MState_End;
	}

	public void reset() {
		scrollOffset = 0;
		scrollTo(scrollOffset, 0);
		start();
	}
}
