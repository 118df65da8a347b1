/*
 * Request task that posts a user id and works_id to PLAZA_WORK_DELETE_URL, using BaseRequest's
 * stored parameters and POST mode. onDone notifies the inherited listener only when the response
 * reports success.
 */
package com.gv.djc.request;

import android.content.Context;
import android.os.Message;

import com.gv.app.ApiException;
import com.gv.djc.model.ApiResponse;
import com.gv.djc.model.AppUrls;
import com.gv.djc.util.BaseRequest;

public class WorksTask extends BaseRequest {

	public WorksTask(Context context, int userId, int worksId) {
		super(context);

		setUserId(userId);
		putParam("works_id", worksId);

		setPost(true);
	}

	@Override
	protected void onDone(Message msg) {
		super.onDone(msg);
		ApiResponse.ResponseHolder holder = (ApiResponse.ResponseHolder)msg.obj;

        // The listener receives null as its first argument, together with the inherited params and
        // files. This task does not clear the holder.
        if (holder.getResponse().isSuccess() && listener != null) {
            listener.onResult(null, params, files);
        }
	}

	@Override
	protected String getRequestUrl() throws ApiException {

		setUrl(AppUrls.PLAZA_WORK_DELETE_URL);

		return super.executeRequest();
	}


}
