/*
 * Resolves a resource id by name and type in the app's own package; getIdentifier returns 0 when
 * nothing matches.
 */
package com.gv.utils;

import android.content.Context;

public class GameResUtils {

	public static int getResId(Context context, String name, String type) {

		String PACKAGE_NAME = context.getPackageName();
		int resId = context.getResources().getIdentifier(name, type,
				PACKAGE_NAME);

		return resId;

	}

}
