/*
 * Fetches one page of messages for a user and target by putting userid, start offset, target id
 * and type in the URL query. When the request completes, it parses the nested data array into
 * Item2 objects and reports them to the listener with two counters from the response. The hasMore
 * flag given to the constructor is never changed; it is only echoed back in onLoaded and
 * onLoadingChanged. Every call to hideLoading also triggers onEmpty.
 */
package com.gv.djc.request;

import android.content.Context;
import android.os.Message;
import android.util.Log;

import com.gv.app.ApiException;
import com.gv.djc.model.ApiResponse.ResponseHolder;
import com.gv.djc.model.AppUrls;
import com.gv.djc.model.Item2;
import com.gv.djc.util.BaseRequest;
import com.gv.djc.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageListRequest4 extends BaseRequest {

    /**
     * Receives the parsed page, the echoed hasMore flag, and the empty signal sent from
     * hideLoading.
     */
    public static interface MessageListListener {
        public void onLoaded(int topicId, int start, int total, int topicSize, List<Item2> messageList, boolean showingMore);
        public abstract void onLoadingChanged(boolean loadingMore);
        public abstract void onEmpty();
    }

    private int userId;
    private int targetId;
    private int start;
    private int type;
    private MessageListListener listener;
    /**
     * Set only by the constructor and passed back to the listener unchanged.
     */
    private boolean hasMore;

    public MessageListRequest4(Context context, int userId, int targetId, int type, int start, boolean hasMore, MessageListListener listener) {
        super(context);
        this.userId = userId;
        this.targetId = targetId;
        this.start = start;
        this.type = type;
        this.listener = listener;
        this.hasMore = hasMore;
    }

    /**
     * Reads the "data" array of the given object and replaces the list's contents, since clear
     * runs first. When "data" is missing it returns true and leaves the list untouched. A
     * non-array "data" or a non-object element becomes an ApiException through wrapJsonException.
     */
    protected boolean parseMessages(JSONObject json, List<Item2> messageList) throws ApiException {
        try {
            if (json.has("data")) {
                JSONArray jsonArr = json.getJSONArray("data");
                int size = jsonArr.length();


                Log.d("parseJsonBegin", "length:" + size);
                messageList.clear();
                for (int i = 0; i < size; i++) {
                    JSONObject jsonObj = jsonArr.getJSONObject(i);

                    Item2 bookItem = new Item2();
                    // Mapping: userid to id, username to title, URL-decoded content to imageUrl,
                    // opid to count, opname to summary, time to timestamp, targetid to status, id
                    // to type, status to level. JSON nulls become 0 or "".
                    bookItem.setId(jsonObj.isNull("userid") ? 0 : jsonObj.getInt("userid"));
                    bookItem.setTitle(jsonObj.isNull("username") ? "" : jsonObj.getString("username"));
                    bookItem.setImageUrl(StringUtils.urlDecode(jsonObj.isNull("content") ? "" : jsonObj.getString("content")));
                    bookItem.setCount(jsonObj.isNull("opid") ? 0 : jsonObj.getInt("opid"));
                    bookItem.setSummary(jsonObj.isNull("opname") ? "" : jsonObj.getString("opname"));
                    bookItem.setTimestamp(jsonObj.isNull("time") ? 0 : jsonObj.getLong("time"));
                    bookItem.setStatus(jsonObj.isNull("targetid") ? 0 : jsonObj.getInt("targetid"));
                    bookItem.setType(jsonObj.isNull("id") ? 0 : jsonObj.getInt("id"));
                    bookItem.setLevel(jsonObj.isNull("status") ? 0 : jsonObj.getInt("status"));
                    messageList.add(bookItem);
                }
            }
            return true;

        } catch (JSONException e) {
            throw ApiException.wrapJsonException(e);
        }
    }

    @Override
    protected void onDone(Message msg) {
        super.onDone(msg);
        ResponseHolder holder = (ResponseHolder) msg.obj;
        try {
            JSONObject json = holder.getJsonObject();

            if (json.has("data")) {
                // The outer object is replaced by its "data" object, and both the counters and the
                // message array are read from this inner level.
                json = json.getJSONObject("data");
                // end becomes topicSize and main_status becomes total, each 0 when null.
                int topicSize = json.isNull("end") ? 0 : json.getInt("end");
                int total = json.isNull("main_status") ? 0 : json.getInt("main_status");

                List<Item2> messageList = new ArrayList<Item2>();
                // getString on an array returns its JSON text, so only an empty string value skips
                // parsing and leaves the list empty. A missing inner "data" throws, the catch
                // below runs, and the listener is not called.
                if (!(json.getString("data").equals("")))
                    parseMessages(json, messageList);

                // The third argument carries the end value and the fourth the main_status value;
                // the first is the request's userId.
                if (listener != null)
                    listener.onLoaded(userId, start, topicSize, total, messageList, hasMore);
            }
        } catch (Exception e) {
            // Any failure, including an ApiException from parseMessages, is only logged, and the
            // listener gets nothing.
            e.printStackTrace();
        }
        holder.clear();

    }

    @Override
    protected String getRequestUrl() throws ApiException {
        String url = AppUrls.ADVICE_REPLY_NEW_URL;
        // Builds a query such as userId 12, start 20, targetId 5, type 1 giving
        // "?&userid=12&start=20&targetid=5&type=1".
        url += "?";
        url += "&userid=" + userId;
        url += "&start=" + start;
        url += "&targetid=" + targetId;
        url += "&type=" + type;
        // Every parameter is in the URL, so this uses sendRequest with no form body.
        return super.sendRequest(url);
    }

    @Override
    protected String parseResponse(String data, Message msg) throws ApiException {
        return parseJsonResponse(data, msg);
    }

    @Override
    protected void hideLoading() {
        // onEmpty fires on every hideLoading call, with no check of whether any messages were
        // loaded.
        super.hideLoading();
        if (listener != null) {
            listener.onEmpty();
        }
    }

    @Override
    protected void onOk(Message msg) {
        super.onOk(msg);
        // There is no null check here, so the listener must be non-null by the time onOk runs.
        listener.onLoadingChanged(hasMore);
    }
}
