/*
 * Loads one page of comments for a user, starting at a given offset, and hands the parsed list to
 * a CommentListCallback. getRequestUrl picks one of two base URLs by sortOrder and sends start and
 * userid. onDone reads the reply as a ResponseHolder from msg.obj and turns the nested data array
 * into TaskInfo objects, skipping entries without a positive id. It reports those objects together
 * with end and comment_num. onOk, onError and hideLoading map to onStarted, onEnded and onCancel.
 */
package com.gv.djc.request;

import android.content.Context;
import android.os.Message;

import com.gv.app.ApiException;
import com.gv.djc.model.ApiConfig;
import com.gv.djc.model.ApiResponse.ResponseHolder;
import com.gv.djc.model.AppUrls;
import com.gv.djc.model.TaskInfo;
import com.gv.djc.util.BaseRequest;
import com.gv.djc.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentListTask extends BaseRequest {

	/** 评论记录分页起始位置。 */
	private int start;
	/** 用户ID。 */
	private int userId;
	/** 请求地址选择，0为默认评论地址。 */
	private int sortOrder = 0;
	/** 请求结果回调。 */
	private CommentListCallback callback;

	/**
	 * 评论记录获取请求。
	 * 
	 * @param context 上下文环境
	 * @param start 数据起始位置 
	 * @param listener 请求结果回调
	 */
	public CommentListTask(Context context, int start, int userId, CommentListCallback listener) {
		super(context);

		this.start = start;
		this.callback = listener;
		this.userId = userId;
	}

	public int getSortOrder() {
		return sortOrder;
	}

	/**
	 * Must be called before the request runs, because getRequestUrl reads sortOrder when it builds
	 * the URL; any nonzero value picks ApiConfig.URL_COMMENT_USER.
	 */
	public void setSortOrder(int sortOrder) {
		this.sortOrder = sortOrder;
	}

	/**
	 *
	 * <p>
	 * <b>请求结果回调。</b>
	 * <p>
	 * onCommentsLoaded 获得评论列表。
	 * onStarted 请求成功回调。
	 * onEnded 请求失败回调。
	 * onCancel 请求结束回调。
	 */
	public interface CommentListCallback {
		void onCommentsLoaded(int start, int end, List<TaskInfo> comments, int commentNum);
		void onStarted();
		void onEnded();
		void onCancel();
	}

	/**
	 * 解析JSON结果。
	 * 获取应答结果。
	 * 解析JSON应答。
	 * 
	 */
	@Override
	protected void onDone(Message msg) {
		super.onDone(msg);

		ResponseHolder holder = (ResponseHolder) msg.obj;
		// These are the values reported when the reply lacks the fields; comments stays null only
		// on paths where no callback is made.
		int end = 0;
		List<TaskInfo> comments = null;
		int commentNum = 0;
		TaskInfo comment;
		JSONArray children;
		JSONObject child;

		try {
			JSONObject json = holder.getJsonObject();

			// Without a top-level data object no callback fires at all; with one but no inner data
			// array, the callback gets an empty list.
			if (json.has("data")) {
				JSONObject data = json.getJSONObject("data");

				end = data.isNull("end") ? 0 : data.getInt("end");
				commentNum = data.isNull("comment_num") ? 0 : data.getInt("comment_num");
				comments = new ArrayList<TaskInfo>();
				if (data.has("data")) {
					children = data.getJSONArray("data");
					int count = children.length();
					for (int i = 0; i < count; i++) {
						child = children.getJSONObject(i);
						comment = new TaskInfo();
						// Entries whose id is missing, null or below 1 are skipped; for example id
						// 0 is dropped and id 7 is kept.
						if ((child.isNull("id") ? 0 : child.getInt("id")) >= 1) {
							comment.setId(child.isNull("id") ? 0 : child.getInt("id"));
							comment.setUserId(child.isNull("userid") ? 0 : child.getInt("userid"));
							comment.setFloorId(child.isNull("floor_id") ? 0 : child.getInt("floor_id"));
							comment.setUserType(child.isNull("user_type") ? 0 : child.getInt("user_type"));
							comment.setUserName(child.isNull("username") ? "" : child.getString("username"));
							comment.setCreatedAt(child.isNull("creat_at") ? 0 : child.getLong("creat_at"));
							comment.setContent(StringUtils.urlDecode(child.isNull("content") ? "" : child.getString("content")));
							comment.setReplyCount(child.isNull("reply_count") ? 0 : child.getInt("reply_count"));
							comment.setAvatarUrl(child.isNull("head") ? "" : child.getString("head"));
							comment.setVip(child.isNull("vip") ? 0 : child.getInt("vip"));
							comment.setBookId(child.isNull("bookid") ? 0 : child.getInt("bookid"));
							comments.add(comment);
						}
					}
				}
				if (callback != null) {
					callback.onCommentsLoaded(start, end, comments, commentNum);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The holder is cleared after parsing, even when a JSONException was caught.
		holder.clear();
	}

	/**
	 * 发送请求。
	 * 组合请求参数。
	 * 获取请求URL。
	 * 
	 * @return 请求应答
	 */
	@Override
	protected String getRequestUrl() throws ApiException {
		StringBuilder builder = new StringBuilder();

		// sortOrder 0 selects AppUrls.COMMENT_USER_URL and every other value selects
		// ApiConfig.URL_COMMENT_USER; both must already hold a query string, because the
		// parameters that follow start with &.
		builder.append(sortOrder == 0 ? AppUrls.COMMENT_USER_URL : ApiConfig.URL_COMMENT_USER);
		builder.append("&ui=0&ui_id=0");
		// start is the paging offset and is passed back unchanged to onCommentsLoaded.
		builder.append("&start=").append(start);
		builder.append("&userid=").append(userId);
		return sendRequest(builder.toString());
	}

	/**
	 * 解析响应。
	 * 获取应答结果。
	 * 
	 * @param response 应答数据
	 * @return 解析后的数据内容
	 * @throws ApiException 解析异常
	 */
	@Override
	protected String parseResponse(String response, Message msg) throws ApiException {
		return parseJsonResponse(response, msg);
	}

	@Override
	protected void hideLoading(){
		super.hideLoading();
		if (callback != null) {
			callback.onCancel();
		}
	}
	
	@Override
	protected void onOk(Message msg) {
		super.onOk(msg);

		if (callback != null) {
			callback.onStarted();
    	}
	}

	@Override
    protected void onError(Message msg) {
		super.onError(msg);

		if (callback != null) {
			callback.onEnded();
		}
	}

}
