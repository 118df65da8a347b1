/*
 * Asks the server for the score a user has given a book and reports it through ScoreListener. The
 * user id, book id and the app's device id are appended to the score URL as query parameters.
 * onDone reads data.score and passes it on with the ids the request was built with.
 */
package com.gv.djc.request;

import android.content.Context;
import android.os.Message;

import com.gv.app.ApiException;
import com.gv.app.AppContext;
import com.gv.djc.model.ApiResponse.ResponseHolder;
import com.gv.djc.model.AppUrls;
import com.gv.djc.util.AppUtils;
import com.gv.djc.util.BaseRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class ScoreRequest2  extends BaseRequest {
	
	private int bookId;
	private int userId;
	private ScoreListener scoreListener;
	private String deviceId;
	
	public ScoreRequest2(Context context, int userId, int bookId, ScoreListener scoreListener) {
		super(context);
		this.userId = userId;
		this.bookId = bookId;
		AppContext appContext = AppUtils.getAppContext(context);
		// The device id is read once, at construction, so the request sends the id held at that
		// moment.
		deviceId = new String(appContext.getAppDeviceId());
		this.scoreListener = scoreListener;
	}

	@Override
	protected String getRequestUrl() throws ApiException {
		return sendRequest(AppUrls.SELF_BOOK_SCORE_URL + "?userid=" + this.userId + "&bid=" + this.bookId + "&device=" + this.deviceId);
	}

	@Override
	protected String parseResponse(String responseText, Message msg) throws ApiException {
		return super.parseJsonResponse(responseText, msg);
	}

	@Override
	protected void onOk(Message msg) {
		super.onOk(msg);
	}

	@Override
	protected void onError(Message msg) {
		super.onError(msg);
	}

	@Override
	protected void onDone(Message msg) {
		super.onDone(msg);
		ResponseHolder holder = (ResponseHolder) msg.obj;
		try {
			JSONObject json = holder.getJsonObject();
			if(json.has("data")){
				int score = 0;
				json = json.getJSONObject("data");
				// A null score is reported as 0, so the listener cannot tell it from a real zero.
				// Without "data" the listener is not called.
				score = json.isNull("score") ? 0 : json.getInt("score");
				if(scoreListener != null)
					scoreListener.onScoreLoaded(this.userId, this.bookId, score);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		holder.clear();
	}
	
	public interface ScoreListener{
		void onScoreLoaded(int userId, int bookId, int score);
	}
}
