/*
 * Changes a user's sex on the server and reports the points awarded for it through ScoreCallback.
 * getRequestUrl posts sex and userid as a multipart form, and parseResponse reads the reply as
 * JSON. onDone parses data.get_score into a ScoreRecord and passes it to the callback with the
 * same user id and sex.
 */
package com.gv.djc.request;

import android.content.Context;
import android.os.Message;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import com.gv.app.ApiException;
import com.gv.djc.model.ApiResponse.ResponseHolder;
import com.gv.djc.model.AppUrls;
import com.gv.djc.model.ScoreRecord;
import com.gv.djc.util.BaseRequest;

/**
 * 修改性别（返回获得的积分）
 */
public class ScoreRequest3 extends BaseRequest {

	protected ScoreCallback callback;
	
	protected int userId52;
	protected int sex;

	public ScoreRequest3(Context context, int userId, int sex, ScoreCallback callback) {
		super(context, true);
		
		this.sex = sex;
		this.userId52 = userId;
		this.callback = callback;
	}

	// 获取成功
	protected void onDone(Message msg) {
		super.onDone(msg);

		ResponseHolder holder = (ResponseHolder) msg.obj;

		// Left null when data or get_score is missing or unreadable; onScoreLoaded still runs with
		// that null.
		ScoreRecord score = null;

		try {
			JSONObject result = holder.getJsonObject();

			if (result.has("data")) {
				result = result.getJSONObject("data");
				
				if (result.has("get_score")) {
					result = result.getJSONObject("get_score");
					score = new ScoreRecord();
					score.parseFrom(result);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		if (callback != null) {
			callback.onScoreLoaded(score, userId52, sex);
		}
		
		holder.clear();
	}

	@Override
	protected String getRequestUrl() throws ApiException {
		final String url = AppUrls.CHANGE_SEX_URL;

		// This local map shadows the inherited params; only sex and userid are given to
		// sendMultipart.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("sex", sex);
		params.put("userid", userId52);

		return this.sendMultipart(url, params, null);
	}

	@Override
	protected String parseResponse(String response, Message msg)
			throws ApiException {
		return parseJsonResponse(response, msg);
	}

	/**
	 * Every call to hideLoading, from this class or the base, also triggers onFinish after the
	 * base work, so the caller can tidy up whether or not a score arrived.
	 */
	@Override
	protected void hideLoading() {
		super.hideLoading();
		
		if (callback != null) {
			callback.onFinish();
		}
	}

	public interface ScoreCallback {
		void onScoreLoaded(ScoreRecord score, int userId, int sex);
		void onFinish();
	}
}
