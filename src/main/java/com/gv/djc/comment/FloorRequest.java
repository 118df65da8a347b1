/*
 * Fetches one page of floor replies as soon as it is constructed and reports back through
 * FloorCallback. It follows the same flow as the comment-list request: execute builds the HTTP
 * request, and the anonymous HttpCallback delegates parsing to parseResponse. parseResponse fills
 * a TaskInfo list and stores start, end and total in fields that onSuccess then passes to
 * onLoaded. Unlike that request, items with id 0 are kept, target user fields are read and no
 * reply_data is parsed.
 */
package com.gv.djc.comment;

import android.content.Context;
import android.util.Log;

import com.b.a.a.a.HttpCallback;
import com.netlib.http.client.result.ResponseInfo;
import com.netlib.http.client.result.ApiErrorInfo;
import com.netlib.http.client.helper.RequestHelper;
import com.gv.djc.model.TaskInfo;
import com.gv.djc.util.StringUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FloorRequest {
	/**
	 * Paging bounds written by parseResponse and read by onSuccess; they are 0 until a response is
	 * parsed.
	 */
	private int startIndex;
	private int endIndex;
	private int total;
	private int limit;
	public void setLimit(int limit) {
		this.limit = limit;
	}
	private Context context;
	private RequestHelper client;
	private FloorCallback callback;
	private Map<String, Object> params;
	private Type type;
	private String url;
	private boolean useSession;
	public interface FloorCallback {
		void onError(ResponseInfo e);
		void onResult(ApiErrorInfo i);
		void onLoaded(Object obj, int startIndex, int endIndex, int total);
	}
	
	public FloorRequest(RequestHelper client, Context context, String url,
			Map<String, Object> params, Type type, boolean useSession,
			FloorCallback callback) {
		super();
		this.client = client;
		this.context = context;
		this.url = url;
		this.params = params;
		this.type = type;
		this.useSession = useSession;
		this.callback = callback;
		// Sending from the constructor means setLimit cannot change this request.
		execute();
	}
	public void execute() {
		com.b.a.a.a.HttpRequest2 request = new com.b.a.a.a.HttpRequest2(context, true);
		if (useSession) {
			request.enableLoading();
		}
		request.setUrl(url);
		// params must be non-null; each entry becomes one request parameter.
		for (Map.Entry<String, Object> entry : params.entrySet()) {
			request.addParam(entry.getKey(), entry.getValue());
		}
		HttpCallback httpCallback = new HttpCallback() {

			@Override
			protected ApiErrorInfo onParse(String result, ApiErrorInfo r)
					throws Exception {
				return parseResponse(result, r);
			}

			@Override
			public void onStart(ResponseInfo e) {
			}

			@Override
			public void onSuccess(Object obj, ResponseInfo e) {
				List<TaskInfo> feedList = (List<TaskInfo>) obj;
				if (callback != null)
					callback.onLoaded(obj, startIndex, endIndex, total);
			}

			@Override
			public void onFailure(ApiErrorInfo r, ResponseInfo e) {
				if (callback != null)
					callback.onResult(r);
			}

			// Errors and finishes both go to callback.onError with the ResponseInfo, so that
			// method must cope with being reached from either path.
			@Override
			public void onError(ApiErrorInfo r, ResponseInfo e, Exception ex) {
				if (callback != null)
					callback.onError(e);
			}

			@Override
			public void onFinish(boolean cancelled, ResponseInfo e) {
				if (callback != null)
					callback.onError(e);
			}
		};
		client.execute(request, httpCallback);
	}

	/**
	 * pause and resume act on the RequestHelper passed in, so they reach beyond this one request.
	 */
	public void pause() {
		if (client != null)
			client.pause();
	}

	public void resume() {
		if (client != null)
			client.resume();
	}

	/**
	 * Returns null when the body lacks "data" or any JSONException occurs, so one malformed item
	 * discards the whole page. The outer "data" is an object holding the paging bounds and an
	 * inner "data" array. Each missing or null field defaults to 0 or "". TaskInfo setters carry
	 * floor fields, e.g. floor_id goes to floorId and userid to userId.
	 */
	public ApiErrorInfo parseResponse(String jsonstr, ApiErrorInfo i) {
		ApiErrorInfo r = null;
		try {
			JSONObject d = new JSONObject(jsonstr) ;
			if (d.has("data")){
				JSONObject c = d.getJSONObject("data");
				// Paging fields are stored before the items are read, so they keep these values
				// even if a later item throws and null is returned; e.g. data
				// {start:20,end:39,total:45} stores 20, 39 and 45.
				endIndex = c.isNull("end") ? 0 : c.getInt("end");
				startIndex = c.isNull("start") ? 0 : c.getInt("start");
				total = c.isNull("total") ? 0 : c.getInt("total");
				List<TaskInfo> list = new ArrayList<TaskInfo>();
				if (c.has("data")) {
					JSONArray chapterlist = c.getJSONArray("data");
					int size = chapterlist.length();
					Log.d("parseJsonBegin", "length:" + size);
					list.clear();
					for (int index = 0; index < size; index++) {
						JSONObject chapterobj = chapterlist.getJSONObject(index);
						TaskInfo chapterTaskInfo = new TaskInfo();
						// Unlike the comment list, an item whose id is missing, null or below 1 is
						// still added as is.
						chapterTaskInfo
								.setId(chapterobj.isNull("id") ? 0
										: chapterobj.getInt("id"));
						chapterTaskInfo.setBookId(chapterobj.isNull("bookid") ? 0
										: chapterobj.getInt("bookid"));
						chapterTaskInfo
								.setUserId(chapterobj.isNull("userid") ? 0
										: chapterobj.getInt("userid"));
						chapterTaskInfo
								.setUserName(chapterobj.isNull("username") ? ""
										: chapterobj.getString("username"));
						chapterTaskInfo
								.setCreatedAt(chapterobj.isNull("creat_at") ? 0
										: chapterobj.getLong("creat_at"));
						// Content is URL-decoded and kept in content.
						String cont = chapterobj.isNull("content") ? "" : chapterobj
								.getString("content");
						chapterTaskInfo.setContent(StringUtils
								.urlDecode(cont));
						chapterTaskInfo
								.setAvatarUrl(chapterobj.isNull("head") ? ""
										: chapterobj.getString("head"));
						chapterTaskInfo.setVip(chapterobj.isNull("vip")? 0: chapterobj
										.getInt("vip"));
						chapterTaskInfo
								.setFloorId(chapterobj.isNull("floor_id") ? 0
										: chapterobj.getInt("floor_id"));
						// target_userid and target_username are copied as they are, defaulting to
						// 0 and "" when absent or null.
						chapterTaskInfo
								.setTargetUserId(chapterobj.isNull("target_userid") ? 0
										: chapterobj.getInt("target_userid"));
						chapterTaskInfo
								.setTargetUserName(chapterobj.isNull("target_username") ? ""
										: chapterobj.getString("target_username"));
						chapterTaskInfo
								.setUserType(chapterobj.isNull("user_type") ? 0
										: chapterobj.getInt("user_type"));
						list.add(chapterTaskInfo);
					}
				}
				// A result exists only when the outer data object was present; it passes the
				// incoming extra through, so i must be non-null, and it reports code 0 with the
				// list, which is empty when the inner array is missing.
				r = new ApiErrorInfo();
				r.setExtra(i.getExtra());
				r.setData(list);
				r.setCode(0);
				}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return r;
	}
}
