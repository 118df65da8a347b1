// Stand-in for old Google Play services (not served in the form the app calls): only the members the app calls.
package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;

public final class LocationServices {

	public static final Api API = new Api("LocationServices.API");

	private LocationServices() {
	}
}
