/*
 * Registers an account by posting the account, the user id and a password derived from the raw one
 * with FileNameGenerator.generator to the platform registration URL. onDone calls onSuccess with
 * the caller's own account, raw password and user id. onOk and onError both report onFailure, and
 * hideLoading reports onFinished. The raw password itself is never placed in the request
 * parameters.
 */
package com.gv.djc.request;

import android.content.Context;
import android.os.Message;

import com.gv.app.ApiException;
import com.gv.djc.model.ApiResponse.ResponseHolder;
import com.gv.djc.model.AppUrls;
import com.gv.djc.util.BaseRequest;

import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.core.FileNameGenerator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册请求。
 */
public class RegisterTask2 extends BaseRequest {

	private String rawPassword;
	private String account;
	private int userId;
	private RegisterCallback callback;

	/**
	 * 注册回调接口。
	 *
	 */
	public interface RegisterCallback {
		/**
		 * 注册成功回调。
		 * 
		 * @param account 用户名
		 * @param rawPassword 密码
		 * @param userId 用户ID
		 */
		void onSuccess(String account, String rawPassword, int userId);
		/**
		 * 注册失败回调。
		 * 
		 * @param account 用户名
		 * @param rawPassword 密码
		 */
		void onFailure(String account, String rawPassword);
		/**
		 * 注册完成回调。
		 */
		void onFinished();
	}

	/**
	 * 构造注册请求。
	 * 
	 * @param context 上下文环境
	 * @param account 用户名
	 * @param rawPassword 密码
	 * @param userId 用户ID
	 * @param listener 注册请求回调
	 */
	public RegisterTask2(Context context, String account, String rawPassword, int userId, RegisterCallback listener) {
		super(context);

		this.account = account;
		this.rawPassword = rawPassword;
		this.callback = listener;
		this.userId = userId;
	}

	/**
	 * 隐藏加载窗事件。
	 * 注册完成回调。
	 */
	@Override
	protected void hideLoading() {
		super.hideLoading();

		if (callback != null) {
			callback.onFinished();
		}
	}

	/**
	 * 注册失败回调。
	 */
	@Override
	protected void onOk(Message msg) {
		super.onOk(msg);

		if (callback != null) {
			callback.onFailure(account, rawPassword);
		}
	}

	/**
	 * 注册失败回调。
	 */
	@Override
	protected void onError(Message msg) {
		super.onError(msg);

		if (callback != null) {
			callback.onFailure(account, rawPassword);
		}
	}

	/**
	 * 注册请求。
	 * 摘要用户密码。
	 * 封装请求参数。
	 * 发送注册请求。
	 */
	@Override
	protected String getRequestUrl() throws ApiException {
		String url = AppUrls.REGIST_PLATFORM_URL;
		// Only this derived value is sent, under the password key.
		String password = FileNameGenerator.generator(rawPassword);
		Map<String,Object> params = new HashMap<String,Object>();
		String response;

		params.put("account", account);
		params.put("password", password);
		params.put("userid", userId);
		response = sendMultipart(url, params, null);
		return response;
	}

	/**
	 * 解析JSON响应。
	 * 获取应答结果。
	 */
	@Override
	protected String parseResponse(String response, Message msg) throws ApiException {
		return super.parseJsonResponse(response, msg);
	}

	/**
	 * 解析注册响应。
	 * 注册成功回调。
	 * 释放注册响应。
	 */
	@Override
	protected void onDone(Message msg) {
		super.onDone(msg);

		ResponseHolder holder = (ResponseHolder) msg.obj;

		try {
			JSONObject json = holder.getJsonObject();

			if (json.has("data")) {
				json.getJSONObject("data");

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// onSuccess fires even when the reply has no data object or fails to parse, and it
		// receives only values given to the constructor, nothing from the reply.
		if (callback != null) {
			callback.onSuccess(account, rawPassword, userId);
		}
		holder.clear();
	}

}
