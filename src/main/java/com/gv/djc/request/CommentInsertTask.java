/*
 * Posts a reply comment as a multipart request and reports the server's comment count and new
 * comment id to a listener. The constructor stores the inputs, and getRequestUrl turns them into
 * form fields when the request runs. parseResponse hands the body to the base JSON parser, and
 * onDone reads the resulting ResponseHolder from the message. The listener gets the trimmed
 * content, so what it receives matches what was sent.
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

public class CommentInsertTask extends BaseRequest {

	private int userId;
	private boolean isMain;
	private long chapterId;
	private long bookId;
	private String content;

	public interface CommentInsertListener {

		public void onInserted(int userId, long chapterId, long bookId, int count,String content,long id);
	}

	private CommentInsertListener listener;

	public CommentInsertTask(Context context, int userId, long floorId,
			long bookId, boolean isMain, String content,
			CommentInsertListener listener) {
		super(context);
		this.userId = userId;
		this.chapterId = floorId;
		this.bookId = bookId;
		// content must not be null here because trim is called on it. Trimming once means the text
		// that is sent and the text passed to onInserted are the same.
		this.content = content.trim();
		this.listener = listener;
		this.isMain = isMain;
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
		// msg.obj is expected to hold the ResponseHolder built by parseJsonResponse. holder.clear
		// still runs after a JSONException, because the catch block does not return.
		ApiResponse.ResponseHolder holder = (ApiResponse.ResponseHolder) msg.obj;
		try {
			JSONObject json = holder.getJsonObject();
			if (json.has("data")) {
				// 获取成功，解析返回的json结果
				JSONObject data = json.getJSONObject("data");
				AppUtils.showToast(getContext(), "评论发布成功");
				// 更新用户书本评论数量
				int count = data.isNull("comment_count") ? 0 : data
						.getInt("comment_count");
				
				// insert_id is read as an int and widened to the long id. A missing or null value
				// gives 0.
				long id = data.isNull("insert_id") ? 0 : data.getInt("insert_id");
				
				if (listener != null) {
					listener.onInserted(userId, chapterId, bookId, count,content,id);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		holder.clear();
	}

	@Override
	protected String getRequestUrl() throws ApiException {
		String url = AppUrls.WRITE_WEIMAN_COMMENT_REPLY_URL;
		try {
			Map<String, Object> params = new HashMap<String, Object>();
			String cont = content;
			// The boolean goes to the server as 1 or 0 in the "main" field. chapterId is not sent;
			// it only travels to the listener.
			int isMain = this.isMain ? 1 : 0;
			params.put("userid", userId);
			params.put("bid", bookId);
			params.put("content", cont);
			params.put("main", isMain);
			return sendMultipart(url, params, null);
		} catch (Exception e) {
			// An ApiException is rethrown unchanged so its type is kept. Any other exception is
			// wrapped, so the method only ever throws ApiException.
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
