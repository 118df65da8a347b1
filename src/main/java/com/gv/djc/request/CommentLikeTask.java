/*
 * Request task that posts a user id and a comment id to one of three endpoints, chosen by mode,
 * and reports the outcome through LikeCallback. setMode has to be called before the request is
 * built, because getRequestUrl reads mode at that point. onDone reads data.reply from the JSON
 * response and passes the listener a boolean derived from it.
 */
package com.gv.djc.request;

import android.content.Context;
import android.os.Message;

import com.gv.app.ApiException;
import com.gv.djc.model.ApiConfig;
import com.gv.djc.model.ApiResponse;
import com.gv.djc.model.AppUrls;
import com.gv.djc.util.BaseRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentLikeTask extends BaseRequest {

    protected int userId5;
    protected int commentId;
    /**
     * 0 selects DELETE_COMMENT_URL, 1 selects ApiConfig.URL_DEL_COMMENT, and any other value
     * selects PLAZA_DEL_COMMENT_URL.
     */
    private int mode = 0;
    protected LikeCallback listener4;

    public interface LikeCallback {
        void onLiked(int userId, int commentId, boolean like);
    }

    public CommentLikeTask(Context context, int userId, int commentId,
            CommentLikeTask.LikeCallback listener) {

        super(context, true);

        this.userId5 = userId;
        this.commentId = commentId;
        listener4 = listener;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    @Override
    protected void onDone(Message msg) {
        super.onDone(msg);
        ApiResponse.ResponseHolder holder = (ApiResponse.ResponseHolder) msg.obj;
        JSONObject json = null;
        boolean liked = false;
        int replyId = 0;

        try {
            json = holder.getJsonObject();

            JSONObject data = null;
            if (json.has("data")) {
                data = json.getJSONObject("data");

                // A missing reply counts as 0. The listener gets true only when reply is positive:
                // reply 3 gives true, while 0 or -1 give false. Without a data object the listener
                // is not called at all.
                replyId = data.has("reply") ? data.getInt("reply") : 0;

                if (listener4 != null) {
                    if (replyId > 0) {
                        liked = true;
                    }
                    listener4.onLiked(userId5, commentId, liked);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        holder.clear();
    }

    @Override
    protected String getRequestUrl() throws ApiException {

        String url = null;
        Map<String, Object> params = new HashMap<String, Object>();
        Map<String, java.io.File> files = null;

        if (mode == 0) {
            url = AppUrls.DELETE_COMMENT_URL;
            // Every mode sends ui and ui_id as 0; only the URL differs between them.
            params.put("ui", 0);
            params.put("ui_id", 0);

        } else if (mode == 1) {
            url = ApiConfig.URL_DEL_COMMENT;
            params.put("ui", 0);
            params.put("ui_id", 0);

        } else {
            url = AppUrls.PLAZA_DEL_COMMENT_URL;
            params.put("ui", 0);
            params.put("ui_id", 0);
        }

        params.put("userid", userId5);
        params.put("commentid", commentId);

        return sendMultipart(url, params, files);
    }

    @Override
    protected String parseResponse(String text, Message msg) throws ApiException {

        return super.parseJsonResponse(text, msg);
    }
}
