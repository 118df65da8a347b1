// Stand-in for old Google Play services (not served in the form the app calls): only the members the app calls.
// Delivers an already known result at once.
package com.google.android.gms.common.api;

public class PendingResult<R extends Result> {

	private final R result;

	public PendingResult(R result) {
		this.result = result;
	}

	public void setResultCallback(ResultCallback<? super R> callback) {
		if (callback != null) {
			callback.onResult(result);
		}
	}
}
