/*
 * Sends a GET for a user and cid to AppUrls.PLAZA_WORK_DANMU_URL, starting at index 0. onDone adds
 * nothing of its own, so only the base class handles the reply.
 */
package com.gv.djc.request;

import android.content.Context;
import android.os.Message;

import com.gv.app.ApiException;
import com.gv.djc.util.BaseRequest;
import com.gv.djc.model.AppUrls;

public class CommentPageRequest extends BaseRequest {
    public CommentPageRequest(Context context, int userId, int cid) {
        super(context);
        setUserId(userId);
        setPost(false);

        putParam("userid", userId);
        putParam("cid", cid);
        putParam("start", 0); //start from index 0
    }

    @Override
    protected void onDone(Message msg) {
        super.onDone(msg);
    }

    @Override
    protected String getRequestUrl() throws ApiException {
        setUrl(AppUrls.PLAZA_WORK_DANMU_URL);
        return super.executeRequest();
    }
}
