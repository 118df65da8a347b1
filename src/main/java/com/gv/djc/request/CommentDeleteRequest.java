/*
 * Posts a user id, comment id and bid to AppUrls.PLAZA_COMMENT_PRAISE_URL and passes the reply's
 * "data" object, together with params and files, to the listener. onDone parses the JSON after the
 * base class has handled the message. It clears the holder whether or not parsing succeeded.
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

public class CommentDeleteRequest extends BaseRequest {
    public CommentDeleteRequest(Context context, int userId, int commentId, int bid) {
        super(context);
        setUserId(userId);
        setPost(true);

        putParam("userid", userId);
        putParam("commentid", commentId);
        putParam("bid", bid);
    }

    @Override
    protected void onDone(Message msg) {
        super.onDone(msg);
        ResponseHolder h = (ResponseHolder) msg.obj;
        JSONObject obj = null;

        try {
            obj = h.getJsonObject();

            // If there is no "data" key, the listener is not called at all.
            if (obj.has("data")) {
                JSONObject data = obj.getJSONObject("data");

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
        setUrl(AppUrls.PLAZA_COMMENT_PRAISE_URL);
        return super.executeRequest();
    }
}
