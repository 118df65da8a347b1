/*
 * Submits a nickname, username and password by multipart POST, adding the user id only when a
 * valid saved login exists. onDone reports onRegistered as soon as a reply reaches it, without
 * reading the body, then clears the holder. hideLoading signals onFinish.
 */
package com.gv.djc.request;

import android.content.Context;
import android.os.Message;

import java.util.HashMap;
import java.util.Map;

import com.gv.app.ApiException;
import com.gv.djc.model.ApiResponse;
import com.gv.djc.model.AppUrls;
import com.gv.djc.util.BaseRequest;

public class RegisterRequest extends BaseRequest {
	protected RegisterListener listener;
	protected String username;
	protected String password;
	protected String nickname;
	protected int userId;
	protected boolean loggedIn;

	public RegisterRequest(Context context, String nickname, String username,
			String password, int userId, RegisterListener listener) {
		super(context);
		this.nickname = nickname;
		this.username = username;
		this.password = password;
		this.listener = listener;
		this.userId = userId;
		Map<String, String> login = LoginTask.loadLogin(context);
		if (LoginTask.isValid(login)) {
			// Only the validity check is kept; no other field from the saved login is used.
			loggedIn = true;
		}
	}

	@Override
	protected void onDone(Message msg) {
		super.onDone(msg);
		ApiResponse.ResponseHolder obj = (ApiResponse.ResponseHolder) msg.obj;
		if (listener != null) {
			// The listener is told before clear, whatever the reply contains.
			listener.onRegistered(username, nickname);
		}
		obj.clear();
	}

	@Override
	protected String getRequestUrl() throws ApiException {
		String url = AppUrls.CHANGE_NICK_URL;
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("nickname", nickname);
		params.put("username", username);
		params.put("pwd", password);
		if (loggedIn) {
			// Without a valid saved login, the userid parameter is left out entirely rather than
			// sent as 0.
			params.put("userid", userId);
		}
		return sendMultipart(url, params, null);
	}

	@Override
	protected String parseResponse(String response, Message msg)
			throws ApiException {
		return super.parseJsonResponse(response, msg);
	}

	public interface RegisterListener {
		void onRegistered(String username, String nickname);

		void onFinish();
	}

	@Override
	protected void hideLoading() {
		super.hideLoading();
		if (listener != null) {
			listener.onFinish();
		}
	}
}
