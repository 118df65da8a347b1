/*
 * Turns the nested data.data array of a response into PlayStats objects and hands the list to
 * bookActionListener. The constructor only stores the user id through setUserId. getRequestUrl
 * sets the URL and runs the inherited executeRequest. onDone expects msg.obj to hold a
 * ResponseHolder. The listener can be attached after construction. If it is still null when onDone
 * runs, parsing happens but nothing is delivered.
 */
package com.gv.djc.request;

import android.content.Context;
import android.os.Message;

import com.gv.app.ApiException;
import com.gv.djc.util.BaseRequest;
import com.gv.djc.model.ApiResponse.ResponseHolder;
import com.gv.djc.model.AppUrls;
import com.gv.djc.model.PlayStats;
import com.gv.djc.ui.BookActionHelper.BookActionListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads a list for one user through the inherited URL and executeRequest path. Results go to
 * bookActionListener, which is set separately.
 */
public class ActivityListRequest extends BaseRequest {
	/**
	 * Stays null until setBookActionListener is called. In that case onDone delivers nothing.
	 */
	private BookActionListener bookActionListener;

	public ActivityListRequest(Context context, int userId) {
		super(context);		
		this.setUserId(userId);
	}
	
	public void setBookActionListener(BookActionListener listener) {
		this.bookActionListener = listener;
	}
	
	@Override
	protected void onDone(Message msg) {
		super.onDone(msg); 
		// The cast requires msg.obj to be a ResponseHolder. Any other type throws
		// ClassCastException, which the JSONException handler below does not catch.
		ResponseHolder response = (ResponseHolder) msg.obj;
		JSONObject jsonObj;
		try {
			jsonObj = response.getJsonObject();
			// Stays null when the outer data object has no inner data key, so the listener can
			// receive null rather than an empty list.
			List<PlayStats> list = null;
			if (jsonObj.has("data"))
			{
				JSONObject obj = jsonObj.getJSONObject("data");
				if (obj.has("data"))
				{
					JSONArray array = obj.getJSONArray("data");
					list = new ArrayList<PlayStats>();
					for (int i = 0, l = array.length(); i < l; i++)
					{
						JSONObject item = array.getJSONObject(i);
						PlayStats ps = new PlayStats();
						
						// A missing or JSON-null key gives 0 or an empty string. A value that
						// cannot be converted, such as text where an int is read, throws
						// JSONException, and no result is delivered.
						ps.setViews(item.isNull("id") ? 0 : item.getInt("id"));
						ps.setLikes(item.isNull("userid") ? 0 : item.getInt("userid"));
						ps.setShares(item.isNull("work_id") ? 0 : item.getInt("work_id"));
						ps.setPlayedAt(item.isNull("event_time") ? "" : item.getString("event_time"));
						ps.setDuration(item.isNull("author_id") ? 0 : item.getInt("author_id"));
						ps.setSourceName(item.isNull("author_name") ? "" : item.getString("author_name"));
						ps.setSourceUrl(item.isNull("thumb") ? "" : item.getString("thumb"));
						ps.setRank(item.isNull("src_server_id") ? 0 : item.getInt("src_server_id"));
						
						list.add(ps);
					}
				}
				
				// Runs only when the top-level data key exists. If it is absent, or parsing
				// throws, the listener is never called.
				if (bookActionListener != null)
				{
					bookActionListener.onResult(list);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected String getRequestUrl() throws ApiException {
		// The URL must be set before executeRequest so the base request targets it.
		this.setUrl(AppUrls.PLAZA_WORK_COLLECT_LIST_URL);
		return super.executeRequest();
	}

}
