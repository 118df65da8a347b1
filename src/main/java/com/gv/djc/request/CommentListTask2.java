/*
 * Fetches one page of comments for a book and turns the server's JSON into TaskInfo objects, each
 * with an optional nested reply. getRequestUrl builds a GET query from bookId, start and userId.
 * The base class parses the body through parseResponse and passes a ResponseHolder to onDone.
 * onDone builds the list and calls onLoaded with the page bounds, the total count and the hasMore
 * flag fixed at construction. hideLoading is overridden so that each call to it also notifies the
 * listener through onFailure.
 */
package com.gv.djc.request;

import android.content.Context;
import android.os.Message;

import com.gv.app.ApiException;
import com.gv.djc.model.ApiResponse;
import com.gv.djc.model.AppUrls;
import com.gv.djc.model.TaskInfo;
import com.gv.djc.util.BaseRequest;
import com.gv.djc.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentListTask2 extends BaseRequest {

	public static final int STATE_FIRST = 0;
	public static final int STATE_NEXT = 1;

	public interface CommentListListener {

		public void onFailure();

		public void onLoaded(int start, int end, int bookId,
				List<TaskInfo> comments, int hasMore, int count);
	}

	private int start = 0;
	/**
	 * hasMore is never updated from the response, so onLoaded always reports the value set in the
	 * constructor.
	 */
	private int hasMore = 0;
	/**
	 * limit only decides hasMore; it is not sent in the request.
	 */
	private int limit = 0;
	private int userId;
	private int bookId;
	private CommentListListener listener;

	public CommentListTask2(Context c, int start, int bookId, int limit,
			int userId, CommentListListener l) {
		super(c);
		this.start = start;
		this.bookId = bookId;
		this.listener = l;
		this.limit = limit;
		this.userId = userId;
		this.hasMore = 0;
		// For example, limit 20 gives hasMore 1, while limit 0 or -5 leaves it at 0.
		if (this.limit > 0) {
			this.hasMore = 1;
		}
	}

	@Override
	protected void onDone(Message msg) {
		super.onDone(msg);
		ApiResponse.ResponseHolder holder = (ApiResponse.ResponseHolder) msg.obj;
		try {
			JSONObject json = holder.getJsonObject();
			if (json.has("data")) {
				JSONObject o = json.getJSONObject("data");
				// end and comment_num default to 0 when they are missing or null. end goes to the
				// listener unchanged, next to the start this task was built with.
				int end = o.isNull("end") ? 0 : o.getInt("end");
				int count = o.isNull("comment_num") ? 0 : o
						.getInt("comment_num");
				// The list is created before the inner data array is checked. A response without
				// that array still reaches onLoaded, with an empty list.
				List<TaskInfo> comments = new ArrayList<TaskInfo>();
				if (o.has("data")) {
					JSONArray array = o.getJSONArray("data");
					int length = array.length();
					for (int i = 0; i < length; i++) {
						JSONObject temp = array.getJSONObject(i);
						TaskInfo comment = new TaskInfo();
						int index = temp.isNull("id") ? 0 : temp.getInt("id");
						// Entries whose id is missing, null or below 1 are dropped. For example,
						// ids 5, 0 and 7 give a list of two comments.
						if (index >= 1) {// id<1的评论数据不要
							// Each JSON key goes into the TaskInfo setter named after it, e.g.
							// userid to setUserId, floor_id to setFloorId, content to setContent.
							comment.setId(index);
							comment.setUserId(temp.isNull("userid") ? 0
									: temp.getInt("userid"));
							comment.setFloorId(temp.isNull("floor_id") ? 0
									: temp.getInt("floor_id"));
							comment.setUserType(temp.isNull("user_type") ? 0
									: temp.getInt("user_type"));
							comment.setUserName(temp.isNull("username") ? ""
									: temp.getString("username"));
							comment.setCreatedAt(temp.isNull("creat_at") ? 0
									: temp.getLong("creat_at"));
							// content arrives URL-encoded and is decoded here. The reply content
							// below is decoded the same way.
							comment.setContent(StringUtils.urlDecode(temp
									.isNull("content") ? "" : temp
									.getString("content")));
							comment.setReplyCount(temp.isNull("reply_count") ? 0
									: temp.getInt("reply_count"));
							comment.setAvatarUrl(temp.isNull("head") ? "" : temp
									.getString("head"));
							comment.setVip(temp.isNull("vip") ? 0 : temp
									.getInt("vip"));
							comment.setBookId(temp.isNull("bookid") ? 0 : temp
									.getInt("bookid"));
							comment.setMessageId(temp.isNull("mes_id") ? 0 : temp
									.getInt("mes_id"));
							comment.setReplyDeleted(temp.isNull("is_reply_del") ? 0
									: temp.getInt("is_reply_del"));
							comment.setReplyToId(temp.isNull("reply") ? 0 : temp
									.getInt("reply"));
							// reply_data is optional. When it is null or absent, none of the reply
							// setters run, and those TaskInfo fields keep whatever TaskInfo starts
							// them with.
							JSONObject reply = temp.isNull("reply_data") ? null
									: temp.getJSONObject("reply_data");
							if (reply != null) {
								// Reply fields use a second set of setters, e.g. the reply id goes
								// to setReplyId and its userid to setReplyUserId.
								comment.setReplyId(reply.isNull("id") ? 0
										: reply.getInt("id"));
								comment.setReplyUserId(reply.isNull("userid") ? 0
										: reply.getInt("userid"));
								comment.setReplyFloorId(reply
										.isNull("floor_id") ? 0 : reply
										.getInt("floor_id"));
								comment.setReplyUserType(reply.isNull("user_type") ? 0
										: reply.getInt("user_type"));
								comment.setReplyUserName(reply.isNull("username") ? ""
										: reply.getString("username"));
								comment.setReplyCreatedAt(reply.isNull("creat_at") ? 0
										: reply.getLong("creat_at"));
								comment.setReplyContent(StringUtils
										.urlDecode(reply.isNull("content") ? ""
												: reply.getString("content")));
								comment.setReplyReplyCount(reply
										.isNull("reply_count") ? 0 : reply
										.getInt("reply_count"));
								comment.setReplyAvatarUrl(reply.isNull("head") ? "" : reply
										.getString("head"));
								comment.setReplyVip(reply.isNull("vip") ? 0 : reply
										.getInt("vip"));
								comment.setReplyBookId(reply.isNull("bookid") ? 0
										: reply.getInt("bookid"));
							}
							comments.add(comment);
						}
					}
				}
				// onLoaded is reached only when the top-level data object exists. Otherwise the
				// listener hears nothing from onDone.
				if (listener != null) {
					listener.onLoaded(start, end, bookId, comments, hasMore,
							count);
				}
			}
		} catch (JSONException e) {
			// Any malformed field ends up here and skips onLoaded for the whole page, for example
			// a non-numeric id or a reply_data that is not an object. The holder is still cleared
			// below.
			e.printStackTrace();
		}
		holder.clear();
	}

	@Override
	protected String getRequestUrl() throws ApiException {
		StringBuilder params = new StringBuilder(AppUrls.AUTHOR_COMMENT_URL);
		// Parameters are appended with a leading &, so AUTHOR_COMMENT_URL is expected to already
		// carry a query string. ui and ui_id are always sent as 0.
		params.append("&ui=0&ui_id=0");
		params.append("&bid=").append(bookId);
		params.append("&start=").append(start);
		params.append("&userid=").append(userId);
		return sendRequest(params.toString());
	}

	@Override
	protected String parseResponse(String html, Message message)
			throws ApiException {
		return parseJsonResponse(html, message);
	}

	@Override
	protected void hideLoading() {
		super.hideLoading();
		// The listener is notified after the base class has done its own hideLoading work. The
		// null check allows the task to run without a listener.
		if (listener != null) {
			listener.onFailure();
		}
	}
}
