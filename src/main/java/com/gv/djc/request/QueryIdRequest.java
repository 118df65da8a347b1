/*
 * Posts an id and a type for a user through the base class's parameter-map path, using setUrl and
 * executeRequest instead of building its own URL string. onDone reads the data object and passes a
 * map holding the returned id, along with the base class's params and files, to the inherited
 * listener's onResult.
 */
package com.gv.djc.request;

import android.content.Context;
import android.os.Message;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import com.gv.app.ApiException;
import com.gv.djc.model.ApiResponse;
import com.gv.djc.model.AppUrls;
import com.gv.djc.util.BaseRequest;

public class QueryIdRequest extends BaseRequest {

	public QueryIdRequest(Context context, int userId, int id, int type) {
		super(context);
		this.setUserId(userId);
		// POST mode and both parameters are stored in the base class before getRequestUrl sets the
		// URL and calls executeRequest.
		this.setPost(true);
		this.putParam("id", Integer.valueOf(id));
		this.putParam("type", Integer.valueOf(type));
		
	}

	@Override
	protected void onDone(Message msg) {
		super.onDone(msg);
		try {
			JSONObject jObject = ((ApiResponse.ResponseHolder) msg.obj).getJsonObject();
			Map map = new HashMap();
			if (jObject.has("data")) {
				JSONObject dataObject = jObject
						.getJSONObject("data");

				if (!dataObject.isNull("userid")) {
					dataObject.getInt("userid");
				}
				// The map passed to onResult holds only "id", which defaults to 0 when missing or
				// null.
				map.put("id", dataObject.isNull("id") ? 0 : dataObject
						.getInt("id"));
				if (!dataObject.isNull("type")) {
					dataObject.getInt("type");
				}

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
		setUrl(AppUrls.DELETE_MY_PLAZA_CONCERN_URL);
		return executeRequest();
	}
}
