package com.gv.djc.comment;

import android.content.Context;

import com.b.a.a.c.b_2;

public class RequestManager2 {
	private b_2 client;

	/**
	 * Uses the application context so the singleton does not hold an activity.
	 */
	private RequestManager2(Context context) {
		client = new b_2(context.getApplicationContext());
	}

	private static RequestManager2 instance;
	/**
	 * The first caller's context builds the client, and later contexts are ignored.
	 */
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

	public b_2 getClient() {
		return client;
	}

	public void pause() {
		if (client != null)
			client.d();
	}

	public void resume() {
		if (client != null)
			client.b();
	}
}
