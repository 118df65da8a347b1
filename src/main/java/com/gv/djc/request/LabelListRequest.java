/*
 * Fetches the label list of a given type together with the labels the user has picked, and
 * delivers them as AttrItem objects with the picked ones marked and placed first. The constructor
 * sets the user id, the type and a 0/1 self flag, and lets the caller choose whether progress is
 * shown. getRequestUrl runs the request against the tag-list endpoint.
 */
package com.gv.djc.request;

import android.content.Context;
import android.os.Message;

import com.gv.app.ApiException;
import com.gv.djc.model.ApiResponse.ResponseHolder;
import com.gv.djc.model.AppUrls;
import com.gv.djc.model.AttrItem;
import com.gv.djc.util.BaseRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LabelListRequest extends BaseRequest {

	public LabelListRequest(Context context, int userId, int type, boolean self, boolean progress) {
		super(context, progress);
		setUserId(userId);
		putParam("type", type);
		putParam("self", self ? 1 : 0);
	}

	@Override
	protected void onDone(Message msg) {
		super.onDone(msg);
		ResponseHolder holder = (ResponseHolder) msg.obj;
		try {
			JSONObject json = holder.getJsonObject();
			if(json.has("data")){
				json = json.getJSONObject("data");
				// The map finds items by label id for the self pass below, while the list keeps
				// the server's order.
				Map<Integer, AttrItem> map = new HashMap<Integer, AttrItem>();
				List<AttrItem> list = new ArrayList<AttrItem>();
				JSONArray array;
				if(json.has("data")){
					array = json.getJSONArray("data");
					int size = array.length();
					for(int i = 0; i < size; i++){
						JSONObject jso = array.getJSONObject(i);
						AttrItem item = new AttrItem();
						item.setId(jso.isNull("label_id") ? 0 : jso.getInt("label_id"));
						item.setLabelName(jso.isNull("labelname") ? "" : jso.getString("labelname"));
						item.setPicUrl(jso.isNull("pic_url") ? "" : jso.getString("pic_url"));
						map.put(item.getId(), item);
						list.add(item);
					}
				}
				// the user's own labels are marked and moved to the front
				if(json.has("self")){
					array = json.getJSONArray("self");
					// Walking the self array backwards and inserting each match at index 0 keeps
					// the self array's order. For self ids [5, 9], 9 moves to the front first and
					// then 5, giving [5, 9, ...]. Ids that are absent from the full list are
					// ignored.
					for(int i = array.length() - 1; i > -1; i--){
						JSONObject jso = array.getJSONObject(i);
						int id = jso.isNull("label_id") ? 0 : jso.getInt("label_id");
						if(map.containsKey(id)){
							AttrItem item = map.get(id);
							item.setSelected(1);
							list.remove(item);
							list.add(0, item);
						}
					}
				}
				
				if(listener != null)
					listener.onResult(list, params, files);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		holder.clear();
	}

	@Override
	protected String getRequestUrl() throws ApiException {
		setUrl(AppUrls.SELF_TAG_LIST_URL);
		return super.executeRequest();
	}
}
