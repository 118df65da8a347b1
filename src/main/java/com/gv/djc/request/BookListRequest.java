/*
 * Runs a paged search by keyword with a GET and returns one page of results as a map. The
 * constructor URL-encodes the text and remembers the start offset. onDone echoes that offset under
 * start, adds the server's end value and, when present, a list of MovieDetail built from each
 * entry. The listener receives the map together with the request's params and files.
 */
package com.gv.djc.request;

import android.content.Context;
import android.os.Message;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.gv.app.ApiException;
import com.gv.djc.model.ApiResponse.ResponseHolder;
import com.gv.djc.model.AppUrls;
import com.gv.djc.model.MovieDetail;
import com.gv.djc.util.BaseRequest;

/**
 * 小说搜索列表请求
 */
public class BookListRequest extends BaseRequest {

	/**
	 * Kept so onDone can report which page the result belongs to; this value is not read back from
	 * the server reply.
	 */
	private int startIndex = 0;

	public BookListRequest(Context activity, int userId, String content, int start) {
		super(activity);

		setUserId(userId);
		setPost(false);
		
		String utf8Content = "";
		
		try {
			// Encodes as UTF-8 form text, so a space becomes a plus and non-ASCII characters
			// become percent-escaped bytes; if encoding throws, an empty content is sent.
			utf8Content = URLEncoder.encode(content, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		putParam("content", utf8Content);
		putParam("start", start);
		
		this.startIndex = start;
		
		putParam("ui_id", 0);
	}

	protected void onDone(Message msg) {
		super.onDone(msg);

		ResponseHolder holder = (ResponseHolder) msg.obj;

		try {
			JSONObject jresult = holder.getJsonObject();
			JSONArray rawlist = null;

			Map<String, Object> map = new HashMap<String, Object>();
			map.put("start", startIndex);

			if (jresult.has("data")) {
				jresult = jresult.getJSONObject("data");
				// A missing or null end is reported as 0.
				map.put("end", jresult.isNull("end") ? 0 : jresult.getInt("end"));
				
				// The result list sits under a second data key inside the outer data object;
				// without it the map carries only start and end.
				if (jresult.has("data")) {
					rawlist = jresult.getJSONArray("data");

					ArrayList<MovieDetail> list = new ArrayList<MovieDetail>();

					int n = rawlist.length();
					JSONObject obj = null;
					MovieDetail detail = null;

					for (int i = 0; i < n; i++) {
						obj = rawlist.getJSONObject(i);
						detail = new MovieDetail();

						// isNull is also true for an absent key, so every missing or null field
						// becomes an empty string; each JSON key is copied as a string into the
						// setter on its own line, whatever that setter is named.
						detail.setName(obj.isNull("bookid") ? "" : obj.getString("bookid"));
						detail.setPoster(obj.isNull("catid") ? "" : obj.getString("catid"));
						detail.setDirector(obj.isNull("title") ? "" : obj.getString("title"));
						detail.setActors(obj.isNull("typeid") ? "" : obj.getString("typeid"));
						detail.setYear(obj.isNull("thumb") ? "" : obj.getString("thumb"));
						detail.setRegion(obj.isNull("help") ? "" : obj.getString("help"));
						detail.setGenre(obj.isNull("description") ? "" : obj.getString("description"));
						detail.setLanguage(obj.isNull("author") ? "" : obj.getString("author"));
						detail.setStatus(obj.isNull("status_bz") ? "" : obj.getString("status_bz"));
						detail.setUpdateTime(obj.isNull("gx_type") ? "" : obj.getString("gx_type"));
						detail.setTags(obj.isNull("updatetime") ? "" : obj.getString("updatetime"));
						detail.setSummary(obj.isNull("update_chapter_name") ? "" : obj.getString("update_chapter_name"));
						detail.setLink(obj.isNull("views") ? "" : obj.getString("views"));

						list.add(detail);
					}

					map.put("list", list);
				}

				// Called only when the outer data key exists; a JSONException anywhere above skips
				// it, so no result is delivered.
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
		this.setUrl(AppUrls.SEARCH_MATRIALS_LIST_URL);

		return super.executeRequest();
	}
}
