/*
 * Looks up location data for the caller's IP from AppUrls.IP_LOOKUP_URL and reports country,
 * province, city and ISP. Unlike the other requests, it parses the body itself. parseResponse
 * stores a JSONObject in message.obj with what set to 1, or null with what set to -1 when the text
 * is not JSON, and onDone branches on that flag. A non-JSON body ends in onFailure through
 * onError.
 */
package com.gv.djc.request;

import android.content.Context;
import android.os.Message;

import com.gv.app.ApiException;
import com.gv.djc.util.BaseRequest;
import com.gv.djc.model.AppUrls;

import org.json.JSONException;
import org.json.JSONObject;

public class IpLocationRequest extends BaseRequest
{
    private IpLocationCallback listener;

    public IpLocationRequest(Context context, IpLocationCallback listener)
    {
        super(context);
        this.listener = listener;
    }

    /**
     * Overridden with an empty body, so the base onOk behaviour does not run.
     */
    @Override
    protected void onOk(Message message)
    {
    }

    @Override
    protected void onError(Message message)
    {
        if (listener != null)
            listener.onFailure();
    }

    @Override
    protected void onDone(Message message)
    {
        super.onDone(message);
        try
        {
            // parseResponse sets what to 1 only after a successful JSON parse; any other value
            // goes to onError, which reports onFailure.
            if (message.what == 1)
            {
                JSONObject res = (JSONObject)message.obj;
                String country = res.isNull("country") ? "" : res.getString("country");
                // The province key is passed on as region.
                String region = res.isNull("province") ? "" : res.getString("province");
                String city = res.isNull("city") ? "" : res.getString("city");
                String isp = res.isNull("isp") ? "" : res.getString("isp");
                if (listener != null)
                    listener.onLocation(country, region, city, isp);
            } else
            {
                onError(message);
            }
        } catch (JSONException e)
        {
            // A JSONException skips both onLocation and onFailure.
            e.printStackTrace();
        }

    }

    @Override
    protected String getRequestUrl() throws ApiException
    {
        String url = AppUrls.IP_LOOKUP_URL;
        url = sendRequest(url);
        return url;
    }

    @Override
    protected String parseResponse(String msg, Message message) throws ApiException
    {
        try
        {
            JSONObject res = new JSONObject(msg);
            message.obj = res;
            message.what = 1;
        } catch (JSONException e)
        {
            message.obj = null;
            message.what = -1;
        }
        // The raw text is returned unchanged; the parsed result travels only in message.obj and
        // message.what.
        return msg;
    }

    public interface IpLocationCallback
    {
        public void onLocation(String country, String region, String city, String isp);

        public void onFailure();
    }
}
