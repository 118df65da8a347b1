package com.gv.djc.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

/**
 * A one-line vertical ticker: every few seconds, unless paused, it asks its listener to switch
 * to the next text; startSwitchAnimation slides the new text in from below.
 */
public class AutoTextView extends TextView {

	public interface AutoTextViewListener {
		/** Time to show the next text. */
		void onTextSwitch();
	}

	private static final long SWITCH_INTERVAL = 3000;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private AutoTextViewListener listener;
	private boolean paused = false;

	private final Runnable switchTask = new Runnable() {
		@Override
		public void run() {
			if (!paused && listener != null)
				listener.onTextSwitch();
			handler.postDelayed(this, SWITCH_INTERVAL);
		}
	};

	public AutoTextView(Context context) {
		super(context);
		init();
	}

	public AutoTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public AutoTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		setSingleLine(true);
	}

	public void setText(String text) {
		super.setText(text);
	}

	public void setAutoTextViewListener(AutoTextViewListener listener) {
		this.listener = listener;
	}

	/** Slides the text in from below. */
	public void startSwitchAnimation() {
		TranslateAnimation in = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0);
		in.setDuration(300);
		startAnimation(in);
	}

	public void pauseScroll() {
		paused = true;
	}

	public void resumeScroll() {
		paused = false;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		handler.removeCallbacks(switchTask);
		handler.postDelayed(switchTask, SWITCH_INTERVAL);
	}

	@Override
	protected void onDetachedFromWindow() {
		handler.removeCallbacks(switchTask);
		super.onDetachedFromWindow();
	}
}
