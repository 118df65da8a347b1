// Stand-in for old Google Play services (not served in the form the app calls): only the members the app calls.
package com.google.android.gms.plus.model.people;

public interface Person {
	String getId();

	String getDisplayName();
}
