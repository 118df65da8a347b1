/*
 * Posts a trimmed text with user id, cid and rgb values and the device id. It stores every
 * parameter on the StorageRequest in the constructor, and getRequestUrl only sets the URL and runs
 * the send. On completion it pulls an optional "did" string from the response and passes the same
 * comment object and that string to the listener.
 */
package com.gv.djc.request;

import android.content.Context;
import android.os.Message;

import b.a.a.b.b.c_2;

import com.gv.app.ApiException;
import com.gv.djc.model.ApiResponse.ResponseHolder;
import com.gv.djc.model.AppUrls;
import com.gv.djc.util.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ContentPublishRequest extends StorageRequest {
    public interface ContentPublishListener {
        void onSuccess(c_2 comment, String did);
    }

    ContentPublishListener listener;
    c_2 comment;

    public ContentPublishRequest(Context context, int userId, int cid, int rgb, c_2 comment, ContentPublishListener listener) {
        super(context);
        this.listener = listener;
        this.comment = comment;
        // The trim is done in place on the caller's object, so the caller sees the trimmed text
        // too; a null k throws here.
        this.comment.k = this.comment.k.trim();

        // setPost and every putParam happen here, before anything is sent, so parameters are fixed
        // at construction.
        setPost(true);
        setUserId(userId);
        putParam("userid", userId);
        putParam("cid", cid);
        putParam("rgb", rgb);
        putParam("content", this.comment.k.trim());
        putParam("device", AppUtils.getDeviceId(context));
    }

    @Override
    protected void onDone(Message msg) {
        super.onDone(msg);
        ResponseHolder holder = (ResponseHolder) msg.obj;
        // Stays null when the response lacks "data" or "did".
        String did = null;
        try {
            JSONObject json = holder.getJsonObject();
            if (json.has("data")) {
                JSONObject data = json.getJSONObject("data");
                if (data.has("did")) {
                    did = data.getString("did").toString();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The listener runs even when parsing failed, with did still null.
        if (listener != null) {
            listener.onSuccess(comment, did);
        }
        holder.clear();
    }

    @Override
    protected String getRequestUrl() throws ApiException {
        // The URL has to be set before executeRequest, which sends the parameters collected in the
        // constructor.
        setUrl(AppUrls.WRITE_PLAZA_WORK_DANMU_URL);
        String rtn = super.executeRequest();
        return rtn;
    }
}
