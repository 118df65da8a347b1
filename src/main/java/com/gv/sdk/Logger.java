/*
 * Static logging helpers under one fixed tag, gated by the mutable isDebug switch, which starts
 * on.
 */
package com.gv.sdk;

import android.util.Log;

/**
 * 统一日志管理,即可控制整个项目的日志开关
 */
public class Logger {

	public static boolean isDebug = true;
	private static final String TAG = "GameViewSDK";


	/**
	 * Concatenating with an empty string turns a null message into the text null before it reaches
	 * Log.
	 */
	public static void e(String msg) {
		if (isDebug)
			Log.e(TAG, "" + msg);
	}

	public static void i(String msg) {
		if (isDebug)
			Log.i(TAG, "" + msg);
	}

	public static void w(String msg) {
		if (isDebug)
			Log.w(TAG, "" + msg);
	}

	public static void d(String msg) {
		if (isDebug)
			Log.d(TAG, "" + msg);
	}

	public static void d(String tag, String msg) {
		if (isDebug)
			Log.d(tag, "" + msg);
	}

}
