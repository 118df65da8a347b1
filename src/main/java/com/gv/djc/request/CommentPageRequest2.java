/*
 * Fetches a page of comment replies for one id by GET. Each result is reported with the loadMore
 * flag given at construction, so the caller can tell an append from a fresh load. getRequestUrl
 * sends the id, start, type and user id. onDone reads start and end from the data object, fills a
 * new list through parseComments and calls onComments. Parse failures and onError both lead to
 * onFailure, onOk leads to onSuccess, and hideLoading leads to onFinish.
 */
package com.gv.djc.request;

import android.content.Context;
import android.os.Message;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.gv.app.ApiException;
import com.gv.djc.model.ApiResponse;
import com.gv.djc.model.AppUrls;
import com.gv.djc.model.TaskInfo;
import com.gv.djc.util.BaseRequest;
import com.gv.djc.util.StringUtils;

public class CommentPageRequest2 extends BaseRequest {
	private CommentPageListener listener;
	private int id;
	private int start;
	/**
	 * Not part of the request; it is echoed unchanged to every listener callback.
	 */
	private boolean loadMore;
	private int userId;
	private int type;

	public CommentPageRequest2(Context context, int bookId, int start,int type,
			boolean loadMore, CommentPageListener listener,int userId) {
		super(context);
		this.id = bookId;
		this.start = start;
		this.listener = listener;
		this.loadMore = loadMore;
		this.userId=userId;
		this.type=type;
	}

	/**
	 * Returns true or throws an ApiException that wraps the JSONException. The list is cleared
	 * only when a "data" array exists; without one, the list is left untouched and the result is
	 * still true.
	 */
	protected boolean parseComments(JSONObject object, List<TaskInfo> comments)
			throws ApiException {
		try {
			if (object.has("data")) {
				JSONArray taskArray = object.getJSONArray("data");
				int length = taskArray.length();
				Log.d("parseJsonBegin", "length:" + length);
				comments.clear();
				for (int i = 0; i < length; i++) {
					JSONObject jsonTask = taskArray.getJSONObject(i);
					TaskInfo comment = new TaskInfo();
					// Unlike CommentListRequest4, entries whose id is missing or 0 are kept, with
					// 0 as their id.
					comment.setId(jsonTask.isNull("id") ? 0 : jsonTask
							.getInt("id"));
					comment.setBookId(jsonTask.isNull("bookid") ? 0 : jsonTask
							.getInt("bookid"));

					comment.setUserId(jsonTask.isNull("userid") ? 0
							: jsonTask.getInt("userid"));
					comment.setUserName(jsonTask.isNull("username") ? ""
							: jsonTask.getString("username"));
					comment.setCreatedAt(jsonTask.isNull("creat_at") ? 0
							: jsonTask.getLong("creat_at"));
					comment.setContent(StringUtils.urlDecode(jsonTask
							.isNull("content") ? "" : jsonTask
							.getString("content")));
					comment.setAvatarUrl(jsonTask.isNull("head") ? "" : jsonTask
							.getString("head"));
					comment.setVip(jsonTask.isNull("vip") ? 0 : jsonTask
							.getInt("vip"));
					
					//reply
					comment.setFloorId(jsonTask.isNull("floor_id") ? 0 : jsonTask
							.getInt("floor_id"));
					// target_userid and target_username default to 0 and "" for comments that are
					// not replies.
					comment.setTargetUserId(jsonTask.isNull("target_userid") ? 0
							: jsonTask.getInt("target_userid"));
					comment.setTargetUserName(jsonTask.isNull("target_username") ? ""
							: jsonTask.getString("target_username"));
					comment.setUserType(jsonTask.isNull("user_type")?0:jsonTask.getInt("user_type"));
					comments.add(comment);
				}
			}
			return true;
		} catch (JSONException e) {
			throw ApiException.wrap(e);
		}
	}

	@Override
	protected void onDone(Message msg) {
		super.onDone(msg);
		ApiResponse.ResponseHolder obj = (ApiResponse.ResponseHolder) msg.obj;
		try {
			JSONObject jObject = obj.getJsonObject();
			if (jObject.has("data")) {
				JSONObject dataObject = jObject
						.getJSONObject("data");
				int end = dataObject.isNull("end")?0:dataObject
						.getInt("end");
				// This local start shadows the field, so onComments receives the start from the
				// reply, not the one that was requested.
				int start = dataObject.isNull("start")?0:dataObject
						.getInt("start");
				List<TaskInfo> comments = new ArrayList<TaskInfo>();
				// The return value is ignored; a failure shows up only as the exception caught
				// below.
				parseComments(dataObject, comments);

				if (listener != null) {
					listener.onComments(id, start, end, comments, loadMore);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (listener != null) {
				listener.onFailure(loadMore);
			}
		}
		// clear runs on both the success and the failure path.
		obj.clear();
	}

	@Override
	protected String getRequestUrl() throws ApiException {
		return sendRequest(AppUrls.COMMENT_REPLY_LIST_URL + "&id=" + this.id
				+ "&" + "start" + "=" + this.start + "&" + "type"
				+ "=" + this.type + "&ui=0&ui_id=0&userid=" + this.userId);
	}

	@Override
	protected String parseResponse(String response, Message msg)
			throws ApiException {
		return parseJsonResponse(response, msg);
	}

	@Override
	protected void onOk(Message msg) {
		super.onOk(msg);
		if (listener != null) {
			listener.onSuccess(loadMore);
		}
	}

	@Override
	protected void onError(Message msg) {
		super.onError(msg);
		if (listener != null) {
			listener.onFailure(loadMore);
		}
	}

	@Override
	protected void hideLoading() {
		super.hideLoading();
		if (listener != null) {
			listener.onFinish();
		}
	}

	public interface CommentPageListener {
		void onFinish();

		void onComments(int id, int offset, int end, List<TaskInfo> tasks,
				boolean loadMore);

		void onSuccess(boolean loadMore);

		void onFailure(boolean loadMore);
	}
}
