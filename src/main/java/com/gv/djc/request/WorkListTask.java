/*
 * Loads one page of a label ranking as ScoreStats entries. Start, result and error are reported
 * back with the label, fetch type, start and refresh flag, so the caller can match each response
 * to its request. getRequestUrl builds a query from those values plus the user id and home flag.
 * onOk raises onStart, onError raises onError, and onDone parses "data" and raises onResult with
 * the page's end.
 */
package com.gv.djc.request;

import android.content.Context;
import android.os.Message;

import com.gv.app.ApiException;
import com.gv.app.AppContext;
import com.gv.djc.model.ApiResponse;
import com.gv.djc.model.AppUrls;
import com.gv.djc.model.ScoreStats;
import com.gv.djc.util.AppUtils;
import com.gv.djc.util.BaseRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WorkListTask extends BaseRequest {

    public interface WorkListListener {
        void onStart(Message msg, int label, int getType, int start, boolean refresh);

        void onResult(List<ScoreStats> dataList, int label, int getType, int start, int end, boolean refresh);

        void onError(Message msg, int label, int getType, int start, boolean refresh);
    }

    protected int label;
    protected int getType;
    protected int start;
    protected int userId;
    /**
     * This flag is never sent to the server; it is only echoed through every callback.
     */
    protected boolean refresh;
    protected WorkListListener workListListener;
    protected boolean home;
    /**
     * Read in onDone to pick the report code.
     */
    private final AppContext appContext;

    public WorkListTask(Context context, int label, int getType, int start, boolean refresh,
                        WorkListListener workListListener, boolean home, int userId) {
        super(context);
        this.label = label;
        this.getType = getType;
        this.start = start;
        this.workListListener = workListListener;
        this.refresh = refresh;
        this.home = home;
        this.userId = userId;
        appContext = AppUtils.getAppContext(context);
    }

    @Override
    protected void onOk(Message msg) {
        super.onOk(msg);
        if (workListListener != null) {
            workListListener.onStart(msg, label, getType, start, refresh);
        }
    }

    @Override
    protected void onError(Message msg) {
        super.onError(msg);

        if (workListListener != null) {
            workListListener.onError(msg, label, getType, start, refresh);
        }
    }

    @Override
    protected void onDone(Message msg) {
        super.onDone(msg);

        ApiResponse.ResponseHolder responseHolder = (ApiResponse.ResponseHolder) msg.obj;
        int appType = appContext.getLanguageType();

        JSONObject json;
        try {
            json = responseHolder.getJsonObject();

            // end defaults to start, so a reply at start 40 without "end" returns end 40.
            int endPage = start;

            if (json.has("data")) {
                JSONObject jsonData = json.getJSONObject("data");
                // Only the first page of the default ranking (label 0, type 0, start 0) is
                // reported. Language type 1 uses code 14, and any other value uses 114.
                if (label == 0 && getType == 0 && start == 0) {
                    if (appType == 1) {
                        reportStatus(14, jsonData.toString());
                    } else {
                        reportStatus(114, jsonData.toString());
                    }
                }

                if (!jsonData.isNull("end")) {
                    endPage = jsonData.getInt("end");
                }

                // A missing inner array throws JSONException, which is caught below. The listener
                // then gets neither onResult nor onError from this path.
                JSONArray jsonDataList = jsonData.getJSONArray("data");

                List<ScoreStats> scoreStats = new ArrayList<ScoreStats>();

                int length = jsonDataList.length();

                for (int i = 0; i < length; i++) {
                    JSONObject jsonScoreStats = jsonDataList.getJSONObject(i);

                    ScoreStats stats = new ScoreStats();

                    stats.fromJson(jsonScoreStats);

                    scoreStats.add(stats);
                }

                if (workListListener != null) {
                    workListListener.onResult(scoreStats, label, getType, start, endPage, refresh);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // This runs after the catch, so the holder is cleared on both paths.
        responseHolder.clear();

    }

    @Override
    protected String getRequestUrl() throws ApiException {
        // All values are ints joined by "&" onto the rank address, and the fixed pair ui=0&ui_id=0
        // is always sent.
        String url = AppUrls.LABEL_RANK_URL + "&label=" + label + "&get_type=" + getType + "&start=" + start + "&ui=0&ui_id=0" + "&userid=" + userId;
        if (home) {
            url += "&home=1";
        } else {
            url += "&home=0";
        }
        return sendRequest(url);
    }

    @Override
    protected String parseResponse(String responseBody, Message msg) throws ApiException {
        return super.parseJsonResponse(responseBody, msg);
    }
}
