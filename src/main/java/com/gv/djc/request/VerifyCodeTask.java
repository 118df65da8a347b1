/*
 * Request task that posts a user id, a code and device info to COMMIT_INVITE_CODE_URL. In onDone
 * it reports the code through VerifyCodeCallback. The device string is captured once, at
 * construction, from AppUtils.getDeviceInfo.
 */
package com.gv.djc.request;

import android.content.Context;
import android.os.Message;

import com.gv.app.ApiException;
import com.gv.djc.model.ApiResponse;
import com.gv.djc.model.AppUrls;
import com.gv.djc.util.AppUtils;
import com.gv.djc.util.BaseRequest;

import java.util.HashMap;
import java.util.Map;

public class VerifyCodeTask extends BaseRequest {

    int    	 				userId4;
    String 					code;
    String					device;
    VerifyCodeCallback 		callback;

    public interface VerifyCodeCallback {
        void onVerified(String code);
    }

    public VerifyCodeTask(Context context, int userId4, String code, VerifyCodeCallback callback) {
        super(context, true);

        this.userId4 	= userId4;
        // The code is trimmed before it is stored, so both the request and onVerified see it
        // without surrounding spaces; a null code throws here.
        this.code 		= code.trim();
        this.device		= AppUtils.getDeviceInfo(context);
        this.callback 	= callback;
    }

    @Override
    protected void onDone(Message msg) {
        super.onDone(msg);
        ApiResponse.ResponseHolder holder = (ApiResponse.ResponseHolder) msg.obj;

        // onVerified does not look at the response content; reaching onDone is enough to trigger
        // it.
        if (callback != null) {
            callback.onVerified(code);
        }
        holder.clear();
    }

    @Override
    protected String getRequestUrl() throws ApiException {

        String url = AppUrls.COMMIT_INVITE_CODE_URL;

        Map<String, Object> params  	= new HashMap<String, Object>();
        Map<String, java.io.File> files		= null;

        params.put("userid", userId4);
        params.put("code", code);
        params.put("device", device);

        return sendMultipart(url, params, files);
    }

    @Override
    protected String parseResponse(String text, Message msg) throws ApiException {

        return super.parseJsonResponse(text, msg);
    }
}
