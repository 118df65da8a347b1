/*
 * Loads one page of a global ranking by fetch type and start, as ScoreStats entries. getRequestUrl
 * appends get_type and start after "?" to the rank address. onOk and onError forward start and
 * refresh to the listener, and onDone parses the "data" object and raises onResult with the page's
 * end.
 */
package com.gv.djc.request;

import android.content.Context;
import android.os.Message;

import com.gv.app.ApiException;
import com.gv.djc.model.ApiResponse;
import com.gv.djc.model.AppUrls;
import com.gv.djc.model.ScoreStats;
import com.gv.djc.util.BaseRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WorkPageTask extends BaseRequest {

    /**
     * onStart and onError carry only start and refresh, while onResult also carries getType.
     */
    public interface WorkPageListener {
        void onStart(Message msg, int start, boolean refresh);

        void onResult(List<ScoreStats> dataList, int getType, int start, int end, boolean refresh);

        void onError(Message msg, int start, boolean refresh);
    }

    protected int getType;
    protected int start;
    protected boolean refresh;

    protected WorkPageListener workPageListener;

    /**
     * refresh is never sent to the server; it is only echoed back through every callback.
     */
    public WorkPageTask(Context context, int getType, int start, boolean refresh, WorkPageListener listener) {
        super(context, true);
        this.workPageListener = listener;
        this.getType = getType;
        this.start = start;
        this.refresh = refresh;
    }

    @Override
    protected void onOk(Message msg) {
        super.onOk(msg);

        if (workPageListener != null) {
            workPageListener.onStart(msg, start, refresh);
        }
    }

    @Override
    protected void onError(Message msg) {
        super.onError(msg);

        if (workPageListener != null) {
            workPageListener.onError(msg, start, refresh);
        }
    }

    @Override
    protected void onDone(Message msg) {
        super.onDone(msg);

        ApiResponse.ResponseHolder responseHolder = (ApiResponse.ResponseHolder) msg.obj;

        JSONObject json;
        try {
            json = responseHolder.getJsonObject();

            if (json.has("data")) {
                JSONObject jsonData = json.getJSONObject("data");

                // end defaults to the requested start, so a reply at start 20 without "end"
                // reports end 20.
                int endPage = start;

                if (!jsonData.isNull("end")) {
                    endPage = jsonData.getInt("end");
                }

                // A missing inner array throws JSONException; the catch prints it and nothing
                // reaches the listener.
                JSONArray jsonDataList = jsonData.getJSONArray("data");

                List<ScoreStats> scoreStats = new ArrayList<ScoreStats>();

                int length = jsonDataList.length();

                // Every entry is kept here, with no limit on the count.
                for (int i = 0; i < length; i++) {
                    JSONObject jsonScoreStats = jsonDataList.getJSONObject(i);

                    ScoreStats stats = new ScoreStats();

                    stats.fromJson(jsonScoreStats);

                    scoreStats.add(stats);
                }

                if (workPageListener != null) {
                    workPageListener.onResult(scoreStats, getType, start, endPage, refresh);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The holder is cleared after the catch, on both paths.
        responseHolder.clear();
    }

    @Override
    protected String getRequestUrl() throws ApiException {
        String url = AppUrls.RANK_URL + "?get_type=" + getType + "&start=" + start;
        return sendRequest(url);
    }

    @Override
    protected String parseResponse(String responseBody, Message msg) throws ApiException {
        return super.parseJsonResponse(responseBody, msg);
    }
}
