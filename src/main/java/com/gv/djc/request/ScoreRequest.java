/*
 * Fetches the score summary for one book on behalf of a user and this device. The total score, the
 * grade count and the average are reported to ScoreListener. The device id is read once, when the
 * request is constructed. parseResponse delegates to the base JSON parsing.
 */
package com.gv.djc.request;

import android.content.Context;
import android.os.Message;

import com.gv.app.ApiException;
import com.gv.app.AppContext;
import com.gv.djc.util.AppUtils;
import com.gv.djc.util.BaseRequest;
import com.gv.djc.model.ApiResponse.ResponseHolder;
import com.gv.djc.model.AppUrls;

import org.json.JSONException;
import org.json.JSONObject;

public class ScoreRequest extends BaseRequest {
	private int userId, bookId;
	private String deviceId;
	private ScoreListener listener;
	
	public ScoreRequest(Context context, int userId, int bookId, ScoreListener listener) {
		super(context);
		
		this.userId = userId;
		this.bookId = bookId;
		final AppContext appContext = AppUtils.getAppContext(context);
		// The stored copy is the value getRequestUrl sends, so a later change to the app's device
		// id does not affect this request.
		this.deviceId = new String(appContext.getAppDeviceId());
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
				JSONObject data = jsonObj.getJSONObject("data");
				// Each missing or null value defaults to 0, and the average is read as a double.
				int totalScore = data.isNull("total_score") ? 0 : data.getInt("total_score");
				int gradeNum = data.isNull("grade_num") ? 0 : data.getInt("grade_num");
				double averageScore = data.isNull("average_score") ? 0 : data.getDouble("average_score");
				// Called only when data is present and all three values parse. A JSONException
				// skips it.
				if (listener != null){
					listener.onScoreLoaded(userId, bookId, totalScore, gradeNum, averageScore);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		response.clear();
	}

	@Override
	protected String getRequestUrl() throws ApiException {
		String url = AppUrls.BOOK_SCORE_URL;
		// For example, userId 1 and bookId 2 give "?userid=1&bid=2&device=" followed by the stored
		// id, appended without encoding.
		url += "?userid=" + userId + "&bid=" + bookId + "&device=" + deviceId;
		
		return sendRequest(url);
	}

	@Override
	protected String parseResponse(String content, Message msg)
			throws ApiException {
		return super.parseJsonResponse(content, msg);
	}
	
	public interface ScoreListener {
		public void onScoreLoaded(int userId, int bookId, int totalScore, int gradeNum, double averageScore);
	}

}
