/*
 * Fetches data for one user id from AppUrls.EDITOR_RECOMMEND_URL, fills an EditorBook from the
 * response's data object and passes it to the listener as the user info. The raw response is
 * reported with status code 12 before parsing.
 */
package com.gv.djc.request;

import android.content.Context;
import android.os.Message;

import com.gv.app.ApiException;
import com.gv.djc.util.BaseRequest;
import com.gv.djc.model.ApiResponse.ResponseHolder;
import com.gv.djc.model.AppUrls;
import com.gv.djc.model.EditorBook;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoRequest extends BaseRequest
{
    UserInfoCallback listener;

    int userId;

    public UserInfoRequest(Context context, int userId, UserInfoCallback listener)
    {
        super(context);
        this.userId = userId;
        this.listener = listener;
    }

    @Override
    protected void onDone(Message message)
    {
        super.onDone(message);
        ResponseHolder holder = (ResponseHolder)message.obj;
        try
        {
            JSONObject d = holder.getJsonObject();
            reportStatus(12, d.toString());
            // Without a data object, or after a JSONException, onUserInfo is not called.
            if (d.has("data"))
            {
                JSONObject json = d.getJSONObject("data");
                EditorBook book = new EditorBook();
                book.fromJson(json);
                if (listener != null)
                {
                    listener.onUserInfo(book);
                }
            }

        } catch (JSONException e)
        {
            e.printStackTrace();
        }
        // Cleared on every path once parsing ends.
        holder.clear();
    }

    @Override
    protected String getRequestUrl() throws ApiException
    {
        String url = AppUrls.EDITOR_RECOMMEND_URL;
        url += "?userid=" + userId;
        url = sendRequest(url);
        return url;
    }

    @Override
    protected String parseResponse(String msg, Message message) throws ApiException
    {
        return super.parseJsonResponse(msg, message);
    }

    public interface UserInfoCallback
    {
        public void onUserInfo(EditorBook userInfo);
    }
}
