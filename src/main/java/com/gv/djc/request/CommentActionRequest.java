/*
 * Reports a comment with a multipart POST whose URL is chosen by actionType, then shows a
 * confirmation toast once the base request reports completion. Call setActionType before the
 * request runs, because getRequestUrl reads actionType at that point.
 */
package com.gv.djc.request;

import android.content.Context;
import android.os.Message;

import com.gv.app.ApiException;
import com.gv.app.R;
import com.gv.djc.util.AppUtils;
import com.gv.djc.util.BaseRequest;
import com.gv.djc.model.ApiConfig;
import com.gv.djc.model.ApiResponse.ResponseHolder;
import com.gv.djc.model.AppUrls;

import java.util.HashMap;
import java.util.Map;

public class CommentActionRequest extends BaseRequest {
    private int userId;
    private int commentId;
    private int type;
    /**
     * A value of 0 selects AppUrls.REPORT_COMMENT_URL, 1 selects ApiConfig.URL_REPORT_COMMENT and
     * 2 selects AppUrls.PLAZA_REPORT_COMMENT_URL; any other value leaves the URL as an empty
     * string.
     */
    private int actionType = 0;

    public CommentActionRequest(Context context, int userId, int commentId, int type) {
        super(context, true);
        this.userId = userId;
        this.commentId = commentId;
        this.type = type;
    }

    public void setActionType(int actionType) {
        this.actionType = actionType;
    }

    @Override
    protected void onDone(Message msg) {
        super.onDone(msg);

        ResponseHolder h = (ResponseHolder) msg.obj;
        AppUtils.showToast(context, R.string.report_comment_ok);
        h.clear();
    }

    @Override
    protected String getRequestUrl() throws ApiException {
        String url = "";
        if (actionType == 0) {
            url = AppUrls.REPORT_COMMENT_URL;
        } else if (actionType == 1) {
            url = ApiConfig.URL_REPORT_COMMENT;
        } else if (actionType == 2) {
            url = AppUrls.PLAZA_REPORT_COMMENT_URL;
        }

        // The parameters are built in a local map rather than through putParam, because
        // sendMultipart takes its own map; "ui" and "ui_id" are always sent as 0.
        Map<String, Object> p = new HashMap<String, Object>();
        p.put("ui", 0);
        p.put("ui_id", 0);
        p.put("userid", userId);
        p.put("commentid", commentId);
        p.put("type", type);

        String res = sendMultipart(url, p, null);
        return res;
    }

    @Override
    protected String parseResponse(String res, Message msg) throws ApiException {
        // The reply text goes through the base JSON parser before onDone sees it.
        return super.parseJsonResponse(res, msg);
    }
}
