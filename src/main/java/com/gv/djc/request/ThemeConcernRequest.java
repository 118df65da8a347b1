/*
 * Asks whether the user follows a theme and reports the answer to the listener. The constructor
 * posts the theme id, type, start and a fixed ui name with ui_id 0. onDone copies start, id and
 * is_concern from the reply's data object, using 0 for any that are missing.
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主题关注请求
 */
public class ThemeConcernRequest extends BaseRequest {

	public ThemeConcernRequest(Context context, int userId, int id, int type, int start) {
		super(context);
		this.setUserId(userId);
		this.putParam("id", Integer.valueOf(id));
		this.putParam("type", Integer.valueOf(type));
		this.putParam("start", Integer.valueOf(start));		
		this.putParam("ui", "SquareThemeActivity");
		this.putParam("ui_id", 0);
	}

	@Override
	protected void onDone(Message msg) {
		super.onDone(msg);
		try {
			ResponseHolder result = (ResponseHolder) msg.obj;
			JSONObject json = result.getJsonObject();
			Map<String, Object> map = new HashMap<String, Object>();
			if (json.has("data")) {
				JSONObject data = json.getJSONObject("data");				
				// The userid is only parsed, not stored; if it is not a number, the JSONException
				// ends onDone before the listener runs.
				if(!data.isNull("userid")) data.getInt("userid");
				map.put("start", data.isNull("start") ? 0 : data.getInt("start"));				
				map.put("id", data.isNull("id") ? 0 : data.getInt("id"));
				map.put("is_concern", data.isNull("is_concern") ? 0 : data.getInt("is_concern"));			
				if (listener != null) {
					listener.onResult(map, params, files);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected String getRequestUrl() throws ApiException {
		this.setUrl(AppUrls.CONCERN_STATUS_URL);
		return this.executeRequest();
	}
}
