/*
 * Process-wide static store for SDK settings and for the current player, payment and order state,
 * accessed through plain getters and setters. initialSDK fixes the app credentials, debug flag,
 * pay type, language and screen mode. Other fields are set one at a time as login and payment
 * proceed. No access is synchronised and nothing is persisted, so values last only as long as the
 * process.
 */
package com.gv.sdk;

public class SDKConfig {
	private static String APP_ID;
	private static String DOMAIN;
	private static String API_KEY;
	private static String ZoneId;
	private static String RoleId;
	private static String zone_name;
	private static String role_name;
	/**
	 * Currency amount quoted in GoogleSkuReceiver's success message and pay callback.
	 */
	private static int CurrNum;
	private static int gamelevels;
	/**
	 * Numeric id sent to the server with each Google purchase.
	 */
	private static int idn;
	private static String afid;
	private static String facebookName;
	private static String facebookEmail;
	private static String facebookId;
	private static String GameviewLogin;
	private static String LoginFlag;
	private static String PayTag;
	/**
	 * Pending order id, null until initialorderId is first called. GoogleSkuReceiver treats an
	 * empty string as no pending order and sets it to empty once the server credits the purchase.
	 */
	private static String mOrderid;
	private static int fragmnetTag;
	private static SerializableList serializableList;
	private static String FAQ_TAG;
	private static String gv_AppId;
	private static String gv_SecretKey;
	/**
	 * LogUtil copies this into its DEBUG constant at class load, so it must be set before LogUtil
	 * is first used.
	 */
	private static boolean gv_debugAble;
	private static String gv_paytype;
	/**
	 * Language and screen-mode codes both start at 2 until initialSDK or updateLang replaces them.
	 */
	private static int langs = 2;
	private static int orientation = 2;

	public static SerializableList getSerializableList() {
		return serializableList;
	}

	public static void setSerializableList(SerializableList serializableList) {
		SDKConfig.serializableList = serializableList;
	}

	public static String getFaqTag() {
		return FAQ_TAG;
	}

	public static void setFaqTag(String faqTag) {
		FAQ_TAG = faqTag;
	}

	public static String getAppId() {
		return APP_ID;
	}

	public static void setAppId(String appId) {
		APP_ID = appId;
	}

	public static String getDOMAIN() {
		return DOMAIN;
	}

	public static void setDOMAIN(String dOMAIN) {
		DOMAIN = dOMAIN;
	}

	public static String getApiKey() {
		return API_KEY;
	}

	public static void setApiKey(String apiKey) {
		API_KEY = apiKey;
	}

	/**
	 * GoogleSkuReceiver sends these zone and role ids when it resends a stored purchase.
	 * OldGooglePay uses the GamePayObj values instead.
	 */
	public static String getZoneId() {
		return ZoneId;
	}

	public static void setZoneId(String zoneId) {
		ZoneId = zoneId;
	}

	public static String getRoleId() {
		return RoleId;
	}

	public static void setRoleId(String roleId) {
		RoleId = roleId;
	}

	public static int getCurrNum() {
		return CurrNum;
	}

	public static void setCurrNum(int currNum) {
		CurrNum = currNum;
	}

	public static String getAfid() {
		return afid;
	}

	public static void setAfid(String afids) {
		afid = afids;
	}

	public static String getGameviewLogin() {
		return GameviewLogin;
	}

	public static void setGameviewLogin(String gameviewLogin) {
		GameviewLogin = gameviewLogin;
	}

	public static String getFacebookName() {
		return facebookName;
	}

	public static void setFacebookName(String facebookName) {
		SDKConfig.facebookName = facebookName;
	}

	public static String getFacebookEmail() {
		return facebookEmail;
	}

	public static void setFacebookEmail(String facebookEmail) {
		SDKConfig.facebookEmail = facebookEmail;
	}

	public static String getFacebookId() {
		return facebookId;
	}

	public static void setFacebookId(String facebookId) {
		SDKConfig.facebookId = facebookId;
	}

	public static String getRole_name() {
		return role_name;
	}

	public static void setRole_name(String role_name) {
		SDKConfig.role_name = role_name;
	}

	public static String getZone_name() {
		return zone_name;
	}

	public static void setZone_name(String zone_name) {
		SDKConfig.zone_name = zone_name;
	}

	public static String getLoginFlag() {
		return LoginFlag;
	}

	public static void setLoginFlag(String loginFlag) {
		LoginFlag = loginFlag;
	}

	public static String getPayTag() {
		return PayTag;
	}

	public static void setPayTag(String payTag) {
		PayTag = payTag;
	}

	public static int getIdn() {
		return idn;
	}

	public static void setIdn(int idn) {
		SDKConfig.idn = idn;
	}

	public static int getGamelevel() {
		return gamelevels;
	}

	public static void setGamelevel(int gamelevel) {
		gamelevels = gamelevel;
	}

	public static int getFragmnetTag() {
		return fragmnetTag;
	}

	public static void setFragmnetTag(int fragmnetTag) {
		SDKConfig.fragmnetTag = fragmnetTag;
	}

	/**
	 * Pass an empty string, not null, to mark that no order is pending, because GoogleSkuReceiver
	 * recognises only the empty string.
	 */
	public static void initialorderId(String orderid) {
		mOrderid = orderid;
	}

	public static String getOrderids() {
		return mOrderid;
	}

	/**
	 * Protected and static, so only this package and subclasses can call it. Each value it sets
	 * has its own getter.
	 */
	protected static void initialSDK(String paytype, String appId,
			String secretKey, boolean debugAble, int lang, int screenMode) {
		gv_AppId = appId;
		gv_SecretKey = secretKey;
		gv_debugAble = debugAble;
		orientation = screenMode;
		gv_paytype = paytype;
		langs = lang;
	}

	public static String getGv_AppId() {
		return gv_AppId;
	}

	public static String getGv_paytype() {
		return gv_paytype;
	}

	public static String getGv_SecretKey() {
		return gv_SecretKey;
	}

	public static boolean isGv_debugAble() {
		return gv_debugAble;
	}

	public static int getLang() {
		return langs;
	}

	public static int getOrientation() {
		return orientation;
	}
	
	/**
	 * Changes only the language; orientation and the other values from initialSDK stay as they
	 * are.
	 */
	public static void updateLang(int currLang){
		langs=currLang;
	}

}
