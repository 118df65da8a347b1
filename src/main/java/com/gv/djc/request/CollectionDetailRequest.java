/*
 * Fetches one page of a collection's contents and hands it to a DetailCallback. getRequestUrl adds
 * the user, type and start offset to the topic URL, and parseResponse passes the reply to the base
 * JSON parser. onDone then reads the nested "data" object into a thumbnail, a description and a
 * list of Book2 items, and reports them with the start offset and the next offset. The onOk and
 * onError hooks report onEmpty, and the hideLoading hook reports onError.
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
import com.gv.djc.model.Book2;
import com.gv.djc.util.BaseRequest;

/**
 * 	获取专题内容
 */
public class CollectionDetailRequest extends BaseRequest {
	
	DetailCallback callback;
	int userId;
	int type;
	int start;

	public CollectionDetailRequest(Context context, int userId, int type, int start, DetailCallback listener) {
		super(context, true);
		this.userId = userId;
		this.type = type;
		this.start = start;
		this.callback = listener;
	}
	
	@Override
	protected void onOk(Message msg) {
		if(callback != null){
			callback.onEmpty();
		}
	}

	@Override
	protected void onError(Message msg) {
		if(callback != null){
			callback.onEmpty();
		}
	}

	@Override
	protected void onDone(Message msg) {
		super.onDone(msg);
		// msg.obj is cast straight to ResponseHolder, so any other object type throws
		// ClassCastException here.
		ApiResponse.ResponseHolder holder = (ApiResponse.ResponseHolder)msg.obj;
		try {
			JSONObject json = holder.getJsonObject();
			// Without an outer "data" key no callback fires, and only the holder is cleared.
			if (json.has("data")) {
				json = json.getJSONObject("data");
				String thumb = json.isNull("thumb") ? "":json.getString("thumb");
				String desc = json.isNull("description") ? "" : json.getString("description");
				JSONArray array = null;
				int length = 0;
				// books stays null when the inner "data" array is absent, so onLoaded then gets a
				// null list and next equals start.
				List<Book2> books = null;
				if(json.has("data")){
					array = json.getJSONArray("data");
					books = new ArrayList<Book2>();
					length = array.length();
					for (int i = 0; i < length; i++) {
						JSONObject item = array.getJSONObject(i);
						Book2 book2 = new Book2();
						Book2.fillBook(book2, item);
						books.add(book2);
					}
				}
				// The next offset is start plus the items just read, e.g. start 20 with 10 books
				// gives 20 + 10 = 30.
				int startIdx = start + length;
				if(callback != null){
					callback.onLoaded(thumb, desc, books, start, startIdx);
				}
			}
		} catch (JSONException e) {
			// A JSON error is only printed; no callback fires for it.
			e.printStackTrace();
		}
		holder.clear();
	}

	@Override
	protected void hideLoading() {
		super.hideLoading();
		if(callback != null){
			callback.onError();
		}
	}

	@Override
	protected String getRequestUrl() throws ApiException {
		// Parameters are joined with "&" only, relying on TOPIC_INFO_URL to carry the opening "?"
		// of the query.
		String url = AppUrls.TOPIC_INFO_URL + "&userid=" + userId + "&type=" + type + "&start=" + start + "&ui=0&ui_id=0";
		return sendRequest(url);
	}
	
	@Override
	protected String parseResponse(String response, Message msg) throws ApiException {
		return super.parseJsonResponse(response, msg);
	}
	
	public interface DetailCallback{
		public void onLoaded(String thumb, String desc, List<Book2> books, int start, int next);
		public void onEmpty();
		public void onError();
	}
}
