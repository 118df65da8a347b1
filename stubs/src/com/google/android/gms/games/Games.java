// Stand-in for old Google Play services (not served in the form the app calls): only the members the app calls.
// Not connected: unlocks and scores are dropped; the screens are plain intents that only Play Games would answer.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.leaderboard.Leaderboards;

public final class Games {

	public static final Api API = new Api("Games.API");
	public static final Scope SCOPE_GAMES = new Scope("https://www.googleapis.com/auth/games");

	public static final Achievements Achievements = new Achievements() {
		@Override
		public Intent getAchievementsIntent(GoogleApiClient client) {
			return new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS");
		}

		@Override
		public void unlock(GoogleApiClient client, String id) {
		}
	};

	public static final Leaderboards Leaderboards = new Leaderboards() {
		@Override
		public Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId) {
			return new Intent("com.google.android.gms.games.VIEW_LEADERBOARD_SCORES");
		}

		@Override
		public void submitScore(GoogleApiClient client, String leaderboardId, long score) {
		}
	};

	private Games() {
	}
}
