/*
 * Builds the paged request for recommended works on the square and turns its JSON reply into a map
 * for the listener. The constructor stores the user id and posts the home type and start offset,
 * and getRequestUrl points the base request at the square theme address. onDone runs when the
 * reply arrives and copies end, cdn and a ThemeItem list from the data object, adding the start
 * offset this request was built with.
 */
package com.gv.djc.request;

import android.content.Context;
import android.os.Message;

import com.gv.app.ApiException;
import com.gv.djc.model.ApiResponse.ResponseHolder;
import com.gv.djc.model.AppUrls;
import com.gv.djc.model.ThemeItem;
import com.gv.djc.util.BaseRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广场推荐作品
 */
public class HomeWorksRequest extends BaseRequest {
	/**
	 * Kept so onDone can report the offset that was asked for; the reply's own start value is
	 * never read here.
	 */
	private int startOffset = 0;  //startOffset 起始页码  
	public HomeWorksRequest(Context context, int userId, int type, int start) {
		super(context);
		this.setUserId(userId);
		this.putParam("home", Integer.valueOf(type));
		this.putParam("start", Integer.valueOf(start));
	    this.startOffset = start;
	}

	@Override
	protected void onDone(Message msg) {
		super.onDone(msg);
		try {
			ResponseHolder result = (ResponseHolder) msg.obj;
			JSONObject json = result.getJsonObject();
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("start", this.startOffset);  
			// Without a data object no map is sent, so the listener hears nothing; a JSONException
			// partway through also ends the method before the listener runs.
			if (json.has("data")) {
				JSONObject data = json.getJSONObject("data");
				map.put("end", data.isNull("end") ? 0 : data.getInt("end"));
				map.put("cdn", data.isNull("cdn") ? "" : data.getString("cdn"));
				if (data.has("data")) {
					JSONArray array = data.getJSONArray("data");
					List<ThemeItem> list = new ArrayList<ThemeItem>();
					int len = array.length();
					for (int i = 0; i < len; i++) {
						JSONObject obj = array.getJSONObject(i);
						ThemeItem theme = new ThemeItem();
						// isNull is also true for an absent key, so each missing field falls back
						// to 0 or an empty string; the work count is read from work_num.
						theme.setId(obj.isNull("id") ? 0 : obj.getInt("id"));
						theme.setTitle(obj.isNull("title") ? "" : obj.getString("title"));
						theme.setThumb(obj.isNull("thumb") ? "" : obj.getString("thumb"));
						theme.setLabelId(obj.isNull("label_id") ? "" : obj.getString("label_id"));
						theme.setLabelName(obj.isNull("labelname") ? "" : obj.getString("labelname"));
						theme.setCreatTime(obj.isNull("create_time") ? "" : obj.getString("create_time"));
						theme.setWorksNum(obj.isNull("work_num") ? 0 : obj.getInt("work_num"));
						theme.setBookId(obj.isNull("bookid") ? 0 : obj.getInt("bookid"));
						theme.setBookType(obj.isNull("book_type") ? 0 : obj.getInt("book_type"));
						list.add(theme);
					}
					map.put("list", list);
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
		this.setUrl(AppUrls.PLAZA_THEME_URL);
		return this.executeRequest();
	}
}
