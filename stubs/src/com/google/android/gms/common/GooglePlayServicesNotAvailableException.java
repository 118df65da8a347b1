// Stand-in for old Google Play services (not served in the form the app calls): only the members the app calls.
package com.google.android.gms.common;

public class GooglePlayServicesNotAvailableException extends Exception {

	public final int errorCode;

	public GooglePlayServicesNotAvailableException(int errorCode) {
		super("Google Play services not available: " + errorCode);
		this.errorCode = errorCode;
	}
}
