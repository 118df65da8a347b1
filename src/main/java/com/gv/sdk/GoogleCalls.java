/*
 * Wraps a GoogleApiClient set up for Location, Plus profile and login scopes, and Games, and
 * relays sign-in results to caller callbacks. startConnect stores an account callback and a
 * friends callback, then connects, or runs onConnected at once if already connected. onConnected
 * records the current Plus account, posts it, and requests visible people, whose result arrives in
 * onResult and is posted as a list. Failures with a resolution launch a sign-in flow under
 * RC_SIGN_IN, so the host activity must forward onActivityResult and call onStart and onStop with
 * its lifecycle.
 */
package com.gv.sdk;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.Games;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.plus.People;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;
import com.google.android.gms.plus.model.people.PersonBuffer;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class GoogleCalls implements GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener,
		ResultCallback<People.LoadPeopleResult> {

	/**
	 * Request code for the resolution flow; onActivityResult acts only on this code, while the
	 * achievements and leaderboard screens use 1 and 2.
	 */
	private final static int RC_SIGN_IN = 9001;
	// 客户端代码和登录交互方式
	private GoogleApiClient googleApiClient;
	private FriendsCallback friendsCallback;
	private GoogleAccountCallback googleAccountCallback;
	// 获取最近登陆游戏的谷歌帐户（登陆后可用）
	private GoogleAccount googleAccount;
	private Activity activity;

	public GoogleCalls(Activity activity) {
		this.activity = activity;
		Log.d("googleCalls", "googleCalls init");
		googleApiClient = new GoogleApiClient.Builder(activity).addApi(LocationServices.API)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this)
				.addApi(Plus.API).addScope(Plus.SCOPE_PLUS_PROFILE)
				.addApi(Plus.API).addScope(Plus.SCOPE_PLUS_LOGIN)
				.addApi(Games.API).addScope(Games.SCOPE_GAMES).build();
	}

	/**
	 * 判断是否登陆
	 *
	 * @return 登陆返回true,未登陆返回false
	 */
	public boolean isLogin() {
		// googleAccount is set only in onConnected and never reset by this class, logOutGoogle
		// included.
		return googleAccount != null;
	}


	/**
	 * 未解决的连接失败（）
	 */
	private boolean mResolvingConnectionFailure = false;

	// 连接失败
	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		// The flag blocks a second resolution screen while one is pending; it is cleared when
		// onActivityResult sees RC_SIGN_IN, or when launching the resolution throws, in which case
		// a plain reconnect is tried. Failures with no resolution are ignored.
		if (!mResolvingConnectionFailure) {
			if (connectionResult.hasResolution()) {
				try {
					connectionResult.startResolutionForResult(activity, RC_SIGN_IN);
					mResolvingConnectionFailure = true;
				} catch (IntentSender.SendIntentException e) {
					googleApiClient.connect();
					mResolvingConnectionFailure = false;
				}
			}
		}
	}

	// 已连接朋友回调
	@Override
	public void onResult(People.LoadPeopleResult loadPeopleResult) {

		// On a non-success status the friends callback still fires, with an empty list.
		List<GoogleAccount> googleAccount = new ArrayList<GoogleAccount>();
		// 判断是否连接是否正常
		if (loadPeopleResult.getStatus().getStatusCode() == CommonStatusCodes.SUCCESS) {
			PersonBuffer data = loadPeopleResult.getPersonBuffer();

			try {
				int count = data.getCount();
				for (int i = 0; i < count; i++) {
					googleAccount.add(new GoogleAccount(data.get(i)));
				}
			} finally {
				// Closed in finally so the buffer is released even if building an account throws.
				data.close();
			}
		}

		if (friendsCallback != null) {
			friendsCallback.postFriends(googleAccount);
		}
	}

	// 打断连接
	@Override
	public void onConnectionSuspended(int suspended) {
		if (googleApiClient != null) {
			googleApiClient.connect();
		}
	}

	// 连上
	@Override
	public void onConnected(Bundle bundle) {
		// When there is no current person, no account is stored or posted, but the visible-people
		// request below still runs.
		if (Plus.PeopleApi.getCurrentPerson(googleApiClient) != null) {
			// 当前登陆谷歌帐户信息
			Person currentPerson = Plus.PeopleApi.getCurrentPerson(googleApiClient);
			// The email comes from the Plus account name; friend entries built in onResult have a
			// null email.
			googleAccount = new GoogleAccount(currentPerson,
					Plus.AccountApi.getAccountName(googleApiClient));

			if (googleAccountCallback != null) {
				googleAccountCallback.postGoogleAccount(googleAccount);
			}
		}
		// 获取可见的朋友
		Plus.PeopleApi.loadVisible(googleApiClient, null).setResultCallback(this);
	}

	public void startConnect(GoogleAccountCallback googleAccountCallback,
							 FriendsCallback friendsCallback) {
		this.googleAccountCallback = googleAccountCallback;
		this.friendsCallback = friendsCallback;
		try {
			Log.d(GoogleCalls.class.getSimpleName(), "========start startConnect");
			if (googleApiClient.isConnected()) {
				Log.d(GoogleCalls.class.getSimpleName(), "========isConnect");
				// Replays the connected path with a null bundle, so callers get both callbacks
				// again without reconnecting. Any exception in this block is caught and dropped.
				onConnected(null);
			} else {
				googleApiClient.connect();
				Log.d(GoogleCalls.class.getSimpleName(), "========start startConnected");
			}

		} catch (Exception e) {
		}
	}

	/**
	 * 成就界面
	 */
	public void achievementsShow(Activity activity) {
		if (googleApiClient.isConnected()) {
			activity.startActivityForResult(
					Games.Achievements.getAchievementsIntent(googleApiClient),
					1);
		} else {
			// While disconnected the screen is not shown; connect starts and the caller has to
			// retry. The leaderboard methods below behave the same way.
			googleApiClient.connect();
		}
	}

	/**
	 * 注销
	 */
	public void logOutGoogle() {
		// 判断谷歌客户端和服务器连接
		if (googleApiClient != null && googleApiClient.isConnected()) {
			// 清空谷歌默认帐户并重新连接
			googleApiClient.clearDefaultAccountAndReconnect()
					.setResultCallback(new ResultCallback<Status>() {
						// 结果回调
						@Override
						public void onResult(Status status) {
							// 注销(与服务器断开连接)
							googleApiClient.disconnect();
						}
					});
		}
	}

	/**
	 * 排行榜界面。id，----排行榜id
	 */
	public void leaderboardsShow(Activity activity, String id) {
		if (googleApiClient.isConnected()) {
			activity.startActivityForResult(
					Games.Leaderboards.getLeaderboardIntent(googleApiClient, id),
					2);
		} else {
			googleApiClient.connect();
		}
	}

	/**
	 * 提交排行榜分数。id----排行榜id，points----成绩
	 */
	public void leaderboards(String id, int points) {
		if (googleApiClient.isConnected()) {
			Games.Leaderboards.submitScore(googleApiClient, id, points);
		} else {
			googleApiClient.connect();
		}
	}

	/**
	 * 解锁符合条件下的成就
	 *
	 * @param achievements_id
	 */
	public void achievements(String achievements_id) {
		// Unlike the other Games calls here, this one does not check the connection first.
		Games.Achievements.unlock(googleApiClient, achievements_id);
	}

	/**
	 * 最近登陆游戏的谷歌帐户
	 *
	 * @return
	 */
	public GoogleAccount loadMe() {
		return googleAccount;
	}


	public static class GoogleAccount {
		@SerializedName("id")
		private String id;
		@SerializedName("displayName")
		private String displayName;
		@SerializedName("email")
		private String email;

		public GoogleAccount(Person person, String email) {
			id = person.getId();
			displayName = person.getDisplayName();
			this.email = email;
		}

		public GoogleAccount(Person person) {
			this(person, null);
		}

		public String getEmail() {
			return email;
		}

		public String getId() {
			return id;
		}

		public String getDisplayName() {
			return displayName;
		}

		public GoogleAccount() {
		}

		@Override
		public String toString() {
			return "GoogleAccount [id=" + id + ", displayName=" + displayName + ", email="
					+ email + "]";
		}

		public static GoogleAccount toGoogleAccount(String value) {
			JsonObject obj = new Gson().fromJson(value, JsonObject.class);

			GoogleAccount account = new GoogleAccount();
			if (obj.has("id")) {
				account.id = obj.get("id").getAsString();
			}

			if (obj.has("displayName")) {
				account.displayName = obj.get("displayName").getAsString();
			}

			if (obj.has("email")) {
				account.email = obj.get("email").getAsString();
			}
			return account;
		}

	}

	public interface GoogleAccountCallback {
		void postGoogleAccount(GoogleAccount googleAccount);
	}

	public interface FriendsCallback {
		void postFriends(List<GoogleAccount> googleAccounts);
	}

	/**
	 * 在您的活动中必须包含 {@code onActivityResult()} 的回调代码，
	 * 以便在登录进行期间捕获结果并传递给 Google Play 服务客户端.<br />
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results other than RESULT_OK clear the pending flag without reconnecting.
		if (requestCode == RC_SIGN_IN) {
			mResolvingConnectionFailure = false;
			if (resultCode == Activity.RESULT_OK) {
				googleApiClient.connect();
			}
		}
	}

	/**
	 * 如果GoogleApiClient不是null，且未连接，现在连接<br />
	 */
	public void onStart() {
		if (googleApiClient != null && !googleApiClient.isConnected()) {
			googleApiClient.connect();
			Log.d("milo", "onStart(): connecting");
		}
	}

	/**
	 * 已连接时关闭连接<br />
	 */
	public void onStop() {
		if (googleApiClient != null && googleApiClient.isConnected()) {
			googleApiClient.disconnect();
		}
	}
	
}
