// Stand-in for the Umeng push SDK (not served by any registry): only the members the app calls; no device is registered.
package com.umeng.message;

import android.content.Context;

public class UmengRegistrar {

	public static String getRegistrationId(Context context) {
		return "";
	}
}
