// Stand-in for the Umeng socialize (share) SDK (not served by any registry): only the members the app calls; keeps the keys.
package com.umeng.socialize;

public class PlatformConfig {

	public static String qqZoneId;
	public static String qqZoneKey;
	public static String weixinId;
	public static String weixinSecret;

	public static void setQQZone(String id, String key) {
		qqZoneId = id;
		qqZoneKey = key;
	}

	public static void setWeixin(String id, String secret) {
		weixinId = id;
		weixinSecret = secret;
	}
}
