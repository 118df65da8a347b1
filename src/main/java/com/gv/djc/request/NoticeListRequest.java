/*
 * Fetches a list from AppUrls.HOT_GALLERY_URL with type 0, builds one Book2 per array element
 * through fromJson, and returns the list to the listener. Errors go to onFailure after the base
 * onError. onDone does not call super.onDone, unlike the other requests in this package, so any
 * base handling of that hook is skipped.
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

public class NoticeListRequest extends BaseRequest
{
    private NoticeListCallback listener;

    public NoticeListRequest(Context context, NoticeListCallback listener)
    {
        super(context);
        this.listener = listener;

    }

    @Override
    protected void onError(Message message)
    {
        super.onError(message);
        if (listener != null)
            listener.onFailure();
    }

    @Override
    protected void onDone(Message message)
    {
        ResponseHolder holder = (ResponseHolder)message.obj;
        try
        {
            JSONObject res = holder.getJsonObject();
            // An absent data array leads to no callback, neither onResult nor onFailure; a
            // JSONException likewise only prints the stack trace.
            if (res.has("data"))
            {
                List<Book2> list = new ArrayList<Book2>();
                JSONArray resJson = res.getJSONArray("data");
                int count = resJson.length();
                for (int i = 0; i < count; i++)
                {
                    JSONObject obj = resJson.getJSONObject(i);
                    Book2 info = new Book2();
                    info.fromJson(obj);
                    list.add(info);
                }
                // onResult can receive an empty list when the data array has no elements.
                if (listener != null)
                    listener.onResult(list);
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
        String url = AppUrls.HOT_GALLERY_URL;
        // The type is fixed at 0 for this request, giving ?type=0.
        url += "?type=" + "0";
        url = sendRequest(url);
        return url;
    }

    @Override
    protected String parseResponse(String msg, Message message) throws ApiException
    {
        return parseJsonResponse(msg, message);
    }

    public interface NoticeListCallback
    {
        public void onResult(List<Book2> noticeList);

        public void onFailure();
    }
}
