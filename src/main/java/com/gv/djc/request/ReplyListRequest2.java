/*
 * Loads a page of replies to a comment and delivers them through a ReplyListCallback. The query
 * carries the start offset and the comment id. onDone maps each entry of the inner "data" array
 * into a Chapter. The list is reported with the request's id, start and descending flag plus the
 * server's "end" offset.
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
import com.gv.djc.model.Chapter;
import com.gv.djc.util.BaseRequest;
import com.gv.djc.util.StringUtils;

/**
 *  	回复列表请求
 */
public class ReplyListRequest2 extends BaseRequest {
	
	/**
	 * descending is not sent in the URL; it is only echoed back to the callback.
	 */
	private boolean descending;
	private long start;
	private long id;
	
	private ReplyListCallback callback;

	public ReplyListRequest2(Context context, long id, long start, boolean descending, ReplyListCallback listener) {
		super(context);
		this.id = id;
		this.start = start;
		this.callback = listener;
		this.descending = descending;
	}

	@Override
	protected void onDone(Message msg) {
		super.onDone(msg);
		ApiResponse.ResponseHolder holder = (ApiResponse.ResponseHolder)msg.obj;
		try {
			JSONObject json = holder.getJsonObject();
			if (json.has("data")) {
					json = json.getJSONObject("data");
					// The server's "end" becomes the callback's end offset; a missing or null
					// value gives 0.
					int end = json.isNull("end") ? 0 : json.getInt("end");
					int st = json.isNull("start") ? 0 : json.getInt("start");
					JSONArray array = json.getJSONArray("data");
					final int counts = array.length();
					List<Chapter> chapters = new ArrayList<Chapter>();
					for (int i = 0; i < counts; i++) {
						JSONObject item = array.getJSONObject(i);
						Chapter chapter = new Chapter();
						chapter.setId(item.isNull("comment_id") ? 0: item.getLong("comment_id"));
						// Mapping: comment_id to id, target_comment_id to updateTime, userid to
						// index, username to summary, create_time to startTime, URL-decoded
						// content to url, and head to title.
						chapter.setUpdateTime(item.isNull("target_comment_id") ? 0: item.getLong("target_comment_id"));
						chapter.setIndex(item.isNull("userid") ? 0 : item.getInt("userid"));
						chapter.setSummary(item.isNull("username") ? "" : item.getString("username"));
						chapter.setStartTime(item.isNull("create_time") ? 0 : item.getLong("create_time"));
						String comment = item.isNull("content") ? "" : item.getString("content");
						chapter.setUrl(StringUtils.urlDecode(comment));
						chapter.setTitle(item.isNull("head") ? "" : item.getString("head"));
						chapters.add(chapter);
					}
					if(callback != null){
						callback.onLoaded(id, start, end, descending, chapters);
					}
			}
		} catch (JSONException e) {
			// A JSON error is only printed, so the caller gets no callback, unlike the comment
			// list request, which sends an empty list.
			e.printStackTrace();
		}
		holder.clear();
	}

	@Override
	protected String getRequestUrl() throws ApiException {
		// start is a long here and goes into the query unchanged.
		String url = AppUrls.WEIMAN_COMMENT_REPLY_URL + "?start=" + start + "&id=" + id;
		return sendRequest(url);
	}
	
	@Override
	protected String parseResponse(String response, Message msg) throws ApiException {
		return super.parseJsonResponse(response, msg);
	}
	
	public interface ReplyListCallback {
		public void onLoaded(long id, long start, long end, boolean descending, List<Chapter> list);
	}
}
