/*
 * Requests a list of works related to a book for a user and returns them as Book2 objects.
 * getRequestUrl builds a GET URL with userid and bid, and the base class parses the body through
 * parseJsonResponse. onDone turns each element of the data array into a Book2 via fromJson, then
 * calls onLoaded with the list and the book id. onOk and onError are empty overrides, so the base
 * class's handling for those steps does not run.
 */
package com.gv.djc.request;

import android.content.Context;
import android.os.Message;

import com.gv.app.ApiException;
import com.gv.djc.model.ApiResponse;
import com.gv.djc.model.AppUrls;
import com.gv.djc.model.Book2;
import com.gv.djc.util.BaseRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationListTask extends BaseRequest {

	public interface NotificationListListener {

		public void onLoaded(List<Book2> books, int id);
	}

	int userId;
	int bookId;
	NotificationListListener listener;

	public NotificationListTask(Context c, int userId, int id,
			NotificationListListener l) {
		super(c);
		this.userId = userId;
		bookId = id;
		listener = l;
	}

	@Override
	protected void onOk(Message msg) {

	}

	@Override
	protected void onError(Message msg) {

	}

	@Override
	protected void onDone(Message msg) {
		super.onDone(msg);
		ApiResponse.ResponseHolder holder = (ApiResponse.ResponseHolder) msg.obj;
		try {
			JSONObject json = holder.getJsonObject();
			if (json.has("data")) {
				// data must be a JSON array here. An object or any other value throws
				// JSONException, which skips onLoaded and falls through to holder.clear.
				JSONArray array = json.getJSONArray("data");
				int size = array.length();
				List<Book2> books = new ArrayList<Book2>();
				for (int i = 0; i < size; i++) {
					JSONObject object = array.getJSONObject(i);
					Book2 b = new Book2();
					// Book2.fromJson reads each element's fields. An empty array still gives
					// onLoaded an empty list.
					b.fromJson(object);
					books.add(b);
				}
				if (listener != null) {
					// The id passed back is the bookId this task was built with, which tells the
					// listener which book the list belongs to.
					listener.onLoaded(books, bookId);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		holder.clear();
	}

	@Override
	protected String getRequestUrl() throws ApiException {
		// This base URL gets its own ? here, so SAME_WORKS_URL is expected to carry no query
		// string.
		String url = AppUrls.SAME_WORKS_URL + "?userid=" + userId + "&bid="
				+ bookId;
		return sendRequest(url);
	}

	@Override
	protected String parseResponse(String html, Message message)
			throws ApiException {
		return super.parseJsonResponse(html, message);
	}

}
