package com.gv.djc.request;

import android.content.Context;

import com.gv.app.AppContext;
import com.gv.djc.ui.BookCollectManager;
import com.gv.djc.ui.CollectManager;
import com.gv.djc.ui.ReadRecordHelper;
import com.gv.djc.umeng.PushHelper;
import com.gv.djc.util.AppUtils;

/**
 * Work that follows every successful login: the collect, shelf and read-record syncs are allowed
 * again, the push alias is set to the user, the collects are synced and the device is reported.
 */
public class SessionHelper {

	public static void afterLogin(Context context) {
		AppContext app = AppUtils.getAppContext(context);
		if (app == null || !app.isLoggedIn())
			return;
		int userId = app.getUserId();
		CollectManager.loading = true;
		CollectManager.remoteAllowed = true;
		BookCollectManager.autoSync = true;
		ReadRecordHelper.enabled = true;
		PushHelper.addAlias(app, userId);
		CollectManager.syncCollects(context);
		new DeviceRequest(context, userId, AppUtils.getDeviceId(context)).startTask();
	}
}
