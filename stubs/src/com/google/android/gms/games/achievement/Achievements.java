// Stand-in for old Google Play services (not served in the form the app calls): only the members the app calls.
package com.google.android.gms.games.achievement;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

public interface Achievements {
	Intent getAchievementsIntent(GoogleApiClient client);

	void unlock(GoogleApiClient client, String id);
}
