/*
 * Fetches search suggestions for a typed text with a GET and passes them on as a list of
 * BookMatch. Each suggestion keeps only its book id and the matched text. The listener receives
 * the list, or null, after onDone has parsed the nested data array.
 */
package com.gv.djc.request;

import android.content.Context;
import android.os.Message;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.gv.app.ApiException;
import com.gv.djc.model.ApiResponse.ResponseHolder;
import com.gv.djc.model.AppUrls;
import com.gv.djc.model.BookMatch;
import com.gv.djc.util.BaseRequest;

/**
 * 书籍搜索提示
 */
public class BookMatchRequest extends BaseRequest {

	public BookMatchRequest(final Context activity, final int userId, final String content) {
		super(activity);
		
		setUserId(userId);
		setPost(false);
		putParam("content", content);
	}

	protected void onDone(Message msg) {
		super.onDone(msg);

		ResponseHolder holder = (ResponseHolder) msg.obj;
		
		try {
			JSONObject jresult = holder.getJsonObject();
			JSONArray rawlist = null;
			
			// Stays null unless the reply has data.data, so the listener can receive null as well
			// as an empty list for an empty array.
			ArrayList<BookMatch> list = null;
			
			if (jresult.has("data")) {
				jresult = jresult.getJSONObject("data");
				
				if (jresult.has("data")) {
					rawlist = jresult.getJSONArray("data");
					
					list = new ArrayList<BookMatch>();
					
					int n = rawlist.length();
					JSONObject obj = null;
					BookMatch bookmatch = null;
					
					for (int i = 0; i < n; i++) {
						obj = rawlist.getJSONObject(i);
						bookmatch = new BookMatch();
					
						// Absent or null keys become empty strings rather than throwing.
						bookmatch.setBookId(obj.isNull("bookid") ? "" : obj.getString("bookid"));
						bookmatch.setMatch(obj.isNull("match") ? "" : obj.getString("match"));
						
						list.add(bookmatch);
					}	
				}

				if (listener != null) {
					listener.onResult(list, params, files);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected String getRequestUrl() throws ApiException {
		this.setUrl(AppUrls.SEARCH_MATRIALS_TIPS_URL);
		
		return super.executeRequest();
	}
}
