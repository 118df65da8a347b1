/*
 * Request task that posts a username to FORGET_PWD_URL and turns the outcome into one of two
 * UsernameCallback calls. onDone reports onAvailable when the response JSON has a data field. onOk
 * and onError both report onUnavailable, each after the base handling.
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

public class UsernameCheckTask extends BaseRequest {

	private String username;
	private UsernameCallback callback;

	public interface UsernameCallback {
		void onAvailable(String username);
		void onUnavailable(String username);
	}

	public UsernameCheckTask(Context context, String username, UsernameCallback listener) {
		super(context, true);

		// A null username throws a NullPointerException here, so the check fails at construction.
		this.username = new String(username);
		this.callback = listener;
	}

	@Override
	protected void onDone(Message msg) {
		super.onDone(msg);
		ApiResponse.ResponseHolder holder = (ApiResponse.ResponseHolder)msg.obj;
		JSONObject json = null;
		try {
			json = holder.getJsonObject();
			// Only the presence of data matters. If data is not a JSON object, getJSONObject
			// throws and no callback fires.
			if (json.has("data")) {
				JSONObject data = json.getJSONObject("data");

				if (callback != null) {
					callback.onAvailable(username);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();

		}
		holder.clear();
	}

	@Override
	protected String getRequestUrl() throws ApiException {

		String url = AppUrls.FORGET_PWD_URL;

		Map<String, Object> params  	= new HashMap<String, Object>();
		Map<String, java.io.File> files		= null;

		params.put("username", username);

		return sendMultipart(url, params, files);
	}

	@Override
	protected String parseResponse(String text, Message msg) throws ApiException {

		return super.parseJsonResponse(text, msg);
	}

	@Override
	protected void onOk(Message msg) {
		super.onOk(msg);

		if (callback != null) {
			callback.onUnavailable(username);
		}
	}

	@Override
	protected void onError(Message msg) {
		super.onError(msg);
		if (callback != null) {
			callback.onUnavailable(username);
		}
	}

}
