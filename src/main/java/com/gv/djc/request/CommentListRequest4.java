/*
 * Fetches a page of a book's comments by GET and hands them to the listener as TaskInfo objects.
 * The constructor chooses the request type from the comment id, and getRequestUrl sends it with
 * the book id, start, comment id and user id. onDone reads end and comment_num from the data
 * object, builds a comment for each array entry with a positive id, then calls onComments.
 * hideLoading signals onFinish.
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
import com.gv.djc.model.TaskInfo;
import com.gv.djc.util.BaseRequest;
import com.gv.djc.util.StringUtils;

public class CommentListRequest4 extends BaseRequest {

	/**
	 * Values sent as the "type" parameter.
	 */
	public static final int TYPE_FIRST = 0;
	public static final int TYPE_NEXT = 1;
	private int bookId;
	private int start;
	private int commentId;
	private int type;
	private int userId;
	private CommentListListener listener;

	public CommentListRequest4(Context context, int start, int id,
			int commentId, CommentListListener listener,int userId) {
		super(context);
		this.start = start;
		this.bookId = id;
		this.listener = listener;
		this.commentId = commentId;
		this.userId=userId;
		this.type = TYPE_FIRST;
		// A commentId of 0 or below keeps TYPE_FIRST (0); for example, a commentId of 57 switches
		// to TYPE_NEXT (1).
		if (this.commentId > 0) {
			this.type = TYPE_NEXT;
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
				// org.json's isNull is true for both missing and null keys, so end and total
				// default to 0 in either case.
				int end = dataObject.isNull("end")?0:dataObject.getInt("end");
				int total = dataObject.isNull("comment_num")?0:dataObject.getInt("comment_num");
				List<TaskInfo> comments = new ArrayList<TaskInfo>();
				// The inner array is optional; without it, onComments still runs with an empty
				// list.
				if (dataObject.has("data")) {
					JSONArray jsonArray = dataObject
							.getJSONArray("data");
					int length = jsonArray.length();
					for (int i = 0; i < length; i++) {
						JSONObject jsonTask = jsonArray.getJSONObject(i);
						TaskInfo comment = new TaskInfo();
						int id=jsonTask.isNull("id")?0:jsonTask.getInt("id");
						// Entries whose id is missing, null, zero or negative are dropped, so the
						// list can be shorter than the array.
						if(id<1){
							continue;
						}
						comment.setId(id);
						comment.setUserId(jsonTask.isNull("userid")?0:jsonTask.getInt("userid"));
						comment.setFloorId(jsonTask.isNull("floor_id")?0:jsonTask.getInt("floor_id"));
						comment.setUserType(jsonTask.isNull("user_type")?0:jsonTask.getInt("user_type"));
						comment.setUserName(jsonTask.isNull("username")?"":jsonTask.getString("username"));
						comment.setCreatedAt(jsonTask.isNull("creat_at")?0:jsonTask.getLong("creat_at"));
						// content arrives URL-encoded and is decoded before storing. "creat_at" is
						// the key exactly as the reply spells it.
						comment.setContent(StringUtils.urlDecode(jsonTask.isNull("content") ? "" : jsonTask.getString("content")));
						comment.setReplyCount(jsonTask.isNull("reply_count")?0:jsonTask.getInt("reply_count"));
						comment.setAvatarUrl(jsonTask.isNull("head")?"":jsonTask.getString("head"));
						comment.setVip(jsonTask.isNull("vip")?0:jsonTask.getInt("vip"));
						comment.setBookId(jsonTask.isNull("bookid")?0:jsonTask.getInt("bookid"));
						comments.add(comment);
					}
				}
				if (listener != null) {
					// start is the value this request was built with, while end and total come
					// from the reply.
					listener.onComments(start, end, bookId, comments, type,total);
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		obj.clear();
	}

	@Override
	protected String getRequestUrl() throws ApiException {
		return sendRequest(AppUrls.COMMENT_LIST_ALT_URL + "&bid=" + this.bookId
				+ "&" + "start" + "=" + this.start + "&" + "commentid"
				+ "=" + this.commentId + "&" + "type" + "=" + this.type + "&ui=0&ui_id=0&userid="+this.userId);
	}

	@Override
	protected String parseResponse(String response, Message msg)
			throws ApiException {
		return parseJsonResponse(response, msg);
	}

	@Override
	protected void hideLoading() {
		super.hideLoading();
		if (listener != null) {
			listener.onFinish();
		}
	}

	public interface CommentListListener {
		void onFinish();

		void onComments(int start, int end, int id, List<TaskInfo> comments,
				int type,int total);
	}
}
