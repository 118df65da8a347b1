/*
 * Looks up a user's invite code and invite count and passes both to the listener. The userId goes
 * into the userid query parameter, the base class parses the JSON response, and onDone reads the
 * data object. The second constructor forwards a showLoading flag to the base class.
 */
package com.gv.djc.request;

import android.content.Context;
import android.os.Message;

import com.gv.app.ApiException;
import com.gv.djc.util.BaseRequest;
import com.gv.djc.model.ApiResponse.ResponseHolder;
import com.gv.djc.model.AppUrls;

import org.json.JSONException;
import org.json.JSONObject;

public class InviteCodeRequest extends BaseRequest
{
    int userId;
    InviteCodeCallback listener;

    public InviteCodeRequest(Context context, int userId, InviteCodeCallback listener)
    {
        super(context);
        init(userId, listener);
    }

    public InviteCodeRequest(Context context, int userId, InviteCodeCallback listener, boolean showLoading)
    {
        super(context, showLoading);
        init(userId, listener);
    }

    /**
     * Shared by both constructors, so the fields are set the same way after either base
     * constructor has run.
     */
    protected void init(int userId, InviteCodeCallback listener)
    {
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
            JSONObject res = holder.getJsonObject();
            // Without a data object, or after a JSONException, onResult is not called, so this
            // class gives callers no failure signal.
            if (res.has("data"))
            {
                JSONObject resJson = res.getJSONObject("data");
                // Absent or null fields default to an empty code and a count of 0.
                String inviteCode = resJson.isNull("invite_code") ? "" : resJson.getString("invite_code");
                int num = resJson.isNull("invite_num") ? 0 : resJson.getInt("invite_num");
                if(listener != null)
                    listener.onResult(inviteCode, num);
            }
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
        // Released on every path, including after a parse error.
        holder.clear();
    }

    @Override
    protected String getRequestUrl() throws ApiException
    {
        String url = AppUrls.INVITE_CODE_URL;
        url += "?userid=" + userId;
        url = sendRequest(url);
        return url;
    }

    @Override
    protected String parseResponse(String msg, Message message) throws ApiException
    {
        return super.parseJsonResponse(msg, message);
    }

    public interface InviteCodeCallback
    {
        public void onResult(String inviteCode, int inviteNum);
    }
}
