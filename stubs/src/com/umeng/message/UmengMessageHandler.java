// Stand-in for the Umeng push SDK (not served by any registry): only the members the app calls.
package com.umeng.message;

import android.app.Notification;
import android.content.Context;
import android.graphics.Bitmap;

import com.umeng.message.entity.UMessage;

public class UmengMessageHandler {

	public void dealWithCustomMessage(Context context, UMessage message) {
	}

	/** The SDK's default notification: none (the app builds its own for builder_id 4). */
	public Notification getNotification(Context context, UMessage message) {
		return null;
	}

	public Bitmap getLargeIcon(Context context, UMessage message) {
		return null;
	}

	public int getSmallIconId(Context context, UMessage message) {
		return context.getApplicationInfo().icon;
	}
}
