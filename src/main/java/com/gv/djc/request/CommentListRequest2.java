/*
 * Fetches one page of a user's comment replies and hands the parsed page to a CommentListCallback.
 * getRequestUrl picks one of two base URLs by mode and appends fixed ui parameters plus start and
 * userId, and parseResponse delegates to the base JSON parser. onDone unpacks the outer data
 * object, builds one TaskInfo per array entry with a positive id, and reports start, end, the list
 * and the total count. onOk, onError and hideLoading each call the base behaviour and then forward
 * to onStart, onError and onFinish. setMode only takes effect if it is called before the URL is
 * built.
 */
package com.gv.djc.request;

import android.content.Context;
import android.os.Message;

import com.gv.app.ApiException;
import com.gv.djc.util.BaseRequest;
import com.gv.djc.util.StringUtils;
import com.gv.djc.model.ApiConfig;
import com.gv.djc.model.ApiResponse.ResponseHolder;
import com.gv.djc.model.AppUrls;
import com.gv.djc.model.TaskInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads one page of comment replies for a user and copies each entry into TaskInfo. Each JSON key
 * goes into the TaskInfo setter named after it, and the keys of reply_data into the reply* setters.
 */
public class CommentListRequest2 extends BaseRequest
{
    private int userId;
    /**
     * Paging offset sent as the start parameter and echoed back to onCommentsLoaded, so the caller
     * can match the result to the page it asked for.
     */
    private int start;
    private CommentListCallback listener;
    /**
     * 0 selects AppUrls.COMMENT_REPLY_USER_URL; any other value selects
     * ApiConfig.URL_COMMENT_REPLY_USER.
     */
    private int mode = 0;

    public int getMode() {
      return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public CommentListRequest2(Context context, int start, int userId,
            CommentListCallback listener)
    {
        super(context);
        this.start = start;
        this.listener = listener;
        this.userId = userId;
    }

    @Override
    protected void onDone(Message message)
    {
        super.onDone(message);
        // message.obj must be a ResponseHolder here; anything else throws ClassCastException,
        // which the JSONException handler below does not catch.
        ResponseHolder holder = (ResponseHolder)message.obj;
        try
        {
            JSONObject d = holder.getJsonObject();
            // Without an outer data object the listener is not called at all, so the caller gets
            // no onCommentsLoaded for this page.
            if(d.has("data"))
            {
            JSONObject resJson = d.getJSONObject("data");
            // An absent or null end or comment_num falls back to 0; the entries themselves sit in
            // a second data array nested inside this data object.
            int end = resJson.isNull("end") ? 0 : resJson.getInt("end");
            int totalCount = resJson.isNull("comment_num") ? 0 : resJson.getInt("comment_num");
            List<TaskInfo> list = new ArrayList<TaskInfo>();
        // If the nested array is missing, an empty list is still delivered together with end and
        // totalCount.
        if(resJson.has("data"))
        {
            JSONArray jsonList = resJson.getJSONArray("data");
            int count = jsonList.length();
            for (int i = 0; i < count; i++)
            {
                JSONObject obj = jsonList.getJSONObject(i);
                TaskInfo item = new TaskInfo();
                int id = obj.isNull("id") ? 0 : obj.getInt("id");
                // Entries whose id is absent, null, zero or negative are skipped, so the list can
                // be shorter than the array: for ids 5, 0 and 7 the list holds two items.
                if (id >= 1)
                {

                    item.setId(id);
                    item.setUserId(obj.isNull("userid") ? 0 : obj.getInt("userid"));
                    item.setFloorId(obj.isNull("floor_id") ? 0 : obj.getInt("floor_id"));
                    item.setUserType(obj.isNull("user_type") ? 0 : obj.getInt("user_type"));
                    item.setUserName(obj.isNull("username") ? "" : obj.getString("username"));
                    item.setCreatedAt(obj.isNull("creat_at") ? 0L : obj.getLong("creat_at"));
                    // content is URL-decoded through StringUtils.urlDecode; the other string
                    // fields are stored as received.
                    item.setContent(StringUtils.urlDecode(obj.isNull("content") ? "" : obj.getString("content")));
                    item.setReplyCount(obj.isNull("reply_count") ? 0 : obj.getInt("reply_count"));
                    item.setAvatarUrl(obj.isNull("head") ? "" : obj.getString("head"));
                    item.setVip(obj.isNull("vip") ? 0 : obj.getInt("vip"));
                    item.setBookId(obj.isNull("bookid") ? 0 : obj.getInt("bookid"));
                    item.setMessageId(obj.isNull("mes_id") ? 0 : obj.getInt("mes_id"));
                    item.setReplyDeleted(obj.isNull("is_reply_del") ? 0 : obj.getInt("is_reply_del"));
                    item.setReplyToId(obj.isNull("reply") ? 0 : obj.getInt("reply"));
                    // The test is inverted here but the rule is the same: an absent or null title
                    // gives an empty string.
                    item.setTitle(!obj.isNull("title") ? obj.getString("title") : "");
                    item.setReadState(obj.isNull("read_state") ? 0 : obj.getInt("read_state"));

                    // 解析回复

                    JSONObject replyObj = obj.isNull("reply_data") ? null : obj.getJSONObject("reply_data");
                    if (replyObj != null)
                    {
                        item.setReplyId(replyObj.isNull("id") ? 0 : replyObj.getInt("id"));
                        item.setReplyUserId(replyObj.isNull("userid") ? 0 : replyObj.getInt("userid"));
                        item.setReplyFloorId(replyObj.isNull("floor_id") ? 0 : replyObj.getInt("floor_id"));
                        item.setReplyUserType(replyObj.isNull("user_type") ? 0 : replyObj.getInt("user_type"));
                        item.setReplyUserName(replyObj.isNull("username") ? "" : replyObj.getString("username"));

                        item.setReplyCreatedAt(replyObj.isNull("creat_at") ? 0L : replyObj.getLong("creat_at"));
                        item.setReplyContent(StringUtils.urlDecode(replyObj.isNull("content") ? "" : replyObj.getString("content")));
                        item.setReplyReplyCount(replyObj.isNull("reply_count") ? 0 : replyObj.getInt("reply_count"));
                        item.setReplyAvatarUrl(replyObj.isNull("head") ? "" : replyObj.getString("head"));

                        item.setReplyVip(replyObj.isNull("vip") ? 0 : replyObj.getInt("vip"));
                        item.setReplyBookId(replyObj.isNull("bookid") ? 0 : replyObj.getInt("bookid"));
                    }
                    list.add(item);
                }
            }
        }
        // Reached only when the outer data object exists and no JSONException was thrown.
        if(listener != null) {
            listener.onCommentsLoaded(start, end, list, totalCount);
        }
            }
        } catch (JSONException e)
        {
            // After a parse error this method calls neither onCommentsLoaded nor onError.
            e.printStackTrace();
        }
        // Runs after both the success path and the JSONException path.
        holder.clear();
    }

    @Override
    protected String getRequestUrl() throws ApiException
    {
        // Every parameter is appended with &, so the chosen base URL is expected to carry its own
        // query string; with start 20 and userId 5 the tail is &ui=0&ui_id=0&start=20&userid=5.
        String url = mode == 0 ? AppUrls.COMMENT_REPLY_USER_URL : ApiConfig.URL_COMMENT_REPLY_USER;
        url += "&ui=0";
        url += "&ui_id=0";
        url += "&start=" + start;
        url += "&userid=" + userId;
        url = sendRequest(url);
        return url;
    }

    @Override
    protected String parseResponse(String msg, Message message) throws ApiException
    {
        return parseJsonResponse(msg, message);
    }

    @Override
    protected void hideLoading()
    {
        super.hideLoading();
        if (listener != null)
            listener.onFinish();
    }

    @Override
    protected void onOk(Message message)
    {
        super.onOk(message);
        if (listener != null)
            listener.onStart();
    }

    @Override
    protected void onError(Message message)
    {
        super.onError(message);
        if (listener != null)
            listener.onError();
    }

    /**
     * Each of the four methods is called only when a non-null listener was passed to the
     * constructor.
     */
    public interface CommentListCallback
    {
        public void onCommentsLoaded(int start, int end, List<TaskInfo> list, int totalCount);

        public void onFinish();

        public void onStart();

        public void onError();
    }
}
