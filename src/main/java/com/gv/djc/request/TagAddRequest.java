/*
 * Posts a user id, works id and tag name to AppUrls.ADD_PLAZA_WORKS_TAG_URL and reports the tag id
 * found in the reply. The constructor fills the parameters, and getRequestUrl sets the URL and
 * runs the base request. onDone reads "data" and then "tag_id" after the base handling.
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

public class TagAddRequest extends BaseRequest {
    //add tag
    public TagAddRequest(Context context, int userId, int worksId, String tagName) {
        super(context);
        setUserId(userId);
        setPost(true);

        putParam("userid", userId);
        putParam("works_id", worksId);
        putParam("tag_name", tagName);
    }

    @Override
    protected void onDone(Message msg) {
        super.onDone(msg);
        ResponseHolder h = (ResponseHolder) msg.obj;
        JSONObject obj = null;

        try {
            obj = h.getJsonObject();

            if (obj.has("data")) {
                JSONObject data = obj.getJSONObject("data");
                // The listener receives the id as a string and is not called when either "data" or
                // "tag_id" is missing.
                if (data.has("tag_id")) {
                    String tagId = data.getString("tag_id");

                    if (listener != null) {
                        listener.onResult(tagId, params, files);
                    }
                }
            }
        } catch (JSONException jt) {
            jt.printStackTrace();
        }
        // The holder is cleared after the try block, so this also happens after a parse failure.
        h.clear();
    }

    @Override
    protected String getRequestUrl() throws ApiException {
        setUrl(AppUrls.ADD_PLAZA_WORKS_TAG_URL);
        return super.executeRequest();
    }
}
