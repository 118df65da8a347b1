/*
 * Fetches a page of books for a tag, type, start offset and label type, and builds each Book2 with
 * fromJson. A non-empty page goes to onLoaded with the next offset from "end" and the stored
 * showLoading flag, and an empty page goes to onEmpty. The onOk and onError hooks also report
 * onEmpty after the base handling, and hideLoading reports onError.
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
 *  	标签列表请求
 */
public class TaggedListRequest extends BaseRequest {
	
	public final static int MODE_ALL = 0;
	public final static int MODE_ONE = 1;
	public final static int MODE_TWO = 2;
	
	public final static int ORDER_ASC = 0;
	public final static int ORDER_DESC = 1;
	
	private int tag;
	private int type;
	private int start;
	
	private int labelType;
	
	/**
	 * flag holds the showLoading argument; it is not passed to BaseRequest and is only echoed back
	 * in onLoaded.
	 */
	protected boolean flag;
	private ListCallback callback;

	public TaggedListRequest(Context context, int tag, int type, int start, boolean showLoading, ListCallback listener) {
		super(context);
		// This constructor uses labelType 0.
		setup(context, tag, type, start, showLoading, listener, 0);
	}
	
	public TaggedListRequest(Context context, int tag, int type, int start, boolean showLoading, ListCallback listener, int labelType) {
		super(context);
		setup(context, tag, type, start, showLoading, listener, labelType);
	}
	
	/**
	 * Both constructors store all request state through this method.
	 */
	protected void setup(Context context, int tag, int type, int start, boolean showLoading, ListCallback listener, int labelType){
		this.tag = tag;
		this.type = type;
		this.start = start;
		this.callback = listener;
		this.flag = showLoading;
		this.labelType = labelType;
	}

	@Override
	protected void hideLoading() {
		super.hideLoading();
		if(callback != null){
			callback.onError();
		}
	}

	@Override
	protected void onOk(Message msg) {
		super.onOk(msg);
		if(callback != null){
			callback.onEmpty();
		}
	}

	@Override
	protected void onError(Message msg) {
		super.onError(msg);
		if(callback != null){
			callback.onEmpty();
		}
	}

	@Override
	protected void onDone(Message msg) {
		super.onDone(msg);
		ApiResponse.ResponseHolder holder = (ApiResponse.ResponseHolder)msg.obj;
		try {
			JSONObject json = holder.getJsonObject();
			if (json.has("data")) {
					json = json.getJSONObject("data");
					JSONArray array = json.getJSONArray("data");
					List<Book2> books = new ArrayList<Book2>();
					final int counts = array.length();
					// A missing or null "end" gives a next offset of 0.
					int next = json.isNull("end") ? 0 : json.getInt("end");
					for (int i = 0; i < counts; i++) {
						JSONObject item = array.getJSONObject(i);
						Book2 book2 = new Book2();
						// Items are built with fromJson here, while the collection request uses
						// Book2.fillBook.
						book2.fromJson(item);
						books.add(book2);
					}
					// For example, 5 items call onLoaded, while 0 items call onEmpty instead of
					// onLoaded with an empty list.
					if(counts > 0){
						if(callback != null){
							callback.onLoaded(books, tag, type, start, next, flag);
						}
					}else{
						if(callback != null){
							callback.onEmpty();
						}
					}
			}
		} catch (JSONException e) {
			// A JSON error is only printed, so neither onLoaded nor onEmpty fires.
			e.printStackTrace();
		}
		holder.clear();
	}

	@Override
	protected String getRequestUrl() throws ApiException {
		// The query opens with "?" and always includes label_type, which is 0 unless the second
		// constructor set it.
		String url = AppUrls.TAG_BOOK_URL + "?tag=" + tag + "&type=" + type + "&start=" + start + "&label_type=" + labelType;
		return sendRequest(url);
	}
	
	@Override
	protected String parseResponse(String response, Message msg) throws ApiException {
		return super.parseJsonResponse(response, msg);
	}

	public interface ListCallback{
		public void onLoaded(List<Book2> books, int tag, int type, int start, int next, boolean showLoading);
		public void onEmpty();
		public void onError();
	}
}
