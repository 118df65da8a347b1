/*
 * Posts an id and a type for a user through BaseRequest's shared parameter path and hands the
 * returned id back to the inherited listener. The constructor fills the parameters and switches
 * the request to POST. getRequestUrl sets the URL and runs executeRequest. onDone reads the data
 * object and builds a small result map.
 */
package com.gv.djc.request;

import android.content.Context;
import android.os.Message;

import com.gv.app.ApiException;
import com.gv.djc.model.ApiResponse;
import com.gv.djc.model.AppUrls;
import com.gv.djc.util.BaseRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ItemInfoTask extends BaseRequest {

	public ItemInfoTask(Context c, int userId, int id, int type) {
		super(c);
		setUserId(userId);
		setPost(true);
		putParam("id", id);
		putParam("type", type);
	}

	@Override
	protected void onDone(Message msg) {
		super.onDone(msg);
		ApiResponse.ResponseHolder holder = (ApiResponse.ResponseHolder) msg.obj;
		try {
			JSONObject o = holder.getJsonObject();
			// Only id goes into the map passed to onResult. A missing or null id becomes 0.
			Map<String, Object> map = new HashMap<String, Object>();
			if(o.has("data")){
				JSONObject data = o.getJSONObject("data");
				int userid = data.isNull("userid") ? 0 :data.getInt("userid");
				map.put("id", data.isNull("id") ? 0 :data.getInt("id"));
				int type = data.isNull("type") ? 0 :data.getInt("type");
				// listener, params and files are inherited fields. onResult gets the request's own
				// params and files back, together with the parsed map.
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
		setUrl(AppUrls.ADD_MY_PLAZA_CONCERN_URL);
		return executeRequest();
	}
}
