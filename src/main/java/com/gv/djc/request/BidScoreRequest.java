/*
 * Posts a bid and platform for a user to AppUrls.SHARE_SUCCESS_URL and returns any score record in
 * the reply. The constructor fills the POST parameters. getRequestUrl sets the URL and runs the
 * base request. onDone turns the reply's "data" object into a ScoreRecord for the listener.
 */
package com.gv.djc.request;

import android.content.Context;
import android.os.Message;

import com.gv.app.ApiException;
import com.gv.djc.util.BaseRequest;
import com.gv.djc.model.ApiResponse.ResponseHolder;
import com.gv.djc.model.AppUrls;
import com.gv.djc.model.ScoreRecord;

import org.json.JSONException;
import org.json.JSONObject;

public class BidScoreRequest extends BaseRequest {
    public BidScoreRequest(Context context, int userId, int bid, String platform) {
        super(context);
        setUserId(userId);
        setPost(true);
        putParam("bid", bid);
        putParam("platform", platform);
    }

    /**
     * onOk and onError are overridden empty, so the base class's handling of either outcome does
     * not run for this request.
     */
    @Override
    protected void onOk(Message msg) {
        //do nothing
    }

    @Override
    protected void onError(Message msg) {
        //do nothing
    }

    @Override
    protected void onDone(Message msg) {
        super.onDone(msg);
        ResponseHolder h = (ResponseHolder) msg.obj;
        JSONObject obj = null;

        try {
            obj = h.getJsonObject();

            // The listener is called only when "data" exists; if "get_score" is missing it is
            // still called, with a null record.
            if (obj.has("data")) {
                JSONObject data = obj.getJSONObject("data");
                ScoreRecord sc = null;

                if (data.has("get_score")) {
                    JSONObject scoreJson = data.getJSONObject("get_score");
                    sc = new ScoreRecord();
                    sc.parseFrom(scoreJson);
                }

                //update score finally
                if (listener != null) {
                    listener.onResult(sc, params, files);
                }
            }
        } catch (JSONException jt) {
            jt.printStackTrace();
        }
        // The holder is cleared after the try block, so this also happens when JSON parsing fails.
        h.clear();
    }

    @Override
    protected String getRequestUrl() throws ApiException {
        setUrl(AppUrls.SHARE_SUCCESS_URL);
        return super.executeRequest();
    }
}
