// Stand-in for the Umeng analytics SDK (not served in the form the app calls): only the members the app calls; statistics are not sent anywhere.
package com.umeng.analytics;

import android.content.Context;

import java.util.Map;

public class MobclickAgent {

	public static void openActivityDurationTrack(boolean enabled) {
	}

	public static void updateOnlineConfig(Context context) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onPageStart(String pageName) {
	}

	public static void onPageEnd(String pageName) {
	}

	public static void onKillProcess(Context context) {
	}

	public static void onEventValue(Context context, String eventId, Map<String, String> map, int value) {
	}

	public static void reportError(Context context, Throwable error) {
	}

	public static void reportError(Context context, String error) {
	}

	public static void onProfileSignIn(String provider, String puid) {
	}

	public static void onProfileSignOff() {
	}
}
