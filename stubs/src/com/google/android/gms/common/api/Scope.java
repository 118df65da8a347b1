// Stand-in for old Google Play services (not served in the form the app calls): only the members the app calls.
package com.google.android.gms.common.api;

public final class Scope {

	private final String uri;

	public Scope(String uri) {
		this.uri = uri;
	}

	public String getScopeUri() {
		return uri;
	}
}
