/*
 * Fetches a user's count of new items and reports it through onCount. setType picks which of three
 * endpoints getRequestUrl uses when the request runs. The base class routes the parsed JSON to
 * onDone, and hideLoading is extended to call onFailure.
 */
package com.gv.djc.request;

import android.content.Context;
import android.os.Message;

import com.gv.app.ApiException;
import com.gv.djc.model.ApiResponse;
import com.gv.djc.model.ApiConfig;
import com.gv.djc.model.AppUrls;
import com.gv.djc.util.BaseRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageCountTask extends BaseRequest {

	public interface MessageCountListener {

		public void onCount(int count);

		public void onFailure();
	}

	private MessageCountListener listener;
	private int userId;
	/**
	 * type 0, the default, uses COMMENT_NEW_STATE_URL, type 1 uses
	 * ApiConfig.URL_COMMENT_NEW_STATE, and type 2 uses PLAZA_COMMENT_NEW_STATE_URL.
	 */
	private int type = 0;// 匹配url时候用到

	public MessageCountTask(Context c, int userId, MessageCountListener l) {
		super(c);
		this.userId = userId;
		this.listener = l;
	}

	/**
	 * Call this before the request runs, because getRequestUrl reads type only at that point.
	 */
	public void setType(int type) {
		this.type = type;
	}

	@Override
	protected void onDone(Message msg) {
		super.onDone(msg);
		ApiResponse.ResponseHolder holder = (ApiResponse.ResponseHolder) msg.obj;
		try {
			JSONObject json = holder.getJsonObject();
			if (json.has("data")) {
				JSONObject o = json.getJSONObject("data");
				// A missing or null new_num reports 0 instead of skipping onCount. onCount is
				// skipped only when the data object is absent or parsing throws.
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
		String url = "";
		if (type == 0) {
			url = AppUrls.COMMENT_NEW_STATE_URL;
		} else if (type == 1) {
			url = ApiConfig.URL_COMMENT_NEW_STATE;
		} else if (type == 2) {
			url = AppUrls.PLAZA_COMMENT_NEW_STATE_URL;
		}

		StringBuilder params = new StringBuilder(url);
		// Parameters begin with &, so each selectable base URL is expected to carry its own query
		// string already.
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
		if (listener != null) {
			listener.onFailure();
		}
	}
}
