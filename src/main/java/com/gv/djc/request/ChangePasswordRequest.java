/*
 * Changes an account password by multipart POST. The constructor reads the saved login through
 * LoginTask and, only if it is valid, keeps its platform and platform uid so that getRequestUrl
 * can add them. getRequestUrl trims both passwords, passes each one through
 * FileNameGenerator.generator, and sends them with the username and user id. onDone reports the
 * change to the listener, then inspects the reply's data field and clears the holder.
 */
package com.gv.djc.request;

import android.content.Context;
import android.os.Message;

import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.core.FileNameGenerator;

import org.json.JSONException;
import org.json.JSONObject;

import com.gv.app.ApiException;
import com.gv.djc.model.ApiResponse;
import com.gv.djc.model.AppUrls;
import com.gv.djc.util.BaseRequest;

public class ChangePasswordRequest extends BaseRequest {

	private String username;
	private String oldPassword;
	private String newPassword;
	private ChangePasswordListener listener;
	private int userId;
	private String platform;
	private String platformUid;
	protected boolean loggedIn;

	public ChangePasswordRequest(Context context, String username, String pwd,
			String newPwd, int userId, ChangePasswordListener listener) {
		super(context, true);
		this.username = username;
		this.oldPassword = pwd;
		this.newPassword = newPwd;
		this.listener = listener;
		this.userId = userId;
		Map<String, String> login = LoginTask.loadLogin(context);
		// When the saved login fails isValid, loggedIn stays false and getRequestUrl leaves out
		// the platform and uid parameters.
		if (LoginTask.isValid(login)) {
			loggedIn = true;
			platform = login.get("platform_from").trim();
			platformUid = login.get("platform_uid").trim();
		}
	}

	@Override
	protected void onDone(Message msg) {
		super.onDone(msg);
		ApiResponse.ResponseHolder obj = (ApiResponse.ResponseHolder) msg.obj;
		if (listener != null) {
			// The listener is told before the reply body is examined, so onPasswordChanged fires
			// whenever onDone runs, even if "data" is absent.
			listener.onPasswordChanged(username, newPassword);
		}
		try {
			JSONObject jObject = obj.getJsonObject();
			if (jObject.has("data")) {
				jObject.getJSONObject("data");
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		obj.clear();
	}

	@Override
	protected String getRequestUrl() throws ApiException {
		String url = AppUrls.CHANGE_PWD_URL;
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("username", username);
		// Trimming writes back into the fields, so once getRequestUrl has run, the newPassword
		// handed to onPasswordChanged is the trimmed text.
		oldPassword = oldPassword.trim();
		newPassword = newPassword.trim();
		// The server receives the generator's output for each password, not the typed text.
		String pwd = FileNameGenerator.generator(oldPassword);
		String newPwd = FileNameGenerator.generator(newPassword);
		params.put("pwd", pwd);
		params.put("new_pwd", newPwd);
		params.put("userid", userId);
		if (loggedIn) {
			params.put("platform", platform);
			params.put("uid", platformUid);
		}
		return sendMultipart(url, params, null);
	}

	@Override
	protected String parseResponse(String response, Message msg)
			throws ApiException {
		return super.parseJsonResponse(response, msg);
	}

	public interface ChangePasswordListener {
		void onPasswordChanged(String username, String password);
	}
}
