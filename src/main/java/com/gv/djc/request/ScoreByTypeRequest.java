/*
 * Asks the server for the points tied to one event type for a user and hands the resulting
 * ScoreRecord, or null, to the listener. onDone walks data.get_score and parses it when both
 * levels are present.
 */
package com.gv.djc.request;

import android.content.Context;
import android.os.Message;

import org.json.JSONException;
import org.json.JSONObject;

import com.gv.app.ApiException;
import com.gv.djc.model.ApiResponse.ResponseHolder;
import com.gv.djc.model.AppUrls;
import com.gv.djc.model.ScoreRecord;
import com.gv.djc.util.BaseRequest;

/**
 * 获取积分（根据类型和用户ID）
 */
public class ScoreByTypeRequest extends BaseRequest {
	
	public static final int DEFAULT_TYPE = 0;

	// 构造函数
	public ScoreByTypeRequest(Context context, int userId, int eventType) {
		super(context);
		
		setUserId(userId);
		putParam("type", eventType);
	}

	// 获取成功
	@Override
	protected void onDone(Message msg) {
		super.onDone(msg);

		ResponseHolder holder = (ResponseHolder) msg.obj;

		// Declared outside the try so the listener, when set, is called even on failure, with null
		// when data or get_score is absent or the JSON fails to parse.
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

		if (listener != null) {
			listener.onResult(score, params, files);
		}
		
		holder.clear();
	}

	@Override
	protected String getRequestUrl() throws ApiException {
		// The URL must be set before executeRequest, which sends to it.
		this.setUrl(AppUrls.CHECK_SCORE_EVENT_URL);
		
		return super.executeRequest();
	}
}
