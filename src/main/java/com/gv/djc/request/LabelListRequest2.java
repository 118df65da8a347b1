/*
 * Fetches the label list for a user and type. onDone first passes the whole response JSON to
 * reportStatus with code 8. It then reads the nested "data" object into Category objects and hands
 * them to a LabelListCallback along with the "src_host" prefix. No callback fires when either
 * "data" level is missing or when parsing throws.
 */
package com.gv.djc.request;

import android.content.Context;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.gv.app.ApiException;
import com.gv.djc.model.ApiResponse;
import com.gv.djc.model.AppUrls;
import com.gv.djc.model.Category;
import com.gv.djc.util.BaseRequest;

/**
 * 	获取标签列表
 */
public class LabelListRequest2 extends BaseRequest {
	
	private LabelListCallback callback;
	private int userId;
	private int type;

	public LabelListRequest2(Context context, int userId, int type, LabelListCallback listener) {
		super(context);
		this.userId = userId;
		this.type = type;
		this.callback = listener;
	}

	@Override
	protected void hideLoading() {
		// This override only forwards to BaseRequest; it ties no callback to hiding the loader.
		super.hideLoading();
	}

	@Override
	protected void onDone(Message msg) {
		super.onDone(msg);
		ApiResponse.ResponseHolder holder = (ApiResponse.ResponseHolder)msg.obj;
		try {
			JSONObject json = holder.getJsonObject();
			
			// The full JSON is serialized to a string before any "data" check, so it is reported
			// even when the reply has no data.
			reportStatus(8, json.toString());
			
			if (json.has("data")) {
				json = json.getJSONObject("data");
				// A missing src_host gives an empty prefix, which is passed to the callback as is.
				String prefix = json.has("src_host") ? json.getString("src_host") : "";
				if(json.has("data")){
					JSONArray array = json.getJSONArray("data");
					final int counts = array.length();
					List<Category> categories = new ArrayList<Category>();
					for (int i = 0; i < counts; i++) {
						JSONObject item = array.getJSONObject(i);
						Category category = new Category();
						// label_id uses isNull(), so a missing or JSON null id defaults to 0. The
						// other keys use has(), so a key present with a JSON null is read, not defaulted.
						category.setCategoryId(item.isNull("label_id") ? 0 : item.getInt("label_id"));
						// labelname becomes the category name and pic_url its icon; missing keys
						// give empty strings.
						category.setCategoryName(item.has("labelname") ? item.getString("labelname") : "");
						category.setCategoryIcon(item.has("pic_url") ? item.getString("pic_url") : "");
						categories.add(category);
					}
					if(callback != null){
						// The callback receives the requested userId and type together with the
						// list and prefix.
						callback.onLoaded(userId, type, categories, prefix);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		holder.clear();
	}

	@Override
	protected String getRequestUrl() throws ApiException {
		// Parameters are appended with "&", relying on TAG_LIST_URL to carry the opening "?".
		String url = AppUrls.TAG_LIST_URL + "&userid=" + userId + "&type=" + type + "&ui=0&ui_id=0";
		return sendRequest(url);
	}
	
	@Override
	protected String parseResponse(String response, Message msg) throws ApiException {
		return super.parseJsonResponse(response, msg);
	}

	/**
	 * onLoaded is the only callback; there is no empty or error callback in this interface.
	 */
	public interface LabelListCallback{
		public void onLoaded(int userid, int type, List<Category> categories, String prefix);
	}
}
