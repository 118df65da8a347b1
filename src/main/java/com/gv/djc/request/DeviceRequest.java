/*
 * Posts a device id for a user to AppUrls.USER_DEVICE_URL. onOk and onError are overridden empty,
 * and onDone only runs the base handling, so nothing reacts to the reply.
 */
package com.gv.djc.request;

import android.content.Context;
import android.os.Message;

import com.gv.app.ApiException;
import com.gv.djc.util.BaseRequest;
import com.gv.djc.model.AppUrls;

public class DeviceRequest extends BaseRequest {
    //update device id
    public DeviceRequest(Context context, int userId, String deviceId) {
        super(context);
        setUserId(userId);
        setPost(true);
        putParam("device", deviceId);
    }

    /**
     * These empty overrides stop the base class from reacting to the update's success or failure.
     */
    @Override
    protected void onOk(Message msg) {
        //do nothing
    }

    @Override
    protected void onError(Message msg) {
        //do nothing
    }

    @Override
    protected void onDone(Message msg) {
        super.onDone(msg);
    }

    @Override
    protected String getRequestUrl() throws ApiException {
        setUrl(AppUrls.USER_DEVICE_URL);
        return super.executeRequest();
    }
}
