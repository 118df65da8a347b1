package com.gv.utils;

import android.content.res.Resources;

/**
 * Screen measures that need no Context (from the system resources).
 */
public class ScreenUtils {

	public static int getStatusBarHeight() {
		Resources res = Resources.getSystem();
		int id = res.getIdentifier("status_bar_height", "dimen", "android");
		return id > 0 ? res.getDimensionPixelSize(id) : 0;
	}

	public static int getScreenW() {
		return Resources.getSystem().getDisplayMetrics().widthPixels;
	}
}
