/*
 * Loads books related to bookId from AUTHOR_WORKS_URL, using an except flag, a type and a start
 * offset. The results go to ComicListListener along with the server's end and more values. onDone
 * always calls onLoaded when a listener is set, even after a JSONException, using whatever
 * defaults remain. onOk and onError both report through onFailed, and hideLoading adds onFinished
 * after the base behaviour.
 */
package com.gv.djc.request;

import android.content.Context;
import android.os.Message;

import com.gv.app.ApiException;
import com.gv.djc.util.BaseRequest;
import com.gv.djc.model.ApiResponse.ResponseHolder;
import com.gv.djc.model.AppUrls;
import com.gv.djc.model.Book2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ComicListRequest extends BaseRequest {
	/**
	 * except is held as 1 or 0 for the query string and turned back into a boolean for onLoaded.
	 */
	int bookId, except, type, start;
	ComicListListener listener;
	/**
	 * Never sent to the server; it is only passed back in every listener callback except
	 * onFinished.
	 */
	boolean extraFlag;
	
	public static final int TYPE_FOURTH = 0;
	public static final int TYPE_FIFTH = 1;
	
	public ComicListRequest(Context context, int bookId, boolean except, int type, int start, ComicListListener listener, boolean extraFlag) {
		super(context);
		
		this.bookId = bookId;
		this.except = (except ? 1 : 0);
		this.type = type;
		this.start = start;
		this.listener = listener;
		this.extraFlag = extraFlag;
	}
	
	@Override
	protected void onOk(Message msg) {
		if (this.listener != null) {
			listener.onFailed(msg, this.start, this.extraFlag);
		}
    }
	
	@Override
	protected void onError(Message msg) {
		if (this.listener != null) {
			listener.onFailed(msg, this.start, this.extraFlag);
		}
    }
	
	@Override
	protected void onDone(Message msg) {
		super.onDone(msg);
		ResponseHolder response = (ResponseHolder) msg.obj;
		
		// These defaults reach onLoaded unchanged when data is absent or empty, or when parsing
		// throws partway: list null, end 0, hasMore false.
		List<Book2> list = null;
		int isMore = 0, end = 0;
		try {
			JSONObject jsonObj = response.getJsonObject();
			// Checking for an empty string first lets a response whose data is "" skip
			// getJSONArray, which would otherwise throw.
			if (jsonObj.has("data") && jsonObj.getString("data").isEmpty() == false)
			{				
				JSONArray array = jsonObj.getJSONArray("data");
				final int size = array.length();
				
				list = new ArrayList<Book2>();
				
				for (int i = 0; i < size; i++)
				{
					JSONObject item = array.getJSONObject(i);
					Book2 book = new Book2();
					book.fromJson(item);
					list.add(book);
				}
			}
			
			// An absent or null more means no more pages. Any positive int means there are more,
			// so 1 gives hasMore true and 0 gives false.
			if (!jsonObj.isNull("more"))
			{
				isMore = jsonObj.getInt("more");
			}
			
			end = jsonObj.isNull("end") ? 0 : jsonObj.getInt("end");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (listener != null)
		{
			listener.onLoaded(list, bookId, except > 0, start, end, isMore > 0, this.extraFlag);
		}
		
		response.clear();
	}

	@Override
	protected String getRequestUrl() throws ApiException {
		String url = AppUrls.AUTHOR_WORKS_URL;
		
		// For example, bookId 5, except true, type 1 and start 0 give
		// "?bid=5&except=1&type=1&start=0".
		url += "?bid=" + bookId + "&except=" + this.except + "&type=" + type + "&start=" + start;
		return sendRequest(url);
	}

	@Override
	protected String parseResponse(String content, Message msg)
			throws ApiException {
		return super.parseJsonResponse(content, msg);
	}

	@Override
	protected void hideLoading() {
		// The base hiding step runs before the listener is told the request has finished.
		super.hideLoading();
		
		if (listener != null) {
			listener.onFinished();
		}
	}
	
	public interface ComicListListener {
		void onLoaded(List<Book2> list, int bookId, boolean isExcept, int start, int end, boolean hasMore, boolean extraFlag);
		void onFailed(Message msg, int start, boolean extraFlag);
		void onFinished();
	}
}
