// Stand-in for the Testin crash-reporting SDK (not served by any registry): only the members the app calls.
package com.testin.agent.model;

import org.json.JSONObject;

/** One upload unit: a type and its data. */
public class Payload {
    private String type;
    private JSONObject data;

    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public JSONObject getData() { return data; }
    public void setData(JSONObject data) { this.data = data; }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("type", type);
            json.put("data", data);
        } catch (Exception e) {
            // ignore
        }
        return json;
    }

    public static Payload fromJson(JSONObject json) {
        Payload p = new Payload();
        p.type = json.optString("type", null);
        p.data = json.optJSONObject("data");
        return p;
    }
}
