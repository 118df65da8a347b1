/*
 * Publishes a top-level comment on a book as a multipart request and reports the updated comment
 * count to a listener. The inputs are stored at construction and turned into form fields in
 * getRequestUrl. parseResponse feeds the body to the base JSON parser. onDone then reads the
 * resulting ResponseHolder, shows a success toast and calls onPublished.
 */
package com.gv.djc.request;

import android.content.Context;
import android.os.Message;

import com.gv.app.ApiException;
import com.gv.djc.model.ApiResponse;
import com.gv.djc.model.AppUrls;
import com.gv.djc.util.AppUtils;
import com.gv.djc.util.BaseRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentPublishTask extends BaseRequest {

	private int userId;
	private long bookId;
	private String content;

	public interface CommentPublishListener {

		public void onPublished(int userId, long bookId, int count);
	}

	private CommentPublishListener listener;

	public CommentPublishTask(Context context, int userId, long bookId,
			String content, CommentPublishListener listener) {
		super(context);
		this.userId = userId;
		this.bookId = bookId;
		// content must not be null because it is trimmed here. The trimmed text is what gets sent.
		this.content = content.trim();
		this.listener = listener;
	}
	

	@Override
	protected void onOk(Message msg) {
		super.onOk(msg);
	}

	@Override
	protected void onError(Message msg) {
		super.onError(msg);
	}

	@Override
	protected void onDone(Message msg) {
		super.onDone(msg);
		ApiResponse.ResponseHolder holder = (ApiResponse.ResponseHolder) msg.obj;
		try {
			JSONObject json = holder.getJsonObject();
			// The toast and the listener run only when the response carries a data object. A
			// missing or null comment_count reports 0 instead of skipping the callback.
			if (json.has("data")) {
				// 获取成功，解析返回的json结果
				JSONObject data = json.getJSONObject("data");
				AppUtils.showToast(getContext(), "评论发布成功");
				// 更新用户书本评论数量
				int count = data.isNull("comment_count") ? 0 : data
						.getInt("comment_count");
				if (listener != null) {
					listener.onPublished(userId, bookId, count);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// clear runs whether parsing succeeded or a JSONException was caught.
		holder.clear();
	}

	@Override
	protected String getRequestUrl() throws ApiException {
		String url = AppUrls.WRITE_WEIMAN_COMMENT_URL;
		try {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("userid", userId);
			params.put("bid", bookId);
			params.put("content", content);
			return sendMultipart(url, params, null);
		} catch (Exception e) {
			// Non-API exceptions are wrapped, so callers only ever handle ApiException from this
			// method.
			if (e instanceof ApiException)
				throw (ApiException) e;
			throw ApiException.wrap(e);
		}
	}

	@Override
	protected String parseResponse(String html, Message message)
			throws ApiException {
		return parseJsonResponse(html, message);
	}
}
