/*
 * Asks the server about a chapter position within a book and reports back through
 * BookPositionCallback. The callback gets the same book, category, position, user, name and note
 * that the caller supplied. getRequestUrl posts cid, bid, pos and userid as a multipart form, and
 * parseResponse reads the reply as JSON. The name and note are only held so they can be handed
 * back; they are not sent.
 */
package com.gv.djc.request;

import android.content.Context;
import android.os.Message;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import com.gv.app.ApiException;
import com.gv.djc.model.ApiResponse.ResponseHolder;
import com.gv.djc.model.AppUrls;
import com.gv.djc.util.BaseRequest;

public class BookPositionRequest extends BaseRequest {

	protected BookPositionCallback callback;

	protected int bookId;
	protected int categoryId;
	protected int position;

	protected int userId;
	protected String name;
	protected String note;
				
	public BookPositionRequest (Context activity, int bookId, int categoryId, int position, int userId, BookPositionCallback callback, String name, String note) {
		super(activity, true);

		this.bookId = bookId;
		this.categoryId = categoryId;
		this.position = position;
		this.callback = callback;
		this.userId = userId;
		// new String throws NullPointerException for a null name or note, so callers must pass
		// non-null strings.
		this.name = new String(name);
		this.note = new String(note);
	}

	/**
	 * Hides the loading indicator itself rather than calling super.onOk.
	 */
	protected void onOk(Message msg) {
		hideLoading();
		
		if (this.callback != null) {
			callback.onFailure(bookId, categoryId, position, userId, name, note);
		}
	}

	protected void onError(Message msg) {
		super.onError(msg);

		if (this.callback != null) {
			callback.onFailure(bookId, categoryId, position, userId, name, note);
		}		
	}

	protected void onDone(Message msg) {
		super.onDone(msg);

		ResponseHolder holder = (ResponseHolder) msg.obj;

		try {
			JSONObject jresult = holder.getJsonObject();

			if (jresult.has("data")) {			
				jresult = jresult.getJSONObject("data");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// onSuccess runs even when the JSON could not be read, since the catch does not return.
		if (this.callback != null) {
			callback.onSuccess(bookId, categoryId, position, userId, name, note);
		}

		holder.clear();
	}

	protected String getRequestUrl() throws ApiException {
		final String url = AppUrls.CHECK_BUY_CHAPTER_URL;

		// This local map shadows the inherited params field; the four values built here are what
		// sendMultipart is given.
		final Map<String, Object> params = new HashMap<String, Object>();

		params.put("cid", categoryId);
		params.put("bid", this.bookId);
		params.put("pos", position);
		params.put("userid", this.userId);

		return sendMultipart(url, params, null);
	}

	@Override
	protected String parseResponse(String response, Message msg)
			throws ApiException {
		return parseJsonResponse(response, msg);
	}

	public interface BookPositionCallback {
		public void onSuccess(int bookId, int categoryId, int position, int userId, String name, String note);
		public void onFailure(int bookId, int categoryId, int position, int userId, String name, String note);
	}
}
