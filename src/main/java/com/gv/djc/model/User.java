package com.gv.djc.model;

import com.gv.app.ApiException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录用户. parseUser reads the login answer: top-level code/msg (kept as getAuthInfo) and the
 * "data" object with the user's fields.
 */
public class User {

	private int uid;
	private int userId;
	private int sex;
	private int amount;
	private String username = "";
	private String head = "";
	private String account;
	/** AppContext keeps the login password in this slot. */
	private String nickname;
	private String mobile = "";
	private boolean keepLogin;

	private String inviteCode = "";
	private int[] cityIds = new int[2];
	private String[] cityNames = new String[] { "", "" };
	private String labelName = "";
	private String loginIdent = "";
	private boolean nickTag;
	private int vipLevel;
	private UserPoints scoreInfo = new UserPoints();
	private ScoreRecord score;
	private ApiResponse authInfo = new ApiResponse();

	/**
	 * Parses the login answer. Returns null when the text is not JSON.
	 */
	public static User parseUser(String response) throws ApiException {
		ApiResponse.ResponseHolder holder = ApiResponse.parse(response);
		User user = new User();
		user.authInfo = holder.getResponse();
		JSONObject json = holder.getJsonObject();
		if (json == null) {
			return null;
		}
		try {
			if (json.has(ApiResponse.KEY_DATA) && json.get(ApiResponse.KEY_DATA) instanceof JSONObject) {
				fillUser(user, json.getJSONObject(ApiResponse.KEY_DATA));
			}
		} catch (JSONException e) {
			throw ApiException.wrapJson(e);
		}
		return user;
	}

	/**
	 * Copies the user fields of a login "data" object; absent keys keep the defaults.
	 */
	public static void fillUser(User user, JSONObject data) throws JSONException {
		user.setUserId(data.optInt("userid", user.getUserId()));
		// uid is the user's id when the answer has no separate "uid".
		user.setUid(data.optInt("uid", user.getUserId()));
		user.inviteCode = data.optString("invite_code", user.inviteCode);
		// the display name is the server's nickname; the account is the name the user logs in with
		user.setUsername(data.optString("nickname", user.getUsername()));
		user.setHead(data.optString("head", user.getHead()));
		user.setSex(data.optInt("sex", user.getSex()));
		user.setAmount(data.optInt("coins", user.getAmount()));
		user.setMobile(data.optString("mobile", user.getMobile()));
		user.setAccount(data.optString("username", user.getAccount()));
		user.cityIds[0] = data.optInt("area_id", 0);
		user.cityIds[1] = data.optInt("area_id1", 0);
		user.cityNames[0] = data.optString("area_id_name", "");
		user.cityNames[1] = data.optString("area_id1_name", "");
		user.labelName = data.optString("labelname", "");
		user.loginIdent = data.optString("login_ident", "");
		user.nickTag = data.optInt("nick_tag", 0) > 0;
		user.vipLevel = data.optInt("vip", 0);
		Object score = data.opt("score");
		if (score instanceof JSONObject) {
			user.scoreInfo.loadFromJson((JSONObject) score);
		} else if (score != null) {
			user.scoreInfo.setScore(data.optInt("score", 0));
		}
		JSONObject getScore = data.optJSONObject("get_score");
		if (getScore != null) {
			ScoreRecord record = new ScoreRecord();
			record.parseFrom(getScore);
			user.score = record;
		}
	}

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public int getAmount() {
		return amount;
	}

	public void setAmount(int amount) {
		this.amount = amount;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getHead() {
		return head;
	}

	public void setHead(String head) {
		this.head = head;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public boolean isKeepLogin() {
		return keepLogin;
	}

	public void setKeepLogin(boolean keepLogin) {
		this.keepLogin = keepLogin;
	}

	/** index 0: province, 1: city */
	public int getCityId(int index) {
		return cityIds[index];
	}

	public String getCityName(int index) {
		return cityNames[index];
	}

	public String getInviteCode() {
		return inviteCode;
	}

	public String getLabelName() {
		return labelName;
	}

	public String getLoginIdent() {
		return loginIdent;
	}

	/** 0 when the user has no VIP. */
	public int getVipLevel() {
		return vipLevel;
	}

	public boolean isNickTag() {
		return nickTag;
	}

	public UserPoints getScoreInfo() {
		return scoreInfo;
	}

	/** The points this login brought, or null. */
	public ScoreRecord getScore() {
		return score;
	}

	public ApiResponse getAuthInfo() {
		return authInfo;
	}
}
