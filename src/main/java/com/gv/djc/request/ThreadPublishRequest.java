/*
 * Publishes either a top-level comment under bid or a reply under cid and mid. The endpoint is
 * chosen from mode and from whether cid is positive. getRequestUrl runs content through getValue
 * and overwrites the field, so onDone later uses the processed text. onDone builds a TaskInfo from
 * response fields plus the request's own userId, content and mid, shows a toast, and calls
 * onSuccess with the city and reply_count. A parse failure calls onFailure instead, and onOk and
 * onError also call onFailure.
 */
package com.gv.djc.request;

import android.content.Context;
import android.os.Message;

import com.gv.app.ApiException;
import com.gv.app.R;
import com.gv.djc.model.ApiConfig;
import com.gv.djc.model.ApiResponse.ResponseHolder;
import com.gv.djc.model.AppUrls;
import com.gv.djc.model.TaskInfo;
import com.gv.djc.util.AppUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ThreadPublishRequest extends StorageRequest {
    public static final int PAGE_SIZE = 50;
    public static final int RETRY_LIMIT = 5;

    /**
     * postCount carries the response's reply_count, or 0 when it is missing.
     */
    public interface ThreadPublishListener {
        public void onSuccess(TaskInfo taskInfo, String city, int postCount);

        public void onFailure();
    }

    // 0 and 2 select the plaza endpoints, any other value the ApiConfig ones
    private int mode = 0;
    private int userId;
    private int bid;
    private String content;
    private String city;
    private ThreadPublishListener listener;
    private int mid;
    private int cid;

    public ThreadPublishRequest(Context context, int userId, int bid, String content, String city, int cid, int mid, ThreadPublishListener listener) {
        super(context);
        this.userId = userId;
        this.bid = bid;
        // Both strings are copied, so a null content or city throws NullPointerException.
        this.content = new String(content);
        this.city = new String(city);
        this.listener = listener;
        this.mid = mid;
        this.cid = cid;
    }

    /**
     * Must be called before sending, because getRequestUrl reads mode when it builds the request.
     */
    public void setMode(int mode) {
        this.mode = mode;
    }

    @Override
    protected void onDone(Message msg) {
        super.onDone(msg);
        ResponseHolder holder = (ResponseHolder) msg.obj;
        // Stays null when there is no "data" key; that path still shows the toast and calls
        // onSuccess with null.
        TaskInfo thread = null;
        int replyCount = 0;
        try {
            JSONObject json = holder.getJsonObject();
            if (json.has("data")) {
                JSONObject data = json.getJSONObject("data");
                thread = new TaskInfo();
                thread.setId(data.isNull("id") ? 0 : data.getInt("id"));
                thread.setAvatarUrl(data.isNull("head") ? "" : data.getString("head"));
                // Content, user id and mid come from this request, not from the response; the
                // field holds the getValue result by this point.
                thread.setContent(this.content);
                thread.setUserName(data.isNull("username") ? "" : data.getString("username"));
                thread.setUserId(this.userId);
                thread.setCreatedAt(data.isNull("time") ? 0 : data.getLong("time"));
                thread.setVip(data.isNull("vip") ? 0 : data.getInt("vip"));
                // Kept outside TaskInfo and passed separately to onSuccess.
                replyCount = data.isNull("reply_count") ? 0 : data.getInt("reply_count");
                thread.setTargetUserId(data.isNull("target_userid") ? 0 : data.getInt("target_userid"));
                thread.setFloorId(data.isNull("floor_id") ? 0 : data.getInt("floor_id"));
                thread.setTargetUserName(data.isNull("target_username") ? "" : data.getString("target_username"));
                thread.setMainCommentId(mid);
            }
        } catch (Exception e) {
            // On any exception the holder is cleared, onFailure runs, and the method returns, so
            // no toast and no onSuccess.
            e.printStackTrace();
            holder.clear();
            if (listener != null) {
                listener.onFailure();
            }
            return;
        }
        holder.clear();
        // Reached only when parsing threw nothing.
        AppUtils.showToast(getContext(), R.string.publish_success);
        if (listener != null) {
            listener.onSuccess(thread, city, replyCount);
        }
    }

    @Override
    protected String getRequestUrl() throws ApiException {
        // Initial choice: mode 0 gives WRITE_COMMENT_URL and any other mode
        // ApiConfig.URL_WRITE_COMMENT. It is replaced below when cid is positive.
        String url = (mode == 0) ? AppUrls.WRITE_COMMENT_URL : ApiConfig.URL_WRITE_COMMENT;
        try {
            Map<String, Object> params = new HashMap<String, Object>();
            // The field itself is overwritten, so each call to getRequestUrl applies getValue to
            // the result of the previous one.
            content = this.getValue(content);
            String content = this.content;

            if (mode == 0) {
                // The device id is sent only in mode 0, while ui and ui_id are always 0.
                params.put("device", AppUtils.getDeviceId(context));
                params.put("ui", 0);
                params.put("ui_id", 0);
            } else {
                params.put("ui", 0);
                params.put("ui_id", 0);
            }
            params.put("userid", userId);
            params.put("content", content);
            params.put("city", city);
            // A positive cid makes this a reply: cid and mid are sent and bid is left out. For
            // example, mode 2 with cid 8 uses PLAZA_WRITE_REPLY_URL, mode 1 with cid 8 uses
            // ApiConfig.URL_WRITE_REPLY, and cid 0 in any mode sends bid instead.
            if (cid > 0) {
                params.put("cid", cid);
                params.put("mid", mid);
                url = (mode == 0 ? AppUrls.WRITE_REPLY_URL : mode == 2 ? AppUrls.PLAZA_WRITE_REPLY_URL : ApiConfig.URL_WRITE_REPLY);
            } else {
                params.put("bid", bid);
            }

            return sendMultipart(url, params, null);
        } catch (Exception e) {
            // Non-API exceptions are wrapped, so callers only see ApiException.
            if (e instanceof ApiException) {
                throw (ApiException) e;
            } else {
                throw ApiException.wrapException(e);
            }
        }
    }

    @Override
    protected String parseResponse(String data, Message msg) throws ApiException {
        return parseJsonResponse(data, msg);
    }

    @Override
    protected void onOk(Message msg) {
        super.onOk(msg);
        if (listener != null) {
            listener.onFailure();
        }
    }

    @Override
    protected void onError(Message msg) {
        super.onError(msg);
        if (listener != null) {
            listener.onFailure();
        }
    }
}
