/*
 * Asks the host server which API and upload hosts to use for a given type and stores any non-empty
 * values in AppUrls. onDone updates AppUrls through setApiHost and setAvatarHost, then reports the
 * current AppUrls.API_HOST to the listener whether or not anything changed. onOk and onError both
 * report only the type through onResult, and hideLoading adds onFinish.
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

public class HostConfigRequest extends BaseRequest
{
    /**
     * Sent as the type query parameter and echoed back in every callback.
     */
    protected int type;

    protected HostConfigCallback listener;

    public HostConfigRequest(Context context, int type, HostConfigCallback listener)
    {
        super(context);
        this.type = type;
        this.listener = listener;
    }

    /**
     * onOk and onError both skip the base implementation and forward the same onResult(type), so
     * the listener cannot tell them apart from this call alone.
     */
    @Override
    protected void onOk(Message message)
    {
        if(listener != null)
            listener.onResult(this.type);
    }

    @Override
    protected void onError(Message message)
    {
        if(listener != null)
            listener.onResult(this.type);
    }

    @Override
    protected void onDone(Message message)
    {
        super.onDone(message);
        ResponseHolder holder = (ResponseHolder)message.obj;
        try
        {
            JSONObject res = holder.getJsonObject();
            if (res.has("data"))
            {
                JSONObject resJson = res.getJSONObject("data");
                String host = resJson.has("host") ? resJson.getString("host") : "";
                // An absent or empty host keeps the API host that was already set.
                if(host != null && !host.isEmpty())
                    AppUrls.setApiHost(new String(host));

                String uploadHost = resJson.has("upload_host") ? resJson.getString("upload_host") : "";
                // An absent or empty upload_host likewise leaves the avatar host unchanged.
                if(uploadHost != null && !uploadHost.isEmpty())
                    AppUrls.setAvatarHost(uploadHost);
            }
        } catch (JSONException e)
        {
            e.printStackTrace();
        }

        // Runs after a JSONException as well, reporting whatever AppUrls.API_HOST holds at that
        // point.
        if(listener != null)
            listener.onHostLoaded(AppUrls.API_HOST, this.type);

        holder.clear();
    }

    @Override
    protected String getRequestUrl() throws ApiException
    {
        String url = AppUrls.HOST_SERVER_URL;
        // With type 2 the URL ends in ?type=2.
        url += "?type=" + this.type;
        url = sendRequest(url);
        return url;
    }

    @Override
    protected String parseResponse(String msg, Message message) throws ApiException
    {
        return super.parseJsonResponse(msg, message);
    }

    @Override
    protected void hideLoading()
    {
        super.hideLoading();
        if (listener != null)
        {
            listener.onFinish();
        }
    }

    public interface HostConfigCallback
    {
        public void onFinish();

        public void onResult(int type);

        public void onHostLoaded(String host, int type);
    }
}
