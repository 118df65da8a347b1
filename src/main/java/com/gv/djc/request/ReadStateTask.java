/*
 * Records that a user viewed a book by sending userid and bid as a multipart request. The response
 * goes through parseJsonResponse to onDone, which looks only at the data key, clears the holder
 * and reports nothing to a caller. onOk is overridden empty, so the base class's handling of that
 * step does not run, while onError keeps the base behavior.
 */
package com.gv.djc.request;

import android.content.Context;
import android.os.Message;

import com.gv.app.ApiException;
import com.gv.djc.model.ApiResponse;
import com.gv.djc.model.AppUrls;
import com.gv.djc.util.BaseRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ReadStateTask extends BaseRequest {

	private int userId;
	private int bookId;

	public ReadStateTask(Context c, int userId, int bid) {
		super(c);
		this.bookId = bid;
		this.userId = userId;
	}

	@Override
	protected void onOk(Message msg) {

	}

	@Override
	protected void onError(Message msg) {
		super.onError(msg);
	}

	@Override
	protected void onDone(Message msg) {
		super.onDone(msg);
		ApiResponse.ResponseHolder holder = (ApiResponse.ResponseHolder) msg.obj;
		try {
			JSONObject json = holder.getJsonObject();
			if (json.has("data")) {
				json.getJSONObject("data");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The holder is cleared whether or not the response had a data object and whether or not
		// parsing threw.
		holder.clear();
	}

	@Override
	protected String getRequestUrl() throws ApiException {
		String url = AppUrls.ADD_VIEW_HISTORY_URL;
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userid", userId);
		params.put("bid", bookId);
		return sendMultipart(url, params, null);
	}

	@Override
	protected String parseResponse(String html, Message message)
			throws ApiException {
		return parseJsonResponse(html, message);
	}
}
