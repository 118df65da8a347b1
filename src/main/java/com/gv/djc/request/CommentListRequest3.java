/*
 * Loads a page of comments for an item id and delivers them through a CommentListCallback. The
 * query carries get_type, start, id and userid. onDone maps each entry of the inner "data" array
 * into a Chapter, reusing Chapter's fields to hold comment data. It reports the request's own id,
 * type and start together with the server's "end" offset. Unlike the other requests here, a
 * JSONException still produces an onLoaded call.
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
 *  	点评请求
 */
public class CommentListRequest3 extends BaseRequest {
	
	public static int SORT_MODE_DEFAULT = 0;
	public static int SORT_MODE_ALT = 1;
	
	private int getType;
	private int start;
	private long id;
	private int userId;
	
	private CommentListCallback callback;

	public CommentListRequest3(Context context, int userId, long id, int getType, int start, CommentListCallback listener) {
		super(context);
		this.getType = getType;
		this.start = start;
		this.id = id;
		this.userId = userId;
		this.callback = listener;
	}

	@Override
	protected void onDone(Message msg) {
		super.onDone(msg);
		ApiResponse.ResponseHolder holder = (ApiResponse.ResponseHolder)msg.obj;
		try {
			JSONObject json = holder.getJsonObject();
			if (json.has("data")) {
					json = json.getJSONObject("data");
					// The server's "end" becomes the next offset passed to the callback; a missing
					// or null value gives 0.
					int end = json.isNull("end") ? 0 : json.getInt("end");
					int st = json.isNull("start") ? 0 : json.getInt("start");
					int getMode = json.isNull("get_type") ? 0 : json.getInt("get_type");
					// getJSONArray throws if the inner "data" array is missing, so the callback
					// then gets an empty list.
					JSONArray array = json.getJSONArray("data");
					final int counts = array.length();
					List<Chapter> chapters = new ArrayList<Chapter>();
					for (int i = 0; i < counts; i++) {
						JSONObject item = array.getJSONObject(i);
						Chapter chapter = new Chapter();
						// Field mapping: comment_id to id, userid to index, username to summary,
						// create_time to startTime, decoded content to url, comment_count to
						// duration, praise_count to position, and head to title.
						chapter.setId(item.isNull("comment_id") ? 0: item.getLong("comment_id"));
						chapter.setIndex(item.isNull("userid") ? 0 : item.getInt("userid"));
						chapter.setSummary(item.isNull("username") ? "" : item.getString("username"));
						chapter.setStartTime(item.isNull("create_time") ? 0 : item.getLong("create_time"));
						String comment = item.isNull("content") ? "" : item.getString("content");
						// Content is URL-decoded before it is stored, so the Chapter holds
						// readable text.
						chapter.setUrl(StringUtils.urlDecode(comment));
						chapter.setDuration(item.isNull("comment_count") ? 0 : item.getInt("comment_count"));
						chapter.setPosition(item.isNull("praise_count") ? 0 : item.getInt("praise_count"));
						chapter.setTitle(item.isNull("head") ? "" : item.getString("head"));
						int finished = item.isNull("praise") ? 0 : item.getInt("praise");
						// Any praise above zero marks the comment as finished; e.g. praise 1 gives
						// true, while 0 or a missing value gives false.
						chapter.setFinished(finished > 0 ? true : false);
						// Every chapter's createTime is set to the requested id, not to a value
						// from the item.
						chapter.setCreateTime(id);
						chapters.add(chapter);
					}
					if(callback != null){
						// The callback gets this request's getType and start, not the values the
						// server echoes back.
						callback.onLoaded(id, getType, start, end, chapters);
					}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			if(callback != null){
				// On a parse failure the caller receives an empty list with next set to 0.
				callback.onLoaded(id, getType, start, 0, new ArrayList<Chapter>());
			}
		}
		holder.clear();
	}

	@Override
	protected String getRequestUrl() throws ApiException {
		// This URL opens its query with "?", so WEIMAN_COMMENT_URL must not already contain one.
		String url = AppUrls.WEIMAN_COMMENT_URL + "?get_type=" + getType + "&start=" + start + "&id=" + id + "&userid=" + userId;
		return sendRequest(url);
	}
	
	@Override
	protected String parseResponse(String response, Message msg) throws ApiException {
		return super.parseJsonResponse(response, msg);
	}

	public interface CommentListCallback{
		public void onLoaded(long id, int getMode, int startIdx, int next, List<Chapter> chapters);
	}
}
