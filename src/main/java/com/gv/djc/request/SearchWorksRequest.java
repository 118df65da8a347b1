/*
 * Builds a paged text search over square works and maps the JSON reply for the listener. The
 * constructor posts the URL-encoded search text, the start offset, the ui value given by the
 * caller and a ui_id of 0. onDone copies userid, content, start, end and cdn from the data object
 * and turns its inner data array into ThemeItem objects.
 */
package com.gv.djc.request;

import android.content.Context;
import android.os.Message;

import com.gv.app.ApiException;
import com.gv.djc.model.ApiResponse.ResponseHolder;
import com.gv.djc.model.AppUrls;
import com.gv.djc.model.ThemeItem;
import com.gv.djc.util.BaseRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索作品
 */
public class SearchWorksRequest extends BaseRequest {

	public SearchWorksRequest(Context context, int userId, String content, int start,String ui) {
		super(context);
		try {
			this.setUserId(userId);
			// UTF-8 is always supported by Java, so the catch is not expected to run; if it did,
			// the user id would already be set but no params would be posted.
			this.putParam("content", URLEncoder.encode(content, "UTF-8"));
			this.putParam("start", Integer.valueOf(start));
			this.putParam("ui",ui);
			this.putParam("ui_id", 0);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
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
				map.put("userid", data.isNull("userid") ? 0 : data.getInt("userid"));
				map.put("content", data.isNull("content") ? "" : data.getString("content"));
				// Unlike the recommended-works request, start is taken from the reply rather than
				// from the requested offset, and is 0 when the reply omits it.
				map.put("start", data.isNull("start") ? 0 : data.getInt("start"));
				map.put("end", data.isNull("end") ? 0 : data.getInt("end"));
				map.put("cdn", data.isNull("cdn") ? "" : data.getString("cdn"));
				if (data.has("data")) {
					JSONArray array = data.getJSONArray("data");
					List<ThemeItem> list = new ArrayList<ThemeItem>();
					int len = array.length();
					for (int i = 0; i < len; i++) {
						JSONObject obj = array.getJSONObject(i);
						ThemeItem theme = new ThemeItem();
						theme.setId(obj.isNull("id") ? 0 : obj.getInt("id"));
						theme.setTitle(obj.isNull("title") ? "" : obj.getString("title"));
						theme.setLabelId(obj.isNull("label_id") ? "" : obj.getString("label_id"));
						// The keys differ from the recommended list: creation time is read from
						// creat_time and the work count from works_num, and missing or null fields
						// become 0 or an empty string.
						theme.setCreatTime(obj.isNull("creat_time") ? "" : obj.getString("creat_time"));
						theme.setThumb(obj.isNull("thumb") ? "" : obj.getString("thumb"));
						theme.setLabelName(obj.isNull("labelname") ? "" : obj.getString("labelname"));
						theme.setWorksNum(obj.isNull("works_num") ? 0 : obj.getInt("works_num"));
						theme.setBookId(obj.isNull("bookid") ? 0 : obj.getInt("bookid"));
						theme.setBookType(obj.isNull("book_type") ? 0 : obj.getInt("book_type"));
						list.add(theme);
					}
					map.put("list", list);
				}
				// Called only when the reply has a data object; if the inner array is absent, the
				// map has no list entry.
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
		// Sends the request to the theme search address through the base class's executeRequest.
		this.setUrl(AppUrls.SEARCH_PLAZA_THEME_LIST_URL);
		return this.executeRequest();
	}
}
