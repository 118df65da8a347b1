/*
 * Request task that posts a mobile number, a transformed password, a user id, an invite code and
 * an area code to FORGET_PWD_PHONE_URL, and reports back through RegisterCallback. onDone calls
 * onSent with the mobile, userId7 and the password exactly as it was given, then clears the
 * holder. The request fields are set once in the constructor and read again when getRequestUrl
 * builds the multipart parameters.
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

import net.tsz.afinal.core.FileNameGenerator;

public class RegisterTask extends BaseRequest {

    protected String   	mobile;
    protected String 	password;
    protected int 		userId7;
    protected String	inviteCode;
    protected String	areaCode;
    protected RegisterCallback callback;

    public interface RegisterCallback {
        void onError(String mobile);
        void onSent(String mobile, int userId, String password);
    }

    public RegisterTask(Context context, String mobile, String password, int userId, String inviteCode, RegisterCallback listener) {
        super(context, true);

        this.mobile 		= mobile;
        this.password 		= password;
        this.userId7 		= userId;
        this.inviteCode		= inviteCode;
        // The area code is fixed here; no constructor argument can change it.
        this.areaCode		= "86";
        this.callback 		= listener;
    }

    @Override
    protected void hideLoading() {
        super.hideLoading();
    }

    @Override
    protected void onOk(Message msg) {
        super.onOk(msg);

        if (callback != null) {
            callback.onError(mobile);
        }
    }

    @Override
    protected void onDone(Message msg) {
        super.onDone(msg);
        ApiResponse.ResponseHolder holder = (ApiResponse.ResponseHolder) msg.obj;

        if (callback != null) {
            callback.onSent(mobile, userId7, password);
        }

        holder.clear();
    }

    @Override
    protected String getRequestUrl() throws ApiException {

        String url = AppUrls.FORGET_PWD_PHONE_URL;

        // Only the output of FileNameGenerator.generator is sent. The plain password stays in the
        // field, and onSent receives that plain value.
        String pwdCipher = FileNameGenerator.generator(password);

        Map<String, Object> params  	= new HashMap<String, Object>();
        Map<String, java.io.File> files		= null;

        params.put("mobile", mobile);
        params.put("password", pwdCipher);
        params.put("userid", userId7);
        params.put("p_code", inviteCode);
        params.put("p_area", areaCode);

        return sendMultipart(url, params, files);
    }

    @Override
    protected String parseResponse(String text, Message msg) throws ApiException {

        return super.parseJsonResponse(text, msg);
    }
}
