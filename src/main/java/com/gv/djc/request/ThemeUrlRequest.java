/*
 * Fetches a CDN address for a given type and hands it to a ThemeUrlCallback. getRequestUrl sends
 * the type as a query parameter through sendRequest, and parseResponse parses the reply as JSON.
 * onDone passes the data object's url to onSuccess, or an empty string when url is absent.
 */
package com.gv.djc.request;

import android.content.Context;
import android.os.Message;

import com.gv.app.ApiException;
import com.gv.djc.model.ApiResponse.ResponseHolder;
import com.gv.djc.model.AppUrls;
import com.gv.djc.util.BaseRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * CDN地址请求
 * 
 */
public class ThemeUrlRequest extends BaseRequest {

	protected int type;
	protected ThemeUrlCallback callback;

	public ThemeUrlRequest(Context context, int type, ThemeUrlCallback callback) {
		super(context);
		this.type = type;
		this.callback = callback;
	}

	/**
	 * Both this method and onError give the callback the fixed CDN base address through its
	 * onError method.
	 */
	@Override
	protected void onOk(Message msg) {
		if (callback != null) {
			callback.onError(AppUrls.CDN_BASE_URL);
		}
	}

	@Override
	protected void onError(Message msg) {
		if (callback != null) {
			callback.onError(AppUrls.CDN_BASE_URL);
		}
	}

	@Override
	protected void onDone(Message msg) {
		super.onDone(msg);
		ResponseHolder result = (ResponseHolder) msg.obj;
		try {
			JSONObject json = result.getJsonObject();
			if (json.has("data")) {
				JSONObject data = json.getJSONObject("data");
				String url = data.has("url") ? data.getString("url") : "";
				if (callback != null) {
					callback.onSuccess(url);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Clears the holder after use, whether or not parsing succeeded.
		result.clear();
	}

	@Override
	protected String getRequestUrl() throws ApiException {
		return this.sendRequest(AppUrls.SRC_SERVER_URL + "?type=" + type);
	}

	@Override
	protected String parseResponse(String result, Message msg) throws ApiException {
		return super.parseJsonResponse(result, msg);
	}

	public interface ThemeUrlCallback {
		void onSuccess(String url);
		void onError(String url);
	}
}
