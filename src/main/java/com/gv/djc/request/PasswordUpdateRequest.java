/*
 * Sends a user id, a type and a value derived from the password by FileNameGenerator.generator as
 * a multipart request. The raw password never goes into the request; it is only handed back to the
 * listener. onDone calls onSuccess without looking at the response body, and every hideLoading
 * call triggers onFailure.
 */
package com.gv.djc.request;

import android.content.Context;
import android.os.Message;

import com.gv.app.ApiException;
import com.gv.djc.model.ApiResponse.ResponseHolder;
import com.gv.djc.model.AppUrls;
import com.gv.djc.util.BaseRequest;

import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.core.FileNameGenerator;

public class PasswordUpdateRequest extends BaseRequest {

    public interface PasswordUpdateListener {
        /**
         * onSuccess receives the plain password given to the constructor, not the value that was
         * sent.
         */
        public void onSuccess(int userId, String password, int type);
        public void onFailure();
    }

    int userId;
    String password;
    int type;
    PasswordUpdateListener listener;

    public PasswordUpdateRequest(Context context, int userId, String password, int type, PasswordUpdateListener listener) {
        super(context, true);
        this.userId = userId;
        this.password = password;
        this.type = type;
        this.listener = listener;
    }

    @Override
    protected void hideLoading() {
        super.hideLoading();
        if (listener != null) {
            listener.onFailure();
        }
    }

    @Override
    protected void onDone(Message msg) {
        super.onDone(msg);
        ResponseHolder holder = (ResponseHolder)msg.obj;
        // The response content is not inspected; reaching onDone is enough for onSuccess.
        if (listener != null) {
            listener.onSuccess(userId, password, type);
        }
        // The holder is released after the listener runs, unlike requests that clear it first.
        holder.clear();
    }

    @Override
    protected String getRequestUrl() throws ApiException {
        String url = AppUrls.VERIFY_PWD_URL;
        // Only this generated value is sent under "pwd".
        String hash = FileNameGenerator.generator(password);
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("userid", userId);
        params.put("pwd", hash);
        params.put("type", type);
        return sendMultipart(url, params, null);
    }

    @Override
    protected String parseResponse(String data, Message msg) throws ApiException {
        return super.parseJsonResponse(data, msg);
    }
}
