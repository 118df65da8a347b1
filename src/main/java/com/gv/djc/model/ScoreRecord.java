/*
 * Holds one score entry: its type, the points added, a time and a record text, filled from JSON by
 * parseFrom.
 */
package com.gv.djc.model;

import org.json.JSONException;
import org.json.JSONObject;

public class ScoreRecord{
	public static final int TYPE_1 = 1;
	public static final int TYPE_2 = 2;
	public static final int TYPE_3 = 3;
	public static final int TYPE_4 = 4;
	public static final int TYPE_5 = 5;
	public static final int TYPE_6 = 6;
	public static final int TYPE_7 = 7;
	public static final int TYPE_8 = 8;
	protected int type;
	protected int addScore;
	protected long time;
	protected String record;
	
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public int getAddScore() {
		return addScore;
	}
	public void setAddScore(int addScore) {
		this.addScore = addScore;
	}
	public long getTime() {
		return time;
	}
	public void setTime(long time) {
		this.time = time;
	}
	
	/**
	 * Each absent or JSON-null key falls back to 0, or to an empty string for "record", so a
	 * sparse object still parses. A "type", "add_score" or "time" value that can't be read as a
	 * number makes getInt or getLong throw JSONException.
	 */
	public void parseFrom(JSONObject json) throws JSONException {
		this.setType(json.isNull("type")==true ? 0 : json.getInt("type"));
		this.setAddScore(json.isNull("add_score")==true ? 0 : json.getInt("add_score"));
		this.setTime(json.isNull("time")==true ? 0 : json.getLong("time"));
		this.setRecord(json.isNull("record")==true ? "" : json.getString("record"));
	}
	public String getRecord() {
		return record;
	}
	public void setRecord(String record) {
		this.record = record;
	}
}
