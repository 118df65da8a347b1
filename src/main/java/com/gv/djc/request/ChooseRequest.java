/*
 * Saves the tags a user picked for a given type with a POST, and reports the stored choices plus
 * any points awarded. The constructor stores the choices as a List<Integer>, and getRequestUrl
 * replaces that list with its JSON array text before sending. onDone reads back data.choose and an
 * optional data.get_score into a map for the listener.
 */
package com.gv.djc.request;

import android.content.Context;
import android.os.Message;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.gv.app.ApiException;
import com.gv.djc.model.ApiResponse.ResponseHolder;
import com.gv.djc.model.AppUrls;
import com.gv.djc.model.ScoreRecord;
import com.gv.djc.util.BaseRequest;

/**
 * 添加标签
 */
public class ChooseRequest extends BaseRequest {

	public ChooseRequest(Context context, int userId, int type, List<Integer> list) {
		super(context);
		
		setUserId(userId);
		putParam("type", type);
		putParam("choose", list);
		this.setPost(true);
	}

	protected void onDone(Message msg) {
		super.onDone(msg);

		ResponseHolder holder = (ResponseHolder) msg.obj;
		
		try {
			JSONObject jresult = holder.getJsonObject();
			
			if (jresult.has("data")) {			
				jresult = jresult.getJSONObject("data");
				
				Map<String, Object> map = new HashMap<String, Object>();
				
				List<Integer> choose = new ArrayList<Integer>();
				// choose is required inside data: if it is missing, getJSONArray throws and the
				// listener is never called, though holder.clear still runs.
				JSONArray array = jresult.getJSONArray("choose");
				int n = array.length();
				
				for (int i = 0; i < n; i++) {
					choose.add(array.getInt(i));
				}
				
				map.put("choose", choose);
				
				// get_score is optional; without it the map holds only choose.
				if (jresult.has("get_score")) {
					jresult = jresult.getJSONObject("get_score");
					
					ScoreRecord score = new ScoreRecord();
					
					score.parseFrom(jresult);
					
					map.put("get_score", score);
				}

				if (listener != null) {
					listener.onResult(map, params, files);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		holder.clear();
	}

	@Override
	protected String getRequestUrl() throws ApiException {
		this.setUrl(AppUrls.CHOOSE_SELF_TAG_URL);
		
		try {
			// The cast and loop turn [3, 7] into the string "[3,7]" under the same key; a null
			// list, or a second call when the value is already a String, throws, the catch prints
			// it, and the request goes out with whatever value is stored.
			List<Integer> choose = (List<Integer>) params.get("choose");
			JSONArray array = new JSONArray();
			
			int n = choose.size();
			
			for (int i = 0; i < n; i++) {
				array.put(choose.get(i));
			}
			
			putParam("choose", array.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return super.executeRequest();
	}
}
