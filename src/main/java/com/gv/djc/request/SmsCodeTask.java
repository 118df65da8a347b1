/*
 * Asks the server to send an SMS code to a mobile number and area for one of three purposes, and
 * tells the listener when the request returns. getRequestUrl posts mobile, area and type as
 * multipart fields with no files. onOk and onError both raise onStart, and onDone raises onResult
 * with the constructor's own values.
 */
package com.gv.djc.request;

import android.content.Context;
import android.os.Message;

import com.gv.app.ApiException;
import com.gv.djc.model.ApiResponse;
import com.gv.djc.model.AppUrls;
import com.gv.djc.util.BaseRequest;

import java.util.HashMap;
import java.util.Map;

public class SmsCodeTask extends BaseRequest {
    public interface SmsCodeListener {

        void onStart();

        void onResult(String mobile, String area, int type);
    }

    /**
     * These statics are not final. TYPE_REGIST and TYPE_BIND copy the values 1 and 2 when the
     * class loads and do not follow later changes to TYPE_ONE or TYPE_TWO.
     */
    public static int TYPE_ONE = 1;
    public static int TYPE_TWO = 2;
    public static int TYPE_THREE = 3;
    public static int TYPE_REGIST = TYPE_ONE;
    public static int TYPE_BIND = TYPE_TWO;

    protected String mobile;
    protected String area;
    protected int type;
    protected SmsCodeListener smsListener;

    public SmsCodeTask(Context context, String mobile, String area, int type, SmsCodeListener smsListener) {
        super(context, true);
        this.mobile = mobile;
        this.area = area;
        this.type = type;
        this.smsListener = smsListener;
    }

    @Override
    protected void onOk(Message msg) {
        super.onOk(msg);
        if (smsListener != null) {
            smsListener.onStart();
        }
    }

    @Override
    protected void onError(Message msg) {
        super.onError(msg);
        if (smsListener != null) {
            smsListener.onStart();
        }
    }

    @Override
    protected void hideLoading() {
        super.hideLoading();
    }

    @Override
    protected void onDone(Message msg) {
        super.onDone(msg);

        ApiResponse.ResponseHolder responseHolder = (ApiResponse.ResponseHolder) msg.obj;
        // onResult echoes the stored mobile, area and type and never reads the reply, so it does
        // not show whether the server accepted the number.
        if (smsListener != null) {
            smsListener.onResult(mobile, area, type);
        }
        // The holder is cleared after the listener returns, on every pass through onDone.
        responseHolder.clear();

    }

    @Override
    protected String getRequestUrl() throws ApiException {
        String url = AppUrls.PHONE_MSG_URL;
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("mobile", mobile);
        params.put("area", area);
        params.put("type", type);
        return sendMultipart(url, params, null);
    }

    @Override
    protected String parseResponse(String responseBody, Message msg) throws ApiException {
        return super.parseJsonResponse(responseBody, msg);
    }
}
