package com.gv.djc.util;

import android.content.Context;

/**
 * 屏幕尺寸
 */
public class ScreenUtils2 {

	/** Screen width in pixels. */
	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}
}
