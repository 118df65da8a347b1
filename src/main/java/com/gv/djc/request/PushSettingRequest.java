/*
 * Asks BOOK_PUSH_URL for a user's push setting on one book. The bpush value is reported with both
 * ids to PushSettingListener. onOk and onError are overridden with empty bodies, so on those paths
 * neither the base handling nor any listener call happens.
 */
package com.gv.djc.request;

import android.content.Context;
import android.os.Message;

import com.gv.app.ApiException;
import com.gv.djc.util.BaseRequest;
import com.gv.djc.model.ApiResponse.ResponseHolder;
import com.gv.djc.model.AppUrls;

import org.json.JSONException;
import org.json.JSONObject;

public class PushSettingRequest extends BaseRequest {
	protected int userId;
	protected int bookId;
	protected PushSettingListener listener;
	
	public PushSettingRequest(Context context, int userId, int bookId, PushSettingListener listener) {
		super(context);
		this.userId = userId;
		this.bookId = bookId;
		this.listener = listener;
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
		ResponseHolder response = (ResponseHolder) msg.obj;
		try {
			JSONObject jsonObj = response.getJsonObject();
			
			if (jsonObj.has("data"))
			{
				JSONObject data = jsonObj.getJSONObject("data");
				// A missing or null bpush becomes 0. The raw int is passed on as is.
				int bpush = data.isNull("bpush") ? 0 : data.getInt("bpush");
				
				if (listener != null){
					// The ids are echoed from the fields so the caller can match the answer to its
					// request. This only happens when data is present.
					listener.onPushLoaded(this.userId, this.bookId, bpush);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		response.clear();
	}

	@Override
	protected String getRequestUrl() throws ApiException {
		String url = AppUrls.BOOK_PUSH_URL;
		// For example, userId 4 and bookId 12 give "?userid=4&bid=12".
		url += "?userid=" + this.userId + "&bid=" + this.bookId;
		return sendRequest(url);
	}

	@Override
	protected String parseResponse(String content, Message msg)
			throws ApiException {
		return parseJsonResponse(content, msg);
	}
	
	public interface PushSettingListener {
		public void onPushLoaded(int userId, int bookId, int bpush);
	}
}
