/*
 * Sends a user's config string to the server as the "aaa" parameter, using BaseRequest's shared
 * putParam, setUrl and executeRequest path. The done, error and ok hooks only pass through to the
 * base class.
 */
package com.gv.djc.request;

import android.content.Context;
import android.os.Message;

import com.gv.app.ApiException;
import com.gv.djc.model.AppUrls;
import com.gv.djc.util.BaseRequest;

public class BookConfigTask extends BaseRequest {

	public BookConfigTask(Context c, int uid, String config) {
		super(c);
		setUserId(uid);
		putParam("aaa", config);
	}

	@Override
	protected void onDone(Message msg) {
		super.onDone(msg);
	}

	@Override
	protected void onError(Message msg) {
		super.onError(msg);
	}

	@Override
	protected void onOk(Message msg) {
		super.onOk(msg);
	}

	@Override
	protected String getRequestUrl() throws ApiException {
		// The URL is set here, just before executeRequest runs, instead of in the constructor.
		setUrl(AppUrls.SEARCH_PLAZA_TIPS_URL);
		return executeRequest();
	}
}
