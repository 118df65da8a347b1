/*
 * Process-wide holder of one RequestHelper built from the application context, so no Activity is
 * retained; getInstance creates it once under double-checked locking on the volatile field and
 * ignores the context of later calls.
 */
package com.gv.djc.comment;

import android.content.Context;

import com.netlib.http.client.helper.RequestHelper;

public class RequestManager2 {
	private RequestHelper client;

	private RequestManager2(Context context) {
		client = new RequestHelper(context.getApplicationContext());
	}

	private static volatile RequestManager2 instance;
	public static RequestManager2 getInstance(Context context) {
		if (instance == null) {
			synchronized (RequestManager2.class) {
				if (instance == null) {
					instance = new RequestManager2(context);
				}
			}
		}
		return instance;
	}

	public RequestHelper getClient() {
		return client;
	}

	public RequestHelper getQueue() { return getClient(); }

	public void pause() {
		if (client != null)
			client.pause();
	}

	public void resume() {
		if (client != null)
			client.resume();
	}
}
