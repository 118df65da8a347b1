package com.gv.djc.util;

import android.content.Context;

/**
 * dp 与 px 换算 (the job of AppUtils.dpToPx)
 */
public class DensityUtil {

	public static float dip2px(Context context, float dp) { return AppUtils.dpToPx(context, dp); }

	public static float dp2px(Context context, float dp) { return AppUtils.dpToPx(context, dp); }

	public static float dipToPx(Context context, float dp) { return AppUtils.dpToPx(context, dp); }

	public static float dpToPx(Context context, float dp) { return AppUtils.dpToPx(context, dp); }
}
