/*
 * Loads a page of Book2 entries for a user from beginId, optionally asking for all entries, and
 * trims the page to at most maxCount items. The URL carries userid, beginId and isall. onDone
 * fills each Book2 through Book2.fillBook and reports userId, beginId, the server's end and the
 * list. hideLoading adds onFinish for the caller.
 */
package com.gv.djc.request;

import android.content.Context;
import android.os.Message;

import com.gv.app.ApiException;
import com.gv.djc.util.BaseRequest;
import com.gv.djc.model.ApiResponse.ResponseHolder;
import com.gv.djc.model.AppUrls;
import com.gv.djc.model.Book2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReplyListRequest extends BaseRequest
{
    protected int userId;

    protected int beginId;

    /**
     * 1 when the constructor's isAll is true, otherwise 0; sent as isall.
     */
    private int all;

    /**
     * A cap applied only on the client: it is not sent to the server.
     */
    private int maxCount;

    private ReplyListCallback listener;

    public ReplyListRequest(Context context, int userId, int beginId,  int count, boolean isAll, ReplyListCallback listener)
    {
        super(context);
        this.userId = userId;
        this.listener = listener;
        this.beginId = beginId;
        this.maxCount = count;
        this.all = isAll ? 1 : 0;
    }

    @Override
    protected void onDone(Message message)
    {
        super.onDone(message);
        ResponseHolder holder = (ResponseHolder)message.obj;
        try
        {
            JSONObject res = holder.getJsonObject();
            // end is read before the data check and defaults to 0 when absent or null.
            int end = res.isNull("end") ? 0 : res.getInt("end");
            if (res.has("data"))
            {
                JSONArray resJson = res.getJSONArray("data");
                List<Book2> list = new ArrayList<Book2>();
                int count = resJson.length();
                // Stops at whichever limit comes first: with 25 entries and maxCount 10 the list
                // holds the first 10, and a maxCount of 0 or less gives an empty list.
                for (int i = 0; i < count && i < maxCount; i++)
                {
                    JSONObject obj = resJson.getJSONObject(i);
                    Book2 book = new Book2();
                    Book2.fillBook(book, obj);
                    list.add(book);
                }
                // Without a data array, or after a JSONException, onReplies is not called, though
                // onFinish still comes through hideLoading.
                if(listener != null)
                    listener.onReplies(this.userId, this.beginId, end, list);
            }
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
        holder.clear();
    }

    @Override
    protected String getRequestUrl() throws ApiException
    {
        String url = AppUrls.MAIN_UPDATE_URL;
        url += "?userid=" + userId;
        url += "&beginId=" + beginId;
        // For userId 3, beginId 0 and isAll true the query is ?userid=3&beginId=0&isall=1.
        url += "&isall=" + all;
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

    public interface ReplyListCallback
    {
        public void onReplies(int user, int beginId, int next, List<Book2> books);

        /**
         * 加载完毕
         */
        public void onFinish();
    }
}
