/*
 * Handles an incoming push message: it records a click for the message, reads an "activity" id
 * from the message's custom JSON, and posts a notification that opens BookNewDetailsActivity with
 * that id. Any parse or build failure is caught and logged, so no notification is posted.
 */
package com.gv.djc.umeng;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;

import com.garmelor.api.NotificationHelper;
import com.gv.djc.ui.BookNewDetailsActivity;
import com.gv.djc.util.AppUtils;
import com.gv.djc.util.StringUtils;
import com.umeng.common.message.Log;
import com.umeng.message.UTrack;
import com.umeng.message.UmengBaseIntentService;
import com.umeng.message.entity.UMessage;

import org.json.JSONObject;

public class MyPushIntentService extends UmengBaseIntentService {

	private static final String TAG = MyPushIntentService.class.getName();

	@Override
	protected void onMessage(Context context, Intent intent) {
		super.onMessage(context, intent);

		try {
			String message = intent.getStringExtra("body");
			UMessage msg = new UMessage(new JSONObject(message));
			UTrack.getInstance(context).trackMsgClick(msg);
			
			AppUtils.logDebug(context, "MyPushIntentService onMessage");

			Log.d(TAG, "message=" + message);
			Log.d(TAG, "custom=" + msg.custom);

			// 解析收到的自定义属性
			JSONObject jsonObject = new JSONObject(msg.custom);
			String push_id ="";
			// Without an "activity" key, the empty string is what gets converted to the id.
			if (jsonObject.has("activity"))
				push_id = jsonObject.getString("activity");

			Intent intent1 = new Intent(context, BookNewDetailsActivity.class);
			intent1.putExtra("id", StringUtils.toInt(push_id));
			Notification notification = PushHelper.buildNotification(context,
					msg, intent1);

			// PushHelper may return null, in which case nothing is posted.
			if (notification != null) {
				NotificationHelper.postNotification(4, notification);
			}

		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
	}

}
