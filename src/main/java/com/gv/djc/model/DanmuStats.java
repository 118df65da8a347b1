/*
 * Adds a danmu count to Book2's JSON parsing: fromJson fills the inherited fields first, then
 * reads danmu_num.
 */
package com.gv.djc.model;

import org.json.JSONException;
import org.json.JSONObject;

public class DanmuStats extends Book2 {
    protected int danmuNum;

    public int getDanmuNum() {
        return this.danmuNum;
    }

    public void setDanmuNum(int danmuNum) {
        this.danmuNum = danmuNum;
    }

    @Override
    public void fromJson(JSONObject jSONObject) throws JSONException {
        super.fromJson(jSONObject);
        // A missing or null danmu_num becomes 0.
        setDanmuNum(jSONObject.isNull("danmu_num") ? 0 : jSONObject.getInt("danmu_num"));
    }
}
