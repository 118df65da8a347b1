/*
 * Fetches one book's details by GET and fills the caller-supplied Book2 from the reply.
 * getRequestUrl builds the query from the id kept in the bundle plus the user id, parseResponse
 * passes the reply to parseDataField, and onDone parses msg.obj as a JSON string into the book and
 * reports it through onBookLoaded. onFinish is tied to hideLoading, so it does not depend on
 * whether parsing worked.
 */
package com.gv.djc.request;

import android.content.Context;
import android.os.Message;

import org.json.JSONException;
import org.json.JSONObject;

import com.gv.app.ApiException;
import com.gv.djc.model.AppUrls;
import com.gv.djc.model.Book2;
import com.gv.djc.util.BaseRequest;

public class BookDetailRequest extends BaseRequest {
	protected BookDetailListener listener;
	protected Book2 book;
	protected boolean forceRefresh;
	private int userId;

	public BookDetailRequest(Context context, int id, Book2 book,
			BookDetailListener listener, boolean forceRefresh, int userId) {
		super(context);
		getBundle().putInt("id", id);
		this.listener = listener;
		this.book = book;
		this.forceRefresh = forceRefresh;
		this.userId = userId;
	}

	@Override
	protected void onDone(Message msg) {
		super.onDone(msg);
		// error starts true, so onBookLoaded fires only when both building the JSONObject and
		// book.fromJson succeed; a failure in either step is printed and the listener hears
		// nothing.
		boolean error = true;
		try {
			JSONObject jsonObject = new JSONObject((String) msg.obj);
			// 解析数据
			try {
				book.fromJson(jsonObject);
				error = false;
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (JSONException e) {
			error = true;
			e.printStackTrace();
		}

		if (!error) {
			if (listener != null) {
				listener.onBookLoaded(book);
			}
		}
	}

	@Override
	protected String parseResponse(String response, Message msg)
			throws ApiException {
		return parseDataField(response, msg);
	}

	@Override
	protected String getRequestUrl() throws ApiException {
		int id = getBundle().getInt("id");
		String url = AppUrls.BOOK_INFO_URL + "&id=" + id;
		// ui and ui_id are always sent as 0; only the id and user id vary between calls.
		return sendRequest(url + "&ui=0&ui_id=0&userid=" + this.userId);
	}

	public interface BookDetailListener {
		void onFinish();

		void onBookLoaded(Book2 book);
	}

	@Override
	protected void hideLoading() {
		super.hideLoading();
		if (listener != null) {
			listener.onFinish();
		}
	}
}
