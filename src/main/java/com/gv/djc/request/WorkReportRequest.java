/*
 * Posts a report of a works id with a report type to AppUrls.REPORT_PLAZA_WORK_URL. When the base
 * class signals completion, onDone shows the same report_comment_ok toast as the comment report.
 * It then clears the response holder without reading its content.
 */
package com.gv.djc.request;

import android.content.Context;
import android.os.Message;

import com.gv.app.ApiException;
import com.gv.app.R;
import com.gv.djc.util.AppUtils;
import com.gv.djc.util.BaseRequest;
import com.gv.djc.model.ApiResponse.ResponseHolder;
import com.gv.djc.model.AppUrls;

public class WorkReportRequest extends BaseRequest {
    public WorkReportRequest(Context context, int userId, int worksId, int type) {
        super(context);
        setUserId(userId);
        setPost(true);

        //for works report
        putParam("userid", userId);
        putParam("works_id", worksId);
        putParam("type", type);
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
        setUrl(AppUrls.REPORT_PLAZA_WORK_URL);
        return super.executeRequest();
    }
}
