// Stand-in for the Umeng push SDK (not served by any registry): only the members the app calls. No push server
// is reached, so no message ever arrives; enable/disable only keep the switch and report back.
package com.umeng.message;

import android.content.Context;

public class PushAgent {

	private static PushAgent instance;

	private UmengMessageHandler messageHandler;
	private UmengNotificationClickHandler clickHandler;
	private boolean enabled;

	private PushAgent() {
	}

	public static synchronized PushAgent getInstance(Context context) {
		if (instance == null) {
			instance = new PushAgent();
		}
		return instance;
	}

	public void setMessageHandler(UmengMessageHandler handler) {
		messageHandler = handler;
	}

	public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
		clickHandler = handler;
	}

	public UmengMessageHandler getMessageHandler() {
		return messageHandler;
	}

	public UmengNotificationClickHandler getNotificationClickHandler() {
		return clickHandler;
	}

	public void onAppStart() {
	}

	public void enable() {
		enabled = true;
	}

	public void enable(IUmengRegisterCallback callback) {
		enabled = true;
		if (callback != null) {
			callback.onRegistered("");
		}
	}

	public void disable() {
		enabled = false;
	}

	public void disable(IUmengUnregisterCallback callback) {
		enabled = false;
		if (callback != null) {
			callback.onUnregistered("");
		}
	}

	public boolean isEnabled() {
		return enabled;
	}

	public boolean addAlias(String alias, String type) throws Exception {
		return false;
	}

	public boolean removeAlias(String alias, String type) throws Exception {
		return false;
	}
}
