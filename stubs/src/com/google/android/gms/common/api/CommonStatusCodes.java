// Stand-in for old Google Play services (not served in the form the app calls): only the members the app calls.
package com.google.android.gms.common.api;

public class CommonStatusCodes {
	public static final int SUCCESS = 0;
	public static final int SIGN_IN_REQUIRED = 4;
	public static final int API_NOT_CONNECTED = 17;
}
