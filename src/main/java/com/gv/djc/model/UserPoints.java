/*
 * Tracks a user's points: a total score, three last-action timestamps and on/off flags for the
 * profile items named in PROFILE_KEYS. loadFromJson and toJson use the same key names, with flags
 * written as 1 or 0. loaded records whether data came from JSON or copyFrom, until reset clears
 * it.
 */
package com.gv.djc.model;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserPoints {
	/**
	 * Each INDEX_ constant is the position of its key in PROFILE_KEYS, and INDEX_COUNT equals the
	 * array length and bounds getKey.
	 */
	public static final int INDEX_MOBILE = 0;
	public static final int INDEX_CITY = 1;
	public static final int INDEX_ATTR = 2;
	public static final int INDEX_CATEGORY = 3;
	public static final int INDEX_INTEREST = 4;
	public static final int INDEX_COUNT = 5;
	public static final String[] PROFILE_KEYS = new String[] { "mobile", 
		"city", "attr", "category", "interest" };
	
	protected boolean loaded;
	protected int score;
	//上次登录时间
	protected long loginTime;
	//上次分享时间
	protected long shareTime;
	//上次发表弹幕时间
	protected long danmuTime;
	// 资料完成情况，键见 PROFILE_KEYS
	protected Map<String,Boolean> flags = new HashMap<>();
	
	
	
	public boolean isLoaded() {
		return loaded;
	}
	public int getScore() {
		return score;
	}
	public void setScore(int score) {
		this.score = score;
	}
	public long getLoginTime() {
		return loginTime;
	}
	public void setLoginTime(long loginTime) {
		this.loginTime = loginTime;
	}
	public long getShareTime() {
		return shareTime;
	}
	public void setShareTime(long shareTime) {
		this.shareTime = shareTime;
	}
	/**
	 * For example, getKey(1) gives "city", while -1 or 5 gives an empty string.
	 */
	public static String getKey(int index){
		if(index < 0 || index >= INDEX_COUNT)
			return "";
		return PROFILE_KEYS[index];
	}
	/**
	 * Absent keys read as false instead of failing on unboxing a null.
	 */
	public boolean isFlagSet(String key){
		if(!flags.containsKey(key))return false;
		boolean b = flags.get(key);
		return b;
	}
	public void setFlag(String key,boolean flag){
		flags.put(key, flag);
	}
	public void updateTask(String key, boolean flag) { setFlag(key, flag); }
	/**
	 * Missing or null members read as 0, and any flag value above 0 counts as set. If getInt or
	 * getLong throws, fields already assigned keep their new values and loaded is left as it was.
	 * Example: {"total_score":12,"mobile":2} gives score 12, mobile true and the other four flags
	 * false.
	 */
	public void loadFromJson(JSONObject typeObj) throws JSONException{
		setScore(typeObj.isNull("total_score") ? 0 : typeObj.getInt("total_score"));
		setLoginTime(typeObj.isNull("login_time") ? 0 : typeObj.getLong("login_time"));
		setShareTime(typeObj.isNull("share_time") ? 0 : typeObj.getLong("share_time"));
		setDanmuTime(typeObj.isNull("danmu_time") ? 0 : typeObj.getLong("danmu_time"));
		for(String key : UserPoints.PROFILE_KEYS){
			int flag = typeObj.isNull(key) ? 0 : typeObj.getInt(key);
			setFlag(key,flag > 0);
		}
		loaded = true;
	}
	public void copyFrom(UserPoints src){
		score = src.score;
		loginTime = src.loginTime;
		shareTime = src.shareTime;
		danmuTime = src.danmuTime;
		flags.clear();
		flags.putAll(src.flags);
		// Marks loaded even when src itself was never loaded.
		loaded = true;
	}
	public void reset(){
		score = 0;
		loginTime = 0;
		shareTime = 0;
		danmuTime = 0;
		flags.clear();
		loaded = false;
	}
	public long getDanmuTime() {
		return danmuTime;
	}
	public void setDanmuTime(long danmuTime) {
		this.danmuTime = danmuTime;
	}
	public String toJson(){
		try{
			JSONObject jo = new JSONObject();
			jo.put("total_score", getScore());
			jo.put("login_time", getLoginTime());
			jo.put("share_time", getShareTime());
			jo.put("danmu_time", getDanmuTime());
			// Only PROFILE_KEYS are written, so flags added under other keys through setFlag are
			// dropped. On any exception the method returns an empty string.
			for(String key : PROFILE_KEYS){
				jo.put(key, isFlagSet(key)?1:0);
			}
			return jo.toString();
		}catch(Exception e){
			e.printStackTrace();
			return "";
		}
	}
}
