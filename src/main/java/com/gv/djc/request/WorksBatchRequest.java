/*
 * Adds a work to a collection or removes it, depending on batchMode, which picks both the
 * parameter shape and the URL. onDone copies any "cid" from the reply into params, then passes the
 * "data" object to the listener.
 */
package com.gv.djc.request;

import android.content.Context;
import android.os.Message;

import com.gv.app.ApiException;
import com.gv.djc.util.BaseRequest;
import com.gv.djc.model.ApiResponse.ResponseHolder;
import com.gv.djc.model.AppUrls;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WorksBatchRequest extends BaseRequest {
    private boolean batchMode = false;

    /**
     * With true, userid and works_id are sent to ADD_PLAZA_WORK_COLLECT_URL. With false, the
     * single works id is wrapped in a JSON array under "id", "type" 0 is added, and the target is
     * DELETE_PLAZA_WORK_COLLECT_URL.
     */
    public WorksBatchRequest(Context context, boolean batchMode, int userId, int worksId) {
        super(context);
        setUserId(userId);
        setPost(true);
        this.batchMode = batchMode;

        if (batchMode) {
            putParam("userid", userId);
            putParam("works_id", worksId);
        } else {
            JSONArray arr = new JSONArray();
            arr.put(worksId);

            putParam("userid", userId);
            putParam("id", arr);
            putParam("type", 0);
        }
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
                if (data.has("cid")) {
                    // Storing the cid in params means the listener gets it in the map as well as
                    // inside data.
                    params.put("cid", data.get("cid"));
                }

                if (listener != null) {
                    listener.onResult(data, params, files);
                }
            }
        } catch (JSONException jt) {
            jt.printStackTrace();
        }
        // The holder is cleared after the try block, whether or not the listener was reached.
        h.clear();
    }

    @Override
    protected String getRequestUrl() throws ApiException {
        if (batchMode) {
            setUrl(AppUrls.ADD_PLAZA_WORK_COLLECT_URL);
        } else {
            setUrl(AppUrls.DELETE_PLAZA_WORK_COLLECT_URL);
        }
        return super.executeRequest();
    }
}
