// Stand-in for the AppsFlyer SDK (not served by any registry): only the members the app calls; nothing is tracked or sent.
package com.appsflyer;

import android.app.Application;
import android.content.Context;

import java.util.Map;

public class AppsFlyerLib {

	private static final AppsFlyerLib instance = new AppsFlyerLib();

	private String customerUserId;

	public static AppsFlyerLib getInstance() {
		return instance;
	}

	public void startTracking(Application application, String devKey) {
	}

	public void setCustomerUserId(String id) {
		customerUserId = id;
	}

	public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
	}
}
