/*
 * Submits a user's star rating for a book, along with the app's device id, to the book grading URL
 * and reports the book's updated totals. The device id is read once in the constructor, and
 * getRequestUrl posts userid, bid, device and star as a multipart form. onDone reads total_score,
 * grade_num and average_score from the data object and passes them, with the request's own values,
 * to onScore.
 */
package com.gv.djc.request;

import android.content.Context;
import android.os.Message;

import com.gv.app.AppContext;
import com.gv.app.ApiException;
import com.gv.djc.model.ApiResponse.ResponseHolder;
import com.gv.djc.model.AppUrls;
import com.gv.djc.util.AppUtils;
import com.gv.djc.util.BaseRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 评分请求.
 */
public class ScoreSubmitTask extends BaseRequest {

	private ScoreCallback callback;
	private int userId;
	private int bookId;
	private int star;
	private String device;	

	/**
	 * 创建评分请求。
	 *
	 * @param context
	 * @param userId
	 * @param bookId
	 * @param star
	 * @param listener
	 */
	public ScoreSubmitTask(Context context, int userId, int bookId, int star, ScoreCallback listener) {
		super(context, true);

		this.userId = userId;
		this.bookId = bookId;
		this.star = star;
		AppContext ctx = AppUtils.getAppContext(context);
		// The id is copied with new String, which throws NullPointerException if the app context
		// returns no device id.
		this.device = new String(ctx.getAppDeviceId());
		this.callback = listener;
	}

	/**
	 * 评分成功回调接口。
	 *
	 */
	public interface ScoreCallback {
		/**
		 * 获得评分结果。
		 *
		 * @param userId 用户ID
		 * @param bookId 图书ID
		 * @param star 本次评分
		 * @param score 总积分
		 * @param count 评分次数
		 * @param rating 总平均得分
		 */
		void onScore(int userId, int bookId, int star, int score, int count, double rating);
	}

	@Override
	protected void onDone(Message msg) {
		super.onDone(msg);

		ResponseHolder holder = (ResponseHolder) msg.obj;

		try {
			JSONObject json = holder.getJsonObject();

			if (json.has("data")) {
				JSONObject data = json.getJSONObject("data");
				// Absent or null fields stay 0. For example, data with total_score 12, grade_num 3
				// and no average gives onScore(userId, bookId, star, 12, 3, 0.0). No callback
				// fires when the reply lacks a data object.
				int score = 0;
				int count = 0;
				double rating = 0;

				if (!data.isNull("total_score")) {
					score = data.getInt("total_score");
				}
				if (!data.isNull("grade_num")) {
					count = data.getInt("grade_num");
				}
				if (!data.isNull("average_score")) {
					rating = data.getDouble("average_score");
				}
				if (callback != null) {
					callback.onScore(userId, bookId, star, score, count, rating);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		holder.clear();
	}

	@Override
	protected String getRequestUrl() throws ApiException {
		String url = AppUrls.GRADE_BOOK_URL;
		Map<String,Object> params = new HashMap<String,Object>();
		params.put("userid", userId);
		params.put("bid", bookId);
		params.put("device", device);
		params.put("star", star);
		String response = sendMultipart(url, params, null);
		return response;
	}

	@Override
	protected String parseResponse(String response, Message msg) throws ApiException {
		return super.parseJsonResponse(response, msg);
	}

}
