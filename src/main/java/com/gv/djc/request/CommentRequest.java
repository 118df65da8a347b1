/*
 * Fetches a single comment by id for a user and delivers it as one Chapter through a
 * CommentCallback. It uses the same field mapping as the comment list request, but here createTime
 * comes from job_id. The two constructors differ only in whether a showLoading flag is passed on
 * to BaseRequest.
 */
package com.gv.djc.request;

import android.content.Context;
import android.os.Message;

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
public class CommentRequest extends BaseRequest {
	
	private long id;
	private int userId;
	
	private CommentCallback callback;

	public CommentRequest(Context context, int userId, long id, CommentCallback listener) {
		super(context);
		this.id = id;
		this.userId = userId;
		this.callback = listener;
	}
	
	/**
	 * showLoading goes to BaseRequest's two-argument constructor; the other constructor uses the
	 * one-argument form.
	 */
	public CommentRequest(Context context, boolean showLoading, int userId, long id, CommentCallback listener) {
		super(context, showLoading);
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
			// Without a "data" key no callback fires.
			if (json.has("data")) {
					json = json.getJSONObject("data");
					Chapter chapter = new Chapter();
					// Mapping: comment_id to id, userid to index, username to summary, create_time
					// to startTime, URL-decoded content to url, comment_count to duration,
					// praise_count to position, and head to title.
					chapter.setId(json.isNull("comment_id") ? 0: json.getLong("comment_id"));
					chapter.setIndex(json.isNull("userid") ? 0 : json.getInt("userid"));
					chapter.setSummary(json.isNull("username") ? "" : json.getString("username"));
					chapter.setStartTime(json.isNull("create_time") ? 0 : json.getLong("create_time"));
					String comment = json.isNull("content") ? "" : json.getString("content");
					chapter.setUrl(StringUtils.urlDecode(comment));
					chapter.setDuration(json.isNull("comment_count") ? 0 : json.getInt("comment_count"));
					chapter.setPosition(json.isNull("praise_count") ? 0 : json.getInt("praise_count"));
					chapter.setTitle(json.isNull("head") ? "" : json.getString("head"));
					int finished = json.isNull("praise") ? 0 : json.getInt("praise");
					// A praise value above zero sets finished; 0 or missing leaves it false.
					chapter.setFinished(finished > 0 ? true : false);
					// createTime holds job_id here, whereas the comment list request stores the
					// request id in that field.
					chapter.setCreateTime(json.isNull("job_id") ? 0 : json.getLong("job_id"));
					
					if(callback != null){
						// The callback receives the requested id and userId, not values read from
						// the reply.
						callback.onLoaded(id, userId, chapter);
					}
			}
		} catch (JSONException e) {
			// A JSON error is only printed, and the caller gets no callback.
			e.printStackTrace();
		}
		holder.clear();
	}

	@Override
	protected String getRequestUrl() throws ApiException {
		// Both id and userid go in the query, which opens with "?".
		String url = AppUrls.WEIMAN_COMMENT_INFO_URL + "?id=" + id + "&userid=" + userId;
		return sendRequest(url);
	}
	
	@Override
	protected String parseResponse(String response, Message msg) throws ApiException {
		return super.parseJsonResponse(response, msg);
	}
	
	public interface CommentCallback {
		public void onLoaded(long id, int userId, Chapter comment);
	}
}
