/*
 * Sends a POST request for the given user id to AppUrls.LOGIN_OUT_URL and ignores the reply: the
 * ok and error hooks are empty and onDone only defers to BaseRequest.
 */
package com.gv.djc.request;

import android.content.Context;
import android.os.Message;

import com.gv.app.ApiException;
import com.gv.djc.model.AppUrls;
import com.gv.djc.util.BaseRequest;

public class CatalogTask extends BaseRequest {

    public CatalogTask(Context context, int userId) {
        super(context);
        super.setUserId(userId);
        super.setPost(true);
    }

	@Override
	protected void onOk(Message msg) {
		
	}

	@Override
	protected void onError(Message msg) {
		
	}

	@Override
	protected void onDone(Message msg) {
		super.onDone(msg);
		
	}

	@Override
    protected String getRequestUrl() throws ApiException {
        super.setUrl(AppUrls.LOGIN_OUT_URL);
        return super.executeRequest();
    }
}
