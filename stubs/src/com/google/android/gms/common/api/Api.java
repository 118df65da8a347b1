// Stand-in for old Google Play services (not served in the form the app calls): only the members the app calls.
package com.google.android.gms.common.api;

public final class Api {

	private final String name;

	public Api(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
