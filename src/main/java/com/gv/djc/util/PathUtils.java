package com.gv.djc.util;

import android.content.Context;

import java.io.File;

/**
 * 缓存路径
 */
public class PathUtils {

	/** The app's cache dir on external storage, or the internal one when there is none. */
	public static File getSdCacheDir(Context context) {
		File dir = context.getExternalCacheDir();
		if (dir == null) {
			dir = context.getCacheDir();
		}
		return dir;
	}
}
