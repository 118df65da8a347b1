/*
 * Fetches a page of ranked books from BOOK_RANK_URL for a type, beginning at beginId. Each element
 * of the top-level data array becomes a Book2 through fromJson. The resulting list is sent to
 * ComicBeginListener with both the requested begin id and the next one. The more flag is not sent
 * to the server; it is only passed back to the listener unchanged.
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

public class ComicBeginRequest extends BaseRequest {
	protected int type;
	protected int beginId;
	protected ComicBeginListener listener;
	/**
	 * Echoed to the listener as given.
	 */
	protected boolean more;
	
	public ComicBeginRequest(Context context, int type, int beginId, boolean more, ComicBeginListener listener) {
		super(context, true);
		
		this.type = type;
		this.beginId = beginId;
		this.more = more;
		this.listener = listener;
	}

	@Override
	protected void onDone(Message msg) {
		super.onDone(msg);
		ResponseHolder response = (ResponseHolder) msg.obj;
		try {
			JSONObject jsonObj = response.getJsonObject();
			
			
			
			if (jsonObj.has("data"))
			{
				JSONArray array = jsonObj.getJSONArray("data");
				int l=array.length();
				
				List<Book2> list = new ArrayList<Book2>();
				
				// The loop advances index once per item, so onLoaded receives the begin id for
				// the next page as its last id argument.
				int index = beginId;
				for (int i = 0; i < l; i++) {
					JSONObject item = array.getJSONObject(i);
					Book2 book = new Book2();
					book.fromJson(item);
					list.add(book);
					index++;
				}
				
				if (listener != null) {
					// With beginId 20 and 10 items, this passes currentBeginId 20 and beginId 30.
					// An empty array passes 20 for both.
					listener.onLoaded(list, type, beginId, index, more);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// Runs after the try block, so it happens whether parsing succeeded or threw
		// JSONException.
		response.clear();
	}

	@Override
	protected String getRequestUrl() throws ApiException {
		return sendRequest(AppUrls.BOOK_RANK_URL + "?beginId=" + beginId + "&type=" + type);
	}

	@Override
	protected String parseResponse(String content, Message msg)
			throws ApiException {
		return parseJsonResponse(content, msg);
	}
	
	public interface ComicBeginListener {
		/**
		 * currentBeginId is the id this request started from, and beginId is where the next page
		 * should start.
		 */
		public void onLoaded(List<Book2> list, int type, int currentBeginId, int beginId, boolean more);
	}
}
