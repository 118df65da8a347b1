/*
 * Posts a user id and tag id to AppUrls.DELETE_PLAZA_WORKS_TAG_URL and passes the reply's "data"
 * value to the listener along with params and files. onDone runs the base handling first and
 * clears the response holder last, after the try block.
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

public class TagIdRequest extends BaseRequest {
    public TagIdRequest(Context context, int userId, int tagId) {
        super(context);
        setUserId(userId);
        setPost(true);

        putParam("userid", userId);
        putParam("tag_id", tagId);
    }

    @Override
    protected void onDone(Message msg) {
        super.onDone(msg);
        ResponseHolder h = (ResponseHolder) msg.obj;
        JSONObject obj = null;

        try {
            obj = h.getJsonObject();

            if (obj.has("data")) {
                // "data" is read as a string, so the listener receives text here rather than a
                // JSONObject.
                String data = obj.getString("data");

                if (listener != null) {
                    listener.onResult(data, params, files);
                }
            }
        } catch (JSONException jt) {
            jt.printStackTrace();
        }
        h.clear();
    }

    @Override
    protected String getRequestUrl() throws ApiException {
        setUrl(AppUrls.DELETE_PLAZA_WORKS_TAG_URL);
        return super.executeRequest();
    }
}
