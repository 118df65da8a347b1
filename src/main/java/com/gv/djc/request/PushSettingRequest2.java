/*
 * Sends a user's push settings for a list of ids by multipart POST. The ids become a JSON array
 * string, sent with the push value, the auto flag as 1 or 0, and the device id read at
 * construction. When the reply's data reports insert > 0, onDone builds a PlayHistory through
 * CollectManager.parseCollect and appends it to the static CollectManager.collects list. It then
 * calls onPushSet with the values that were sent. onFinish follows every message that passes
 * through dispatchMessage.
 */
package com.gv.djc.request;

import android.content.Context;
import android.os.Message;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.gv.app.ApiException;
import com.gv.djc.model.ApiResponse;
import com.gv.djc.model.AppUrls;
import com.gv.djc.model.PlayHistory;
import com.gv.djc.ui.CollectManager;
import com.gv.djc.util.AppUtils;
import com.gv.djc.util.BaseRequest;

public class PushSettingRequest2 extends BaseRequest {
	protected PushSettingListener listener;
	protected List<Integer> pushList;
	protected int userId;
	protected int pushValue;
	protected String deviceId;
	protected boolean autoPush;

	public PushSettingRequest2(Context context, int userId,
			List<Integer> pushList, int value, boolean autoPush,
			PushSettingListener listener) {
		super(context);
		this.userId = userId;
		this.pushList = pushList;
		this.pushValue = value;
		this.autoPush = autoPush;
		this.listener = listener;
		// The device id is read once here and reused by getRequestUrl.
		this.deviceId = AppUtils.getDeviceId(context);
	}

	@Override
	protected void onDone(Message msg) {
		super.onDone(msg);
		ApiResponse.ResponseHolder obj = (ApiResponse.ResponseHolder) msg.obj;
		try {
			JSONObject jObject = obj.getJsonObject();
			if (jObject.has("data")) {
				JSONObject dataObject = jObject
						.getJSONObject("data");
				int insert = dataObject.isNull("insert") ? 0
						: dataObject.getInt("insert");
				// A missing, null or zero insert adds nothing; a positive value, for example 1,
				// appends one entry to the shared collects list.
				if(insert>0){
					PlayHistory collect = CollectManager
							.parseCollect(userId, dataObject);
					CollectManager.collects.add(collect);
				}
			}
			// onPushSet sits outside the data check, so it runs even when the reply has no "data".
			// It is skipped only if a JSONException is thrown first.
			if (listener != null) {
				listener.onPushSet(userId, pushList, pushValue, autoPush);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		obj.clear();
	}

	@Override
	protected String getRequestUrl() throws ApiException {
		String url = AppUrls.CHANGE_BOOK_PUSH_URL;
		Map<String, Object> params = new HashMap<String, Object>();
		int len = pushList.size();
		JSONArray jsonArray = new JSONArray();
		// For example, a pushList of [3, 7] becomes the string "[3,7]".
		for (int i = 0; i < len; i++) {
			jsonArray.put(pushList.get(i));
		}
		String idList = jsonArray.toString();

		params.put("userid", userId);
		params.put("push", pushValue);
		params.put("auto", autoPush ? 1 : 0);
		params.put("list", idList);
		params.put("device", deviceId);
		return sendMultipart(url, params, null);
	}

	@Override
	protected String parseResponse(String response, Message msg)
			throws ApiException {
		return parseJsonResponse(response, msg);
	}

	public interface PushSettingListener {
		void onFinish();

		void onPushSet(int userId, List<Integer> pushList, int value,
				boolean autoPush);
	}

	@Override
	protected void dispatchMessage(Message msg) {
		// onFinish runs after the base class has handled the message, once for each message
		// dispatched here.
		super.dispatchMessage(msg);
		if (listener != null) {
			listener.onFinish();
		}
	}
}
