// Stand-in for old Google Play services (not served in the form the app calls): only the members the app calls.
package com.google.android.gms.common.api;

public interface ResultCallback<R extends Result> {
	void onResult(R result);
}
