/*
 * Fetches how many system notices are new for a user and reports the number through onCount.
 * getRequestUrl appends fixed ui values and the userid to SYSTEM_NOTICE_NEW_STATE_URL. The base
 * class parses the reply through parseJsonResponse into a ResponseHolder for onDone, and
 * hideLoading is extended to call onFailure.
 */
package com.gv.djc.request;

import android.content.Context;
import android.os.Message;

import com.gv.app.ApiException;
import com.gv.djc.model.ApiResponse;
import com.gv.djc.model.AppUrls;
import com.gv.djc.util.BaseRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class UnreadCountTask extends BaseRequest {

	public interface UnreadCountListener {

		public void onCount(int count);

		public void onFailure();
	}

	private UnreadCountListener listener;
	private int userId;

	public UnreadCountTask(Context c, int userId, UnreadCountListener l) {
		super(c);
		this.userId = userId;
		this.listener = l;
	}

	@Override
	protected void onDone(Message msg) {
		super.onDone(msg);
		ApiResponse.ResponseHolder holder = (ApiResponse.ResponseHolder) msg.obj;
		try {
			JSONObject json = holder.getJsonObject();
			if (json.has("data")) {
				JSONObject o = json.getJSONObject("data");
				// A missing or null new_num reports 0. onCount is skipped only when data is absent
				// or a field cannot be parsed.
				int count = o.isNull("new_num") ? 0 : o.getInt("new_num");
				if (listener != null) {
					listener.onCount(count);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		holder.clear();
	}

	@Override
	protected String getRequestUrl() throws ApiException {
		StringBuilder params = new StringBuilder(
				AppUrls.SYSTEM_NOTICE_NEW_STATE_URL);
		// Parameters begin with &, so the base URL is expected to already contain a query string.
		params.append("&ui=0&ui_id=0");
		params.append("&userid=").append(userId);
		return sendRequest(params.toString());
	}

	@Override
	protected String parseResponse(String html, Message message)
			throws ApiException {
		return parseJsonResponse(html, message);
	}

	@Override
	protected void hideLoading() {
		super.hideLoading();
		// onFailure runs each time hideLoading does, after the base class's own work. The null
		// check allows a task built without a listener.
		if (listener != null) {
			listener.onFailure();
		}
	}
}
