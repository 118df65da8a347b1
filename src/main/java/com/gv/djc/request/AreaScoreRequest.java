/*
 * Sends a user's chosen city, county and town to the server as a POST and reports any points the
 * server grants for the choice. The constructor fills six parameters, an id and a name for each
 * level. getRequestUrl sets the endpoint before it delegates to executeRequest. onDone parses the
 * reply and hands a ScoreRecord, or null, to the listener.
 */
package com.gv.djc.request;

import android.content.Context;
import android.os.Message;

import org.json.JSONException;
import org.json.JSONObject;

import com.gv.app.ApiException;
import com.gv.djc.model.ApiResponse.ResponseHolder;
import com.gv.djc.model.AppUrls;
import com.gv.djc.model.CategoryNode;
import com.gv.djc.model.ScoreRecord;
import com.gv.djc.util.BaseRequest;

public class AreaScoreRequest extends BaseRequest {
	
	// 添加区域信息(地市, 县区, 乡镇)
	public AreaScoreRequest(Context context, int userId, CategoryNode city, CategoryNode area, CategoryNode town) {
		super(context, true);
		
		int classId = 0;
		String name = "";
		
		setUserId(userId);
		setPost(true);
		
		// A missing level is sent as id 0 with an empty name, so passing only a city yields
		// area_id1=0 and area_id2=0 with blank names; the two locals are reused for each level in
		// turn.
		classId = city != null ? city.getClassId() : 0;
		name = city != null ? city.getClassName() : "";
		putParam("area_id", classId);
		putParam("area_id_name", name);
		
		classId = area != null ? area.getClassId() : 0;
		name = area != null ? area.getClassName() : "";
		putParam("area_id1", classId);
		putParam("area_id1_name", name);
		
		classId = town != null ? town.getClassId() : 0;
		name = town != null ? town.getClassName() : "";
		putParam("area_id2", classId);
		putParam("area_id2_name", name);
	}

	@Override
	protected void onDone(Message msg) {
		super.onDone(msg);

		ResponseHolder holder = (ResponseHolder) msg.obj;
		
		try {
			JSONObject jresult = holder.getJsonObject();
			
			if (jresult.has("data")) {			
				jresult = jresult.getJSONObject("data");
				
				ScoreRecord score = null;
				
				// The score stays null when the reply has data but no get_score object, and the
				// listener is still told; it is not told when data itself is absent or parsing
				// throws.
				if (jresult.has("get_score")) {
					jresult = jresult.getJSONObject("get_score");
					score = new ScoreRecord();
					score.parseFrom(jresult);							
				}

				if (listener != null) {
					listener.onResult(score, params, files);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// Reached after both a normal parse and a JSONException, since the catch does not return.
		holder.clear();
	}

	@Override
	protected String getRequestUrl() throws ApiException {
		this.setUrl(AppUrls.CHOOSE_SELF_CITY_URL);
		
		return super.executeRequest();
	}
}
