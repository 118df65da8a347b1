/*
 * Submits a work's page count, content, thid and last id for the given user as a POST to
 * AppUrls.PREPARE_UPLOAD_URL and reports the reply as a Book. All request parameters are queued in
 * the constructor through putParam, and getRequestUrl only sets the URL and runs the request.
 * onDone maps the reply's data object onto Book fields and passes it to onWorkSaved. onOk and
 * onError call onWorkSaved with null, so the callback must accept null.
 */
package com.gv.djc.request;

import android.content.Context;
import android.os.Message;

import com.gv.app.ApiException;
import com.gv.djc.model.ApiResponse.ResponseHolder;
import com.gv.djc.model.AppUrls;
import com.gv.djc.model.Book;
import com.gv.djc.util.BaseRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class SaveWorkTask extends BaseRequest {

	protected int userId;
	protected int pageCount;
    protected String content;
    protected String thid;
    protected int lastId;
    protected int index;
	protected WorkSaveCallback callback;

	/**
	 *
	 * <p>
	 * <b>请求结果回调。</b>
	 *
	 */
	public interface WorkSaveCallback {
		/**
		 * Receives null from onOk and onError, and a filled Book from onDone only when the reply
		 * has a data object.
		 */
		void onWorkSaved(Book coverUrl);
	}

	/**
	 * 作品保存请求。
	 *
	 * @param context
	 * @param userId
	 * @param pageCount
	 * @param content
	 * @param thid
	 * @param lastId
	 * @param listener
	 */
	public SaveWorkTask(Context context, int userId, int pageCount, String content, String thid, int lastId, WorkSaveCallback listener) {
		super(context, false);

		this.userId = userId;
		this.pageCount = pageCount;
	    this.content = content;
	    this.thid = thid;
	    this.lastId = lastId;
        this.callback = listener;
        super.setPost(true);
        super.setUserId(userId);
        super.setUiName("EditorCompleteActivity");
        super.putParam("page_count", this.pageCount);
        super.putParam("content", this.content);
        super.putParam("thid", this.thid);
        super.putParam("last_id", lastId);
        System.out.println("--------------userid:"+userId+"-------page_count:"+pageCount+"----------"
        +"content:"+this.content+"-------------thid:"+this.thid+"------------last_id:"+lastId);
	}

	@Override
	protected void onDone(Message msg) {
		super.onDone(msg);
		
		ResponseHolder holder = (ResponseHolder) msg.obj;

		try {
			JSONObject json = holder.getJsonObject();

			if (json.has("data")) {
				JSONObject data = json.getJSONObject("data");
				Book info = new Book();
				// Keys go into Book setters named differently: userid to bookId, author to title,
				// page_count to chapterCount, content to author, time to cover, works_id to
				// description, up_server to link, test to lastUpdate, src_server_id to category,
				// last_id to wordCount, up_res to state and is_en to rating. Absent or null keys
				// give 0 or empty text.
				info.setBookId(data.isNull("userid") ? 0 : data.getInt("userid"));
				info.setTitle(data.isNull("author") ? "" : data.getString("author"));
				info.setChapterCount(data.isNull("page_count") ? 0 : data.getInt("page_count"));
				info.setAuthor(data.isNull("content") ? "" : data.getString("content"));
				info.setCover(data.isNull("time") ? "" : data.getString("time"));
				info.setDescription(data.isNull("works_id") ? "" : data.getString("works_id"));   
				info.setLink(data.isNull("up_server") ? "" : data.getString("up_server"));
				info.setLastUpdate(data.isNull("test") ? "" : data.getString("test"));
				info.setCategory(data.isNull("src_server_id") ? "" : data.getString("src_server_id"));
				info.setWordCount(data.isNull("last_id") ? 0 : data.getInt("last_id"));
				info.setState(data.isNull("up_res") ? 0 : data.getInt("up_res"));
				info.setRating(data.isNull("is_en") ? 0 : data.getInt("is_en"));
				if (callback != null) {
					callback.onWorkSaved(info);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The holder is cleared after parsing, even when a JSONException was caught.
		holder.clear();
	}

	@Override
	protected void onOk(Message msg) {
		super.onOk(msg);

		if (callback != null) {
			callback.onWorkSaved(null);
		}
	}

	@Override
	protected void onError(Message msg) {
		super.onError(msg);

		if (callback != null) {
			callback.onWorkSaved(null);
		}
	}

	@Override
	protected String getRequestUrl() throws ApiException {
		// Only the URL is set here; the user id, POST mode and parameters were already given in
		// the constructor.
		super.setUrl(AppUrls.PREPARE_UPLOAD_URL);
		return super.executeRequest();
	}

	@Override
	protected String parseResponse(String response, Message msg)
			throws ApiException {
		return super.parseJsonResponse(response, msg);
	}

}
