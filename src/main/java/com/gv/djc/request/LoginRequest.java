/*
 * Logs a user in by sending a multipart form to AppUrls.REGIST_URL and reports the outcome through
 * a LoginCallback. The form holds the account, a transformed password, and optional verify-code
 * and area fields. Both constructors capture the inputs and the app device id. getRequestUrl
 * builds the form, parseResponse uses the base JSON parser, and onDone reads "username" and
 * "get_score" from the reply. onDone calls onSuccess and then starts StartApp.launchLoginTask with
 * the name and password. onOk and onError both call the callback's onError, and hideLoading calls
 * onCancel.
 */
package com.gv.djc.request;

import android.app.Activity;
import android.os.Message;

import com.gv.app.ApiException;
import com.gv.app.StartApp;
import com.gv.djc.util.BaseRequest;
import com.gv.djc.model.ApiResponse.ResponseHolder;
import com.gv.djc.model.AppUrls;
import com.gv.djc.model.ScoreRecord;

import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.core.FileNameGenerator;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginRequest extends BaseRequest {
    private String account;
    private String password;
    private String code;
    private String deviceId;
    private String areaCode;
    private String areaPrefix;
    private LoginCallback callback;

    /**
     * Only the area constructor sets this flag; it decides whether p_area and p_code are sent and
     * is also passed to onSuccess.
     */
    private boolean hasArea = false;

    /**
     * These non-final public statics are used as form keys in getRequestUrl.
     */
    public static String PARAM_PASSWORD = "password";
    public static String PARAM_ACCOUNT = "account";

    public LoginRequest(Activity main, String account, String password, String code, LoginCallback callback) {
        super(main);
        this.account = account;
        this.password = password;
        this.code = code;
        // The device id is copied into a new String; it is sent only together with a verify code.
        this.deviceId = new String(getAppContext().getAppDeviceId());
        this.callback = callback;
    }

    public LoginRequest(Activity main, String account, String password, String areaCode, String code, LoginCallback callback) {
        super(main);
        this.account = account;
        this.password = password;
        this.areaCode = areaCode;
        // The area prefix is always "86" whatever the caller passes; only areaCode comes from an
        // argument.
        this.areaPrefix = "86";
        this.code = code;
        this.deviceId = new String(getAppContext().getAppDeviceId());
        this.callback = callback;
        this.hasArea = true;
    }

    @Override
    protected void onDone(Message msg) {
        super.onDone(msg);

        ResponseHolder h = (ResponseHolder) msg.obj;
        String un = null;
        String pw = password;
        ScoreRecord sc = null;

        JSONObject obj = null;
        try {
            obj = h.getJsonObject();

            if (obj.has("data")) {
                JSONObject data = obj.getJSONObject("data");
                if (data.has("username")) {
                    un = data.getString("username");
                } else {
                    un = "";
                }
                if (data.has("nickname")) {
                    data.getString("nickname");
                }

                if (data.has("get_score")) {
                    JSONObject scoreJson = data.getJSONObject("get_score");
                    sc = new ScoreRecord();
                    sc.parseFrom(scoreJson);
                }
            }
        } catch (JSONException jie) {
            jie.printStackTrace();
        }

        // onSuccess and the login task run even after a parse failure, using whatever name and
        // record had been read up to that point.
        if (callback != null) {
            callback.onSuccess(un, pw, hasArea, sc);
        }

        StartApp.launchLoginTask(context, un, pw, true, 0);

        h.clear();
    }

    @Override
    protected String getRequestUrl() throws ApiException {
        // Only the transformed value is sent; the plain password stays in the field and is what
        // the callbacks receive.
        String enPassword = FileNameGenerator.generator(password);
        Map<String, Object> p = new HashMap<String, Object>();
        p.put(PARAM_ACCOUNT, account);
        p.put(PARAM_PASSWORD, enPassword);

        // Code and device are sent together, and only when the code is non-null and non-empty.
        if (code != null && !code.isEmpty()) {
            //need verify code
            p.put("code", code);
            p.put("device", deviceId);
        }

        if (hasArea) {
            //add area prefix/code if exist
            p.put("p_area", areaPrefix);
            p.put("p_code", areaCode);
        }

        String res = sendMultipart(AppUrls.REGIST_URL, p, null);

        return res;
    }

    @Override
    protected String parseResponse(String text, Message msg) throws ApiException {
        return parseJsonResponse(text, msg);
    }

    @Override
    protected void onOk(Message msg) {
        super.onOk(msg);
        if (callback != null) {
            callback.onError(account, password);
        }
    }

    @Override
    protected void onError(Message msg) {
        super.onError(msg);
        if (callback != null) {
            callback.onError(account, password);
        }
    }

    /**
     * Every hideLoading from the base class also calls onCancel on the callback.
     */
    @Override
    protected void hideLoading() {
        super.hideLoading();
        if (callback != null) {
            callback.onCancel();
        }
    }

    public static interface LoginCallback {
        void onSuccess(String userName, String password, boolean hasArea, ScoreRecord record);
        void onError(String account, String password);
        void onCancel();
    }
}
