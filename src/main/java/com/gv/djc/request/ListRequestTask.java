/*
 * Request task that stores all its parameters in BaseRequest through putParam at construction and
 * marks the call as POST. getRequestUrl only sets PLAZA_WORK_COLLECT_DELETE_URL and runs
 * executeRequest. The parameters are ui and ui_id set to 0, the type, and id.
 */
package com.gv.djc.request;

import android.content.Context;
import android.os.Message;

import com.gv.app.ApiException;
import com.gv.djc.model.ApiResponse;
import com.gv.djc.model.AppUrls;
import com.gv.djc.util.BaseRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListRequestTask extends BaseRequest {

	public static final int TYPE_LIST = 0;
	public static final int TYPE_SINGLE = 1;

	public ListRequestTask(Context context, int userId, int[] ids, int req_type) {
		super(context);
		setUserId(userId);
		putParam("ui", 0);
		putParam("ui_id", 0);
		putParam("type", req_type);

		String param = "";

		// The literal 0 matches TYPE_LIST. Ids are taken up to the first 0, so {4, 0, 7} gives
		// [4]; any other type sends an empty id.
		if (req_type == 0) {
			JSONArray array = new JSONArray();
			for (int i = 0; i<ids.length; i++) {
				int wid = ids[i];
				if (wid != 0) {
					array.put(wid);
				} else {
					break;
				}
			}

			param = array.toString();

		}

		putParam("id", param);

		setPost(true);
	}

	@Override
	protected void onDone(Message msg) {
		super.onDone(msg);
		ApiResponse.ResponseHolder holder = (ApiResponse.ResponseHolder) msg.obj;
		JSONObject json = null;
		try {
			json = holder.getJsonObject();
			if (json.has("data")) {
				JSONObject data = json.getJSONObject("data");

			}
		} catch (JSONException e) {
			e.printStackTrace();

		}
		holder.clear();
	}

	@Override
	protected String getRequestUrl() throws ApiException {

		setUrl(AppUrls.PLAZA_WORK_COLLECT_DELETE_URL);

		return executeRequest();
	}
}
