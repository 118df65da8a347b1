// Stand-in for old Google Play services (not served in the form the app calls): only the members the app calls.
package com.google.android.gms.games.leaderboard;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

public interface Leaderboards {
	Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId);

	void submitScore(GoogleApiClient client, String leaderboardId, long score);
}
