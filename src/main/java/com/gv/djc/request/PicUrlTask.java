/*
 * Fetches one picture URL for a rank type and user, and passes it to PicUrlListener together with
 * the type that was asked for. getRequestUrl sends the address with userid and type appended as a
 * query string. parseResponse hands the body to the base JSON parser, and onDone reads
 * "data.pic_url2".
 */
package com.gv.djc.request;

import android.content.Context;
import android.os.Message;

import com.gv.app.ApiException;
import com.gv.djc.model.ApiResponse;
import com.gv.djc.model.AppUrls;
import com.gv.djc.util.BaseRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class PicUrlTask extends BaseRequest {
    public interface PicUrlListener {
        void onResult(int rank_type, String pic_url);
    }

    protected int type;

    protected int userId;

    protected PicUrlListener picUrlListener;

    public PicUrlTask(Context context, int type, int userId, PicUrlListener listener) {
        super(context);
        this.type = type;
        this.userId = userId;
        this.picUrlListener = listener;

    }

    /**
     * These empty overrides replace BaseRequest's onOk and onError, so the base behaviour for
     * those steps does not run for this task.
     */
    @Override
    protected void onOk(Message msg) {

    }

    @Override
    protected void onError(Message msg) {

    }

    @Override
    protected void onDone(Message msg) {
        super.onDone(msg);

        ApiResponse.ResponseHolder responseHolder = (ApiResponse.ResponseHolder) msg.obj;

        JSONObject json;

        try {
            json = responseHolder.getJsonObject();

            if (json.has("data")) {
                JSONObject data = json.getJSONObject("data");
                // A missing or null pic_url2 becomes "", so the listener still fires, with an
                // empty string.
                String pic = data.isNull("pic_url2") ? "" : data.getString("pic_url2");
                if (picUrlListener != null) {

                    picUrlListener.onResult(type, pic);
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Clearing happens after the catch, so the holder is released even when the JSON read
        // fails.
        responseHolder.clear();
    }

    @Override
    protected String getRequestUrl() throws ApiException {

        return sendRequest(AppUrls.LABEL_RANK_PIC_URL + "?" + "userid=" + userId + "&type=" + type);
    }

    @Override
    protected String parseResponse(String responseBody, Message msg) throws ApiException {
        return super.parseJsonResponse(responseBody, msg);
    }
}
