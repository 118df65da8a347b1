package com.gv.djc.util;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.gv.app.ApiException;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Runs doInBackground on a worker thread, then hands the filled Message to dispatchMessage on
 * the main thread. msg.what tells the outcome: 1 done (onDone), 0 refused by the server (onOk),
 * -1 failed with an ApiException in msg.obj (onError). Any other value calls no hook.
 */
public class BackgroundTask {
	public static final int WHAT_DONE = 1;
	public static final int WHAT_OK = 0;
	public static final int WHAT_ERROR = -1;
	public static final int WHAT_NONE = -2;

	private static Executor executor = Executors.newCachedThreadPool();
	private static Handler mainHandler;

	private Bundle bundle;

	public BackgroundTask() {
	}

	/** The executor the worker part runs on (tests may pass one that runs at once). */
	public static void setExecutor(Executor newExecutor) {
		executor = newExecutor;
	}

	private static synchronized Handler getMainHandler() {
		if (mainHandler == null) {
			mainHandler = new Handler(Looper.getMainLooper());
		}
		return mainHandler;
	}

	public Bundle getBundle() {
		if (bundle == null) {
			bundle = new Bundle();
		}
		return bundle;
	}

	public void startTask() {
		final Handler handler = getMainHandler();
		final Message msg = new Message();
		msg.what = WHAT_NONE;
		executor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					doInBackground(msg);
				} catch (ApiException e) {
					setError(msg, e);
				} catch (Exception e) {
					e.printStackTrace();
					setError(msg, ApiException.wrap(e));
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						dispatchMessage(msg);
					}
				});
			}
		});
	}

	protected void doInBackground(Message msg) throws ApiException {
	}

	protected void dispatchMessage(Message msg) {
		switch (msg.what) {
		case WHAT_DONE:
			onDone(msg);
			break;
		case WHAT_OK:
			onOk(msg);
			break;
		case WHAT_ERROR:
			onError(msg);
			break;
		default:
			break;
		}
	}

	protected void onDone(Message msg) {
	}

	protected void onOk(Message msg) {
	}

	protected void onError(Message msg) {
	}

	public static void setDone(Message msg, Object obj) {
		msg.what = WHAT_DONE;
		msg.obj = obj;
	}

	public static void setOk(Message msg, Object obj) {
		msg.what = WHAT_OK;
		msg.obj = obj;
	}

	public static void setError(Message msg, ApiException e) {
		msg.what = WHAT_ERROR;
		msg.obj = e;
	}

	public static void setSuccess(Message msg, Object obj) {
		setDone(msg, obj);
	}

	public static void setFailure(Message msg, Object obj) {
		setOk(msg, obj);
	}
}
