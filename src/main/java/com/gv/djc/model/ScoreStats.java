/*
 * Adds a collect count and an average score to Book2's JSON parsing; fromJson reads the inherited
 * fields first, then collect_num and average_score.
 */
package com.gv.djc.model;

import org.json.JSONException;
import org.json.JSONObject;

public class ScoreStats extends Book2 {
    protected int collectNum;
    protected double averageScore;

    public void setCollectNum(int collectNum) {
        this.collectNum = collectNum;
    }

    public int getCollectNum() {
        return this.collectNum;
    }

    public void setAverageScore(double averageScore) {
        this.averageScore = averageScore;
    }

    public double getAverageScore() {
        return this.averageScore;
    }

    /**
     * Rounds to one decimal, for example 3.14159 becomes "3.1". It uses the default locale, so
     * some locales print a comma as the separator.
     */
    public String formatAverageScore() {
        return String.format("%.1f", this.averageScore);
    }

    @Override
    public void fromJson(JSONObject jSONObject) throws JSONException {
        super.fromJson(jSONObject);
        setCollectNum(jSONObject.isNull("collect_num") ? 0 : jSONObject.getInt("collect_num"));
        // A missing or null average_score becomes 0.0, which formats as "0.0".
        setAverageScore(jSONObject.isNull("average_score") ? 0.0 : jSONObject.getDouble("average_score"));
    }
}
