/*
 * Fetches the recommendation titles for the main screen and delivers them as Item objects, using
 * the position id as id, the name as label and the thumb as value. The listener is called even
 * when the reply lacks "data", in which case it receives an empty list.
 */
package com.gv.djc.request;

import android.content.Context;
import android.os.Message;

import com.gv.app.ApiException;
import com.gv.djc.model.ApiResponse.ResponseHolder;
import com.gv.djc.model.AppUrls;
import com.gv.djc.model.Item;
import com.gv.djc.util.BaseRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecommendListRequest extends BaseRequest{

	public RecommendListRequest(Context context, int userId) {
		super(context);
		// The user id is sent as a plain "userid" parameter together with fixed ui values, not
		// through setUserId.
		putParam("userid",userId);
		putParam("ui", "FragmentRecommend");
		putParam("ui_id", 0);
	}
	
	@Override
	protected void onDone(Message msg) {
		super.onDone(msg);
		ResponseHolder holder = (ResponseHolder) msg.obj;
		try {
			JSONObject json = holder.getJsonObject();
			List<Item> items = new ArrayList<Item>();
			JSONArray array;
			if(json.has("data")){
				array = json.getJSONArray("data");
				int length = array.length();
				for(int i = 0; i < length; i++){
					JSONObject object = array.getJSONObject(i);
					Item item = new Item();
					item.setId(object.isNull("posid") ? 0 : object.getInt("posid"));
					item.setLabel(object.isNull("name") ? "" : object.getString("name"));
					item.setValue(object.isNull("thumb") ? "" : object.getString("thumb"));
					items.add(item);
				}
			}
			if (listener != null)
				listener.onResult(items, params, files);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected String getRequestUrl() throws ApiException {
		// setUrl must run before executeRequest.
		setUrl(AppUrls.MAIN_RECOMMEND_TITLE_URL);
		return super.executeRequest();
	}

}
