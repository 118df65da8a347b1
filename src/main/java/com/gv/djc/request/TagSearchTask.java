/*
 * Sends the typed search text to the plaza search-tips endpoint. It returns the suggested matches
 * as HistoryItem objects through its own TagSearchListener rather than the inherited listener.
 * getRequestUrl URL-encodes the raw text on each call, and onDone reads the id and match of each
 * suggestion.
 */
package com.gv.djc.request;

import android.content.Context;
import android.os.Message;

import com.gv.app.ApiException;
import com.gv.djc.model.ApiResponse;
import com.gv.djc.model.AppUrls;
import com.gv.djc.model.HistoryItem;
import com.gv.djc.util.BaseRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TagSearchTask extends BaseRequest {
    private int userId;
    private String content;
    private TagSearchListener callback;

    public TagSearchTask(Context context, int userId, String content, TagSearchListener callback) {
        super(context);
        this.userId = userId;
        this.content = content;
        this.callback = callback;
    }

    @Override
    protected void onDone(Message msg) {

        super.onDone(msg);
        ApiResponse.ResponseHolder mHolder = (ApiResponse.ResponseHolder)msg.obj;
        try {
            JSONObject json = mHolder.getJsonObject();
            // The callback receives null, not an empty list, when the data object has no inner
            // data array.
            List<HistoryItem> list = null;

            // Without a top-level data object the callback is never called.
            if (json.has("data")) {

                JSONObject data = json.getJSONObject("data");
                if(data.has("data")) {

                    JSONArray array = data.getJSONArray("data");
                    list = new ArrayList<HistoryItem>();
                    int len = array.length();
                    for (int i = 0; i < len; i++) {
                        JSONObject item = array.getJSONObject(i);
                        HistoryItem his = new HistoryItem();
                        // A missing or null id or match becomes an empty string.
                        his.setId(item.isNull("id") ? "" : item.getString("id"));
                        his.setMatch(item.isNull("match") ? "" : item.getString("match"));
                        list.add(his);
                    }
                }
                if(callback != null){
                    callback.onResult(list);
                }
            }

        } catch (JSONException e) {
            // A parse failure skips the callback entirely.
            e.printStackTrace();
        }

    }

    @Override
    protected String getRequestUrl() throws ApiException {

        String url = AppUrls.SEARCH_PLAZA_TIPS_URL;
        String str = "";
        try {
            // UTF-8 form encoding turns spaces into + and reserved or non-ASCII characters into
            // %XX escapes, so the text cannot break the query; for example, "a&b c" becomes
            // a%26b+c.
            str = URLEncoder.encode(content, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this branch is not expected to run; if it
            // did, an empty content value would be sent.
            e.printStackTrace();
        }
        url += "&ui=0&ui_id=0&userid=" + userId + "&content=" + str;

        return sendRequest(url);
    }

    @Override
    protected String parseResponse(String resultMsg, Message msg) throws ApiException {
        return parseJsonResponse(resultMsg, msg);
    }

    /**
     * The callback type used by onDone, taking the suggestion list or null.
     */
    public static interface TagSearchListener {
        public void onResult(List<HistoryItem> list);
    }
}
