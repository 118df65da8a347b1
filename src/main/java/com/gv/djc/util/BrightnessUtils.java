package com.gv.djc.util;

import android.app.Activity;

import com.gv.djc.imagepages.BrightnessManager;

/**
 * 亮度：the reader's calls onto BrightnessManager.
 */
public class BrightnessUtils {

	/** The system brightness (0-255). */
	public static int getBrightness(Activity activity) {
		return BrightnessManager.getInstance(activity).getSystemBrightness();
	}

	/** Sets the brightness of this activity's window only. */
	public static void setBrightness(Activity activity, int brightness) {
		BrightnessManager.getInstance(activity).setWindowBrightness(activity, brightness);
	}
}
