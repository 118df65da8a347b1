// Stand-in for the Umeng push SDK (not served by any registry): only the members the app calls. Reads the
// message fields from the push JSON ({"body":{...},"extra":{...}} or flat).
package com.umeng.message.entity;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class UMessage {

	public String custom;
	public String largeIcon;
	public String icon;
	public String title;
	public String text;
	public String after_open;
	public int builder_id;
	public Map<String, String> extra;

	public UMessage(JSONObject json) {
		JSONObject body = json.optJSONObject("body");
		if (body == null) {
			body = json;
		}
		custom = body.optString("custom", "");
		largeIcon = body.optString("largeIcon", "");
		icon = body.optString("icon", "");
		title = body.optString("title", "");
		text = body.optString("text", "");
		after_open = body.optString("after_open", "");
		builder_id = body.optInt("builder_id", 0);
		JSONObject ex = json.optJSONObject("extra");
		if (ex != null) {
			extra = new HashMap<String, String>();
			Iterator<String> keys = ex.keys();
			while (keys.hasNext()) {
				String k = keys.next();
				extra.put(k, ex.optString(k));
			}
		}
	}
}
