package com.gv.djc.widget;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * A countdown button for SMS codes: while the countdown runs it is disabled and shows the running
 * text with the seconds left; afterwards it shows the idle text again. When it stops (at the end,
 * or early through stop/release) the listener gets the time left, so a screen can persist it and
 * restore the countdown later.
 */
public class TimeButton extends Button {

	private static final String KEY_REMAINING = "TimeButton.remaining";
	private static final String KEY_STAMP = "TimeButton.stamp";

	/** Listener of the countdown; override the callbacks needed. */
	public static abstract class TimeButtonListener {
		/** The countdown started with maxTime ms. */
		public void onTimeStart(long maxTime) {
		}

		/** About once a second while running. */
		public void onTick(long millisUntilFinished) {
		}

		/** The countdown stopped with time ms left (0 when it ran out): persist it to restore later. */
		public void onTimeSave(long time) {
			onFinish(time);
		}

		/** Same as onTimeSave. */
		public void onFinish(long time) {
		}
	}

	private final Handler handler = new Handler(Looper.getMainLooper());
	private TimeButtonListener listener;
	private String runningText = "";
	private String idleText;
	private long duration = 60000L;
	private long endTime;
	private boolean running = false;

	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			long left = endTime - SystemClock.elapsedRealtime();
			if (left <= 0) {
				finishCountdown(0);
				return;
			}
			updateText(left);
			if (listener != null)
				listener.onTick(left);
			handler.postDelayed(this, Math.min(1000, left));
		}
	};

	public TimeButton(Context context) {
		super(context);
	}

	public TimeButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TimeButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public TimeButton setRunningText(String text) {
		this.runningText = text != null ? text : "";
		return this;
	}

	public TimeButton setCountdownText(String text) {
		return setRunningText(text);
	}

	public TimeButton setIdleText(String text) {
		this.idleText = text;
		if (!running)
			setText(text);
		return this;
	}

	public TimeButton setNormalText(String text) {
		return setIdleText(text);
	}

	public TimeButton setDuration(long duration) {
		this.duration = duration;
		return this;
	}

	public void setOnTimeButtonListener(TimeButtonListener listener) {
		this.listener = listener;
	}

	public boolean isRunning() {
		return running;
	}

	/**
	 * Resumes a countdown left from before: from the saved state when there is one, otherwise from
	 * a persisted time left (time ms at wall-clock curTime).
	 */
	public TimeButton restoreState(Bundle savedInstanceState, long curTime, long time) {
		long left = 0;
		if (savedInstanceState != null && savedInstanceState.containsKey(KEY_REMAINING)) {
			left = savedInstanceState.getLong(KEY_REMAINING)
					- (System.currentTimeMillis() - savedInstanceState.getLong(KEY_STAMP));
		} else if (time > 0 && curTime > 0) {
			left = time - (System.currentTimeMillis() - curTime);
		}
		if (left > 0 && left <= duration)
			startCountdown(left);
		return this;
	}

	public TimeButton restore(Bundle savedInstanceState, long curTime, long time) {
		return restoreState(savedInstanceState, curTime, time);
	}

	/** Writes the time left into outState, for restoreState. */
	public void saveState(Bundle outState) {
		if (outState != null && running) {
			outState.putLong(KEY_REMAINING, endTime - SystemClock.elapsedRealtime());
			outState.putLong(KEY_STAMP, System.currentTimeMillis());
		}
	}

	/** Starts a full countdown. */
	public void start() {
		startCountdown(duration);
	}

	public void startCountdown() {
		start();
	}

	private void startCountdown(long time) {
		handler.removeCallbacks(tick);
		running = true;
		setEnabled(false);
		endTime = SystemClock.elapsedRealtime() + time;
		if (listener != null)
			listener.onTimeStart(time);
		handler.post(tick);
	}

	/** Stops a running countdown early; the listener gets the time left. */
	public void stop() {
		if (!running)
			return;
		finishCountdown(Math.max(0, endTime - SystemClock.elapsedRealtime()));
	}

	public void release() {
		stop();
	}

	private void finishCountdown(long left) {
		handler.removeCallbacks(tick);
		running = false;
		setEnabled(true);
		if (idleText != null)
			setText(idleText);
		if (listener != null)
			listener.onTimeSave(left);
	}

	private void updateText(long left) {
		setText(runningText + "(" + ((left + 999) / 1000) + ")");
	}
}
