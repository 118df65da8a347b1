/*
 * A Book2 that also records a source id and title, read from from_id and from_title after the base
 * fields, with 0 or an empty string when missing.
 */
package com.gv.djc.model;

import org.json.JSONException;
import org.json.JSONObject;

public class SourceBook extends Book2 {

	protected int fromId;

	protected String fromTitle;

	public void setFromId(int id) {
		this.fromId = id;
	}

	public int getFromId() {
		return fromId;
	}

	public void setFromTitle(String text) {
		this.fromTitle = new String(text);
	}

	public String getFromTitle() {
		return fromTitle;
	}

	@Override
	public void fromJson(JSONObject json) throws JSONException {
		super.fromJson(json);
		
		setFromId(json.isNull("from_id") ? 0 : json.getInt("from_id"));
		setFromTitle(json.isNull("from_title") ? "" : json.getString("from_title"));
	}
}
