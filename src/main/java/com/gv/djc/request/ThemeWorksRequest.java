/*
 * Loads one page of works posted under a theme, optionally filtered by text, and maps the reply
 * for the listener. Either constructor posts the theme id and start; the second also posts
 * URL-encoded content. onDone copies paging, theme title, theme id and book fields from the data
 * object and turns each entry of its inner data array into a SquareThemeWork.
 */
package com.gv.djc.request;

import android.content.Context;
import android.os.Message;

import com.gv.app.ApiException;
import com.gv.djc.model.ApiResponse.ResponseHolder;
import com.gv.djc.model.AppUrls;
import com.gv.djc.util.BaseRequest;

import com.gv.djc.bean.SquareThemeWork;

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
 * 主题作品列表
 */
public class ThemeWorksRequest extends BaseRequest {

	public ThemeWorksRequest(Context context, int userId, int id, int start) {
		super(context);
		this.setUserId(userId);
		this.putParam("id", Integer.valueOf(id));
		this.putParam("start", Integer.valueOf(start));
	}
	
	/**
	 * If encoding failed, the catch would leave id and start posted but no content; with UTF-8,
	 * which Java always supports, encoding does not fail.
	 */
	public ThemeWorksRequest(Context context, int userId, int id, int start,String content) {
		super(context);
		try {
			this.setUserId(userId);
			this.putParam("id", Integer.valueOf(id));
			this.putParam("start", Integer.valueOf(start));			
			this.putParam("content", URLEncoder.encode(content, "UTF-8"));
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
			// Created before the data check but stored under list only when the inner data array
			// exists.
			List<SquareThemeWork> list = new ArrayList<SquareThemeWork>();
			if (json.has("data")) {
				JSONObject data = json.getJSONObject("data");				
				// The userid is only parsed, not kept; a non-numeric value throws and the listener
				// is not called.
				if(!data.isNull("userid")) data.getInt("userid");
				map.put("start", data.isNull("start") ? 0 : data.getInt("start"));
				map.put("end", data.isNull("end") ? 0 : data.getInt("end"));
				// The theme title arrives as theme_title but is stored under title.
				map.put("title", data.isNull("theme_title") ? "" : data.getString("theme_title"));
				map.put("theme_id", data.isNull("theme_id") ? 0 : data.getInt("theme_id"));
				map.put("bookid", data.isNull("bookid") ? 0 : data.getInt("bookid"));
				map.put("book_type", data.isNull("book_type") ? 0 : data.getInt("book_type"));
				
				if (data.has("data")) {
					JSONArray array = data.getJSONArray("data");
					int len = array.length();
					// A field that is missing or null in an entry becomes 0 or an empty string, so
					// a partial entry still yields a work object.
					SquareThemeWork theme; 
					for (int i = 0; i < len; i++) {
						JSONObject obj = array.getJSONObject(i);
						theme = new SquareThemeWork();
						theme.setUserid(obj.isNull("userid") ? 0 : obj.getInt("userid"));
						theme.setAuthor(obj.isNull("author") ? "" : obj.getString("author"));
						theme.setPraise(obj.isNull("praise") ? 0 : obj.getInt("praise"));
						theme.setContent(obj.isNull("content") ? "" : obj.getString("content"));
						theme.setThumb(obj.isNull("thumb") ? "" : obj.getString("thumb"));
						theme.setComment_num(obj.isNull("comment_num") ? 0 : obj.getInt("comment_num"));
						theme.setId(obj.isNull("id") ? 0 : obj.getInt("id"));
						theme.setShare_count(obj.isNull("share_count") ? 0 : obj.getInt("share_count"));
						theme.setW(obj.isNull("w") ? 0 : obj.getInt("w"));
						theme.setH(obj.isNull("h") ? 0 : obj.getInt("h"));
						theme.setPage_count(obj.isNull("page_count") ? 0 : obj.getInt("page_count"));
						theme.setSrc_server_id(obj.isNull("src_server_id") ? 0 : obj.getInt("src_server_id"));
						theme.setHead(obj.isNull("head") ? "" : obj.getString("head"));						
						list.add(theme);
					}
					map.put("list", list);
				}
				// Runs only when the reply has a data object; a JSONException from any entry stops
				// the whole page from reaching the listener.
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
		this.setUrl(AppUrls.PLAZA_THEME_WORKS_URL);
		return this.executeRequest();
	}
}
