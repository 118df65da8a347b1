/*
 * Posts a user id and works id to AppUrls.ADD_PLAZA_WORKS_PRAISE_URL and passes the reply's "data"
 * object, with params and files, to the listener. The constructor fills the parameters,
 * getRequestUrl sets the URL and runs the base request, and onDone parses the reply after the base
 * handling.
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

public class WorksInfoRequest extends BaseRequest {
    public WorksInfoRequest(Context context, int userId, int worksId) {
        super(context);
        setUserId(userId);
        setPost(true);

        putParam("userid", userId);
        putParam("works_id", worksId);
    }

    @Override
    protected void onDone(Message msg) {
        super.onDone(msg);
        ResponseHolder h = (ResponseHolder) msg.obj;
        JSONObject obj;

        try {
            obj = h.getJsonObject();

            // The listener is not called when "data" is absent or parsing throws; the holder is
            // cleared in either case.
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
        setUrl(AppUrls.ADD_PLAZA_WORKS_PRAISE_URL);
        return super.executeRequest();
    }
}
