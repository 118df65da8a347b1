// Stand-in for old Google Play services (not served in the form the app calls): only the members the app calls.
package com.google.android.gms.ads;

public abstract class AdListener {

	public void onAdFailedToLoad(int errorCode) {
	}

	public void onAdClosed() {
	}

	public void onAdLoaded() {
	}
}
