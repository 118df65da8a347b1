/*
 * Request task that posts a user id, a type and a bid value to DELETE_VIEW_HISTORY_URL through
 * BaseRequest.sendMultipart. For TYPE_LIST, bid holds a JSON array of ids. getRequestUrl builds
 * and sends the request, and parseResponse passes the text to parseJsonResponse. onDone takes the
 * ResponseHolder from the message and clears it at the end.
 */
package com.gv.djc.request;

import android.content.Context;
import android.os.Message;

import com.gv.app.ApiException;
import com.gv.djc.model.ApiResponse;
import com.gv.djc.model.AppUrls;
import com.gv.djc.util.BaseRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BidQueryTask extends BaseRequest {

	private int[] ids;
	private int type;
	private int userId6;

	public static final int TYPE_LIST = 0;
	public static final int TYPE_SINGLE = 1;

	public BidQueryTask(Context context, int userId, int[] ids, int type) {
		super(context);

		this.ids = ids;
		this.userId6 = userId;
		this.type = type;
	}

	/**
	 * This override has no body and does not call super, so none of BaseRequest's onOk handling
	 * runs for this task.
	 */
	@Override
	protected void onOk(Message msg) {
	}

	@Override
	protected void onError(Message msg) {
		super.onError(msg);
	}

	@Override
	protected void onDone(Message msg) {
		super.onDone(msg);
		ApiResponse.ResponseHolder holder = (ApiResponse.ResponseHolder)msg.obj;
		JSONObject json = null;
		try {
			json = holder.getJsonObject();
			if (json.has("data")) {
				JSONObject data = json.getJSONObject("data");


			}
		} catch (JSONException e) {
			e.printStackTrace();

		}
		holder.clear();
	}

	@Override
	protected String getRequestUrl() throws ApiException {

		String url = AppUrls.DELETE_VIEW_HISTORY_URL;

		Map<String, Object> params  	= new HashMap<String, Object>();
		Map<String, java.io.File> files		= null;

		String bids = "";

		// Ids are read until the first 0, which ends the list; for example, {5, 8, 0, 9} sends
		// [5,8]. For any other type, bid stays the empty string.
		if (type == TYPE_LIST) {
			JSONArray array = new JSONArray();
			for (int i = 0; i<ids.length; i++) {
				int wid = ids[i];
				if (wid != 0) {
					array.put(wid);
				} else {
					break;
				}
			}

			bids = array.toString();

		}

		params.put("userid", userId6);
		params.put("bid", bids);
		params.put("type", type);

		return sendMultipart(url, params, files);
	}

	@Override
	protected String parseResponse(String text, Message msg) throws ApiException {

		return super.parseJsonResponse(text, msg);
	}
}
