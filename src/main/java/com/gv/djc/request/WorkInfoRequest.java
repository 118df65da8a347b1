/*
 * Sends a POST for a work to the praise endpoint and passes the reply's user id and work id back
 * to the inherited listener inside a Credentials object.
 */
package com.gv.djc.request;

import android.content.Context;
import android.os.Message;

import com.gv.app.ApiException;
import com.gv.djc.model.ApiResponse.ResponseHolder;
import com.gv.djc.model.AppUrls;
import com.gv.djc.model.Credentials;
import com.gv.djc.util.BaseRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class WorkInfoRequest extends BaseRequest {

	public WorkInfoRequest(Context context, int userId, int workId) {
		super(context);
		setUserId(userId);
		putParam("works_id", workId);
		putParam("ui_id", 0);
		setPost(true);
	}
	
	@Override
	protected void onDone(Message msg) {
		super.onDone(msg);
		ResponseHolder holder = (ResponseHolder) msg.obj;
		try {
			JSONObject json = holder.getJsonObject();
			// Created before the "data" check, so the listener gets an empty Credentials when the
			// reply has no data.
			Credentials credentials = new Credentials();
			if(json.has("data")){
				json = json.getJSONObject("data");
				// Both ids are stored as text, with "" for null. The user id goes into the
				// username field.
				credentials.setUsername(json.isNull("userid") ? "" : json.getString("userid"));
				credentials.setWorksId(json.isNull("works_id") ? "" : json.getString("works_id"));
			}
			if(listener != null)
				listener.onResult(credentials, params, files);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected String getRequestUrl() throws ApiException {
		// The URL must be set before executeRequest runs.
		setUrl(AppUrls.PLAZA_WORKS_PRAISE_URL);
		return executeRequest();
	}

}
