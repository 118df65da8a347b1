package com.gv.djc.util;

import android.os.Handler;
import android.os.Looper;

/**
 * 后台任务：execute runs doInBackground on the config's executor; progress and the result are
 * handed back on the main thread, to onPostComplete or, after stop, onPostStopped.
 */
public abstract class BaseAsyncTask {

	private static final Handler mainHandler = new Handler(Looper.getMainLooper());

	protected final TaskConfig config;
	private volatile boolean stopped;
	private volatile boolean running;

	public BaseAsyncTask(TaskConfig config) {
		this.config = config == null ? new TaskConfig() : config;
	}

	public void execute(final Object... params) {
		stopped = false;
		running = true;
		onStart();
		config.getExecutor().execute(new Runnable() {
			@Override
			public void run() {
				final Object result = doInBackground(params);
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						running = false;
						if (stopped) {
							onPostStopped(result);
						} else {
							onPostComplete(result);
						}
					}
				});
			}
		});
	}

	/** Asks the running task to stop; doInBackground should check isStopped. */
	public void stop() {
		stopped = true;
		if (!running) {
			onCancelled();
		}
	}

	public boolean isStopped() {
		return stopped;
	}

	public boolean isRunning() {
		return running;
	}

	/** Hands progress values to onProgressUpdate on the main thread. */
	protected void postProgress(final Long[] values) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				onProgressUpdate(values);
			}
		});
	}

	protected abstract Object doInBackground(Object[] params);

	protected void onStart() {
	}

	protected void onProgressUpdate(Object[] values) {
	}

	protected void onPostComplete(Object result) {
	}

	protected void onPostStopped(Object result) {
	}

	protected void onCancelled() {
	}
}
