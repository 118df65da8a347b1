/*
 * Loads the page list for one category with a GET and delivers it to a PagesCallback as MovieBrief
 * objects. The category id is fixed at construction and appended to the endpoint in getRequestUrl.
 * parseResponse reads the reply as JSON. onDone then turns each array entry into a MovieBrief,
 * copying one JSON key into each setter.
 */
package com.gv.djc.request;

import android.content.Context;
import android.os.Message;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.gv.app.ApiException;
import com.gv.djc.model.ApiResponse.ResponseHolder;
import com.gv.djc.model.AppUrls;
import com.gv.djc.model.MovieBrief;
import com.gv.djc.util.BaseRequest;

/**
 * 小说章节列表
 */
public class CategoryPagesRequest extends BaseRequest {

	private PagesCallback callback;
	
	private int categoryId = 0;
	
	public CategoryPagesRequest(Context activity, int categoryId, PagesCallback callback) {
		super(activity);
		
		this.categoryId = categoryId;
		this.callback = callback;
	}
	
	protected void onDone(Message msg) {
		super.onDone(msg);

		ResponseHolder holder = (ResponseHolder) msg.obj;
		
		try {
			JSONObject jsonResult = holder.getJsonObject();
			JSONArray rawList = null;
			
			ArrayList<MovieBrief>list = null;
			
			if (jsonResult.has("data")) {
				// Here data is read directly as an array, not as an object holding a nested data
				// key; if it is an object, getJSONArray throws and the callback is skipped.
				rawList = jsonResult.getJSONArray("data");
				
				list = new ArrayList<MovieBrief>();
				
				int size = rawList.length();
				
				JSONObject jsonObj = null;
				MovieBrief obj = null;
				
				for (int i = 0; i < size; i++) {
					jsonObj = rawList.getJSONObject(i);
					
					obj = new MovieBrief();
					
					// Absent or null keys become empty strings, and numeric fields such as width
					// or size are read in string form, so 640 arrives as "640".
					obj.setTitle(jsonObj.isNull("id") ? "" : jsonObj.getString("id"));
					obj.setCoverUrl(jsonObj.isNull("carid") ? "" : jsonObj.getString("carid"));
					obj.setSubtitle(jsonObj.isNull("page") ? "" : jsonObj.getString("page"));
					obj.setUpdateTime(jsonObj.isNull("image") ? "" : jsonObj.getString("image"));
					obj.setScore(jsonObj.isNull("width") ? "" : jsonObj.getString("width"));
					obj.setCategory(jsonObj.isNull("height") ? "" : jsonObj.getString("height"));
					obj.setDirector(jsonObj.isNull("size") ? "" : jsonObj.getString("size"));
					obj.setActors(jsonObj.isNull("time") ? "" : jsonObj.getString("time"));
					obj.setStatus(jsonObj.isNull("filename") ? "" : jsonObj.getString("filename"));
					obj.setTags(jsonObj.isNull("n_size") ? "" : jsonObj.getString("n_size"));
					obj.setDescription(jsonObj.isNull("l_size") ? "" : jsonObj.getString("l_size"));
					obj.setRemark(jsonObj.isNull("status") ? "" : jsonObj.getString("status"));
					obj.setPageUrl(jsonObj.isNull("is_body") ? "" : jsonObj.getString("is_body"));
					
					list.add(obj);
				}
			}
			
			// Also called with null when the reply has no data key, so the callback must handle
			// null as well as an empty list.
			if (callback != null) {
				callback.onPagesLoaded(list);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	protected String getRequestUrl() throws ApiException {
		// With categoryId 12 the query gains &ui=0&ui_id=0&cid=12.
		final String url = AppUrls.MATRIAL_CHAPTER_URL + "&ui=0&ui_id=0&cid=" + categoryId;
		return sendRequest(url);
	}
	
	@Override
	protected String parseResponse(String response, Message msg) throws ApiException {
		return parseJsonResponse(response, msg);
	}
	
	public interface PagesCallback {
		public void onPagesLoaded(ArrayList<MovieBrief> list);
	}
}
