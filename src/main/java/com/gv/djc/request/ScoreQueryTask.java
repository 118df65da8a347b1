/*
 * Posts a mobile number, a password derived from the raw one with FileNameGenerator.generator, the
 * user id and the p_code and p_area values to the phone registration URL, then reads a score
 * record from the reply. onDone calls onScoreLoaded whether or not a score was found. It passes
 * the parsed ScoreRecord or null, together with the caller's mobile, user id and raw password.
 * hideLoading reports onFinished.
 */
package com.gv.djc.request;

import android.content.Context;
import android.os.Message;

import com.gv.app.ApiException;
import com.gv.djc.model.ApiResponse.ResponseHolder;
import com.gv.djc.model.AppUrls;
import com.gv.djc.model.ScoreRecord;
import com.gv.djc.util.BaseRequest;

import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.core.FileNameGenerator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 积分获取请求。
 */
public class ScoreQueryTask extends BaseRequest {

	protected ScoreQueryCallback callback;
	protected String rawPassword;
	protected String mobile;
	protected String pCode;
	protected String pArea;
	protected int userId;

	/**
	 * 积分获取回调接口。
	 *
	 */
	public interface ScoreQueryCallback {
		/**
		 * 积分获取回调。
		 * 
		 * @param score 积分凭证
		 * @param account 手机号码
		 * @param userId 用户ID
		 * @param rawPassword 密码
		 */
		void onScoreLoaded(ScoreRecord score, String account, int userId, String rawPassword);
		/**
		 * 积分获取完成回调。
		 */
		void onFinished();
	}

	/**
	 * 构造积分获取请求。
	 * 
	 * @param context 上下文环境
	 * @param mobile 电话号码
	 * @param rawPassword 密码
	 * @param pArea 请求参数p_area
	 * @param userId 用户ID
	 * @param pCode 请求参数p_code
	 * @param listener 积分获取回调
	 */
	public ScoreQueryTask(Context context, String mobile, String rawPassword, String pArea, int userId, String pCode, ScoreQueryCallback listener) {
		super(context);

		this.mobile = mobile;
		this.rawPassword = rawPassword;
		this.userId = userId;
		this.pCode = pCode;
		this.pArea = pArea;
		this.callback = listener;
	}

	/**
	 * 隐藏加载窗事件。
	 * 积分获取完成回调。
	 */
	@Override
	protected void hideLoading() {
		// onFinished is tied to hiding the loading indicator, after the base class has done so.
		super.hideLoading();

		if (callback != null) {
			callback.onFinished();
		}
	}

	/**
	 * 解析积分请求响应。
	 * 读取积分信息。
	 * 积分获取回调。
	 * 释放积分请求。
	 */
	@Override
	protected void onDone(Message msg) {
		super.onDone(msg);

		ResponseHolder holder = (ResponseHolder) msg.obj;
		// score stays null unless data holds a get_score entry, in which case
		// ScoreRecord.parseFrom fills a new record from it.
		ScoreRecord score = null;

		try {
			JSONObject json = holder.getJsonObject();

			if (json.has("data")) {
				JSONObject data = json.getJSONObject("data");

				if (data.has("get_score")) {
					JSONObject scoreData = data.getJSONObject("get_score");

					score = new ScoreRecord();
					score.parseFrom(scoreData);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (callback != null) {
			callback.onScoreLoaded(score, mobile, userId, rawPassword);
		}
		holder.clear();
	}

	/**
	 * 请求积分。
	 * 获取积分请求URL。
	 * 摘要用户密码。
	 * 生成请求参数。
	 * 获取请求结果。
	 */
	@Override
	protected String getRequestUrl() throws ApiException {
		String url = AppUrls.REGIST_PLATFORM_PHONE_URL;
		// The raw password is used only to derive this value, and the callback gets the raw one
		// back unchanged.
		String password = FileNameGenerator.generator(rawPassword);
		Map<String,Object> params = new HashMap<String,Object>();

		params.put("mobile", mobile);
		params.put("password", password);
		params.put("userid", userId);
		params.put("p_code", pCode);
		params.put("p_area", pArea);
		return sendMultipart(url, params, null);
	}

	/**
	 * 提取JSON响应。
	 */
	@Override
	protected String parseResponse(String response, Message msg) throws ApiException {
		return super.parseJsonResponse(response, msg);
	}

}
