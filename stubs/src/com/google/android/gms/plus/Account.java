// Stand-in for old Google Play services (not served in the form the app calls): only the members the app calls.
package com.google.android.gms.plus;

import com.google.android.gms.common.api.GoogleApiClient;

public interface Account {
	String getAccountName(GoogleApiClient client);
}
