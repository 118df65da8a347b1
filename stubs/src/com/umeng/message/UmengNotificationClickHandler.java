// Stand-in for the Umeng push SDK (not served by any registry): only the members the app calls.
package com.umeng.message;

import android.content.Context;
import android.content.Intent;

import com.umeng.message.entity.UMessage;

public class UmengNotificationClickHandler {

	public void dealWithCustomAction(Context context, UMessage message) {
	}

	/** Opens the app's launcher screen. */
	public void launchApp(Context context, UMessage message) {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		if (intent != null) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}

	public void handleMessage(Context context, UMessage message) {
		if ("go_custom".equals(message.after_open)) {
			dealWithCustomAction(context, message);
		} else {
			launchApp(context, message);
		}
	}
}
