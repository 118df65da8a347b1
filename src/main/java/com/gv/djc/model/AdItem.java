/*
 * Holds one advertisement entry parsed from a server JSON object: the kind of target it points at
 * (one of the ADVERTISE_ constants), an image type, a related id, a cover, a title and a caption.
 * fromJson fills every field at once, and getManIdInt turns the text id into a number for callers
 * that need one.
 */
package com.gv.djc.model;

import com.gv.djc.util.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class AdItem {

	/**
	 * 广告类型
	 */
	public static final int ADVERTISE_NONE = 0;

	public static final int ADVERTISE_LINK = 1;

	public static final int ADVERTISE_BOOK = 2;

	public static final int ADVERTISE_TOPIC = 3;

	public static final int ADVERTISE_CATEGORY = 8;

	
	public static final int TYPE_NORMAL = 0;
	public static final int TYPE_SPECIAL = 1;
	
	/**
	 * 广告类型
	 */
	protected int advertiseType;

	/**
	 * 图片类型
	 */
	protected int type;

	/**
	 * 广告相关Id
	 */
	protected String manId;

	/**
	 * 广告对应的图片
	 */
	protected String cover;
	
	/**
	 * 广告标题
	 */
	protected String title;
	
	/**
	 * 广告说明文字
	 */
	protected String typeStr;

	
	public void setAdvertiseType(int advertiseType) {
		this.advertiseType = advertiseType;
	}

	public int getAdvertiseType() {
		return advertiseType;
	}
	
	public void setType(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}

	public void setManId(String manId) {
		this.manId = manId;
	}

	public String getManId() {
		return manId;
	}
	
	/**
	 * Delegates to StringUtils.parseIntOrDefault with 0 as the fallback argument, so callers get
	 * an int even though manId is stored as text.
	 */
	public int getManIdInt() {
		return StringUtils.parseIntOrDefault(manId, 0);
	}
	
	public void setCover(String cover) {
		this.cover = cover;
	}

	public String getCover() {
		return cover;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}
	
	public String getTypeStr() {
		return typeStr;
	}

	public void setTypeStr(String typeStr) {
		this.typeStr = typeStr;
	}

	public boolean isTypeZero() {
		return type == TYPE_NORMAL;
	}

	public boolean isTypeNonZero() {
		return type != TYPE_NORMAL;
	}
	
	/**
	 * A key that is absent or holds JSON null gives 0 for the two ints and an empty string for the
	 * four strings, so no field is null afterwards; a present but non-numeric type or
	 * advertise_type still makes getInt throw JSONException.
	 */
	public void fromJson(JSONObject json) throws JSONException {
		setType(json.isNull("type") ? 0: json.getInt("type"));
		setManId(json.isNull("man_id") ? "" : json.getString("man_id"));
		setCover(json.isNull("cover") ? "" : json.getString("cover"));
		setAdvertiseType(!json.isNull("advertise_type") ? json.getInt("advertise_type") : 0);
		setTitle(json.isNull("title") ? "" : json.getString("title"));
		setTypeStr(json.isNull("type_str") ? "" : json.getString("type_str"));
	}
}
