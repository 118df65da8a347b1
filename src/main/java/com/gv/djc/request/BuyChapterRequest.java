/*
 * Buys one chapter for a user by a multipart POST of the chapter id and user id. The reply goes
 * through parseJsonResponse. onDone then takes the ResponseHolder from msg.obj and, when it has a
 * "data" entry, calls onBought and shows a toast. onOk instead reads msg.obj as an ApiError and
 * passes its code to onBuyFailed. The listener is optional on every path.
 */
package com.gv.djc.request;

import android.content.Context;
import android.os.Message;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import com.gv.app.ApiException;
import com.gv.djc.model.ApiError;
import com.gv.djc.model.ApiResponse;
import com.gv.djc.model.AppUrls;
import com.gv.djc.util.AppUtils;
import com.gv.djc.util.BaseRequest;

public class BuyChapterRequest extends BaseRequest {
	private int chapterId;
	private int userId;
	private BuyChapterListener listener;

	public BuyChapterRequest(Context context, int chapterId, int userId,
			BuyChapterListener listener) {
		super(context, true);
		this.chapterId = chapterId;
		this.userId = userId;
		this.listener = listener;
	}

	@Override
	protected void onDone(Message msg) {
		super.onDone(msg);
		ApiResponse.ResponseHolder obj = (ApiResponse.ResponseHolder) msg.obj;
		try {
			JSONObject jObject = obj.getJsonObject();
			// Success is judged only by the presence of "data". getJSONObject throws if that value
			// is not an object, which skips both the listener and the toast and lands in the catch
			// below.
			if (jObject.has("data")) {
				jObject.getJSONObject("data");

				if (listener != null) {
					listener.onBought(userId, chapterId);
				}
				AppUtils.showToast(context, "购买成功");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// clear runs on both the success path and the JSON failure path, after the listener has
		// been called.
		obj.clear();
	}

	@Override
	protected String getRequestUrl() throws ApiException {
		String url = AppUrls.BUY_CHAPTER_URL;
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("cid", chapterId);
		params.put("userid", userId);
		return sendMultipart(url, params, null);
	}

	@Override
	protected String parseResponse(String response, Message msg)
			throws ApiException {
		return super.parseJsonResponse(response, msg);
	}

	@Override
	protected void onOk(Message msg) {
		super.onOk(msg);
		if (listener != null) {
			// Here msg.obj is expected to be an ApiError, not the ResponseHolder that onDone
			// receives.
			ApiError error = (ApiError) msg.obj;
			listener.onBuyFailed(userId, chapterId, error.getCode());
		}
	}

	@Override
	protected void onError(Message msg) {
		super.onError(msg);
	}

	public interface BuyChapterListener {
		void onBought(int userId, int chapterId);

		void onBuyFailed(int userId, int chapterId, int code);
	}
}
