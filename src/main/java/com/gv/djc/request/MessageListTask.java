/*
 * Loads one page of system notices for a user, starting at a given offset, and hands them to a
 * listener as UserInfo objects. onOk forwards to the listener's onStart and onError forwards to
 * onFinish. onDone receives the parsed ResponseHolder and builds the list, and hideLoading is
 * extended to call onFailure. Notice fields are stored in UserInfo setters whose names do not
 * match them, so readers of the list must use the same mapping.
 */
package com.gv.djc.request;

import android.content.Context;
import android.os.Message;

import com.gv.app.ApiException;
import com.gv.djc.model.ApiResponse;
import com.gv.djc.model.AppUrls;
import com.gv.djc.model.UserInfo;
import com.gv.djc.util.BaseRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageListTask extends BaseRequest {

	public interface MessageListListener {

		public void onStart();

		public void onFinish();

		public void onLoaded(int end, List<UserInfo> messages);

		public void onFailure();
	}

	private MessageListListener listener;
	private int userId;
	/**
	 * The list belongs to the task and onDone appends to it. Each onLoaded call therefore receives
	 * this same list object.
	 */
	private List<UserInfo> messages;// 消息列表
	private int start = 0;

	public MessageListTask(Context c, int userId, int start,
			MessageListListener l) {
		super(c);
		this.userId = userId;
		this.listener = l;
		this.start = start;
		messages = new ArrayList<UserInfo>();
	}

	@Override
	protected void onOk(Message msg) {
		super.onOk(msg);
		if (listener != null) {
			listener.onStart();
		}
	}

	@Override
	protected void onError(Message msg) {
		super.onError(msg);
		if (listener != null) {
			listener.onFinish();
		}
	}

	@Override
	protected void onDone(Message msg) {
		super.onDone(msg);
		ApiResponse.ResponseHolder holder = (ApiResponse.ResponseHolder) msg.obj;
		try {
			JSONObject json = holder.getJsonObject();
			if (json.has("data")) {
				JSONObject o = json.getJSONObject("data");
				// Both the outer and the inner data keys must exist. Without the inner array the
				// listener is not called at all, whereas an empty array gives onLoaded an empty
				// list.
				if (o.has("data")) {
					int end = o.isNull("end") ? 0 : o.getInt("end");
					// cdn is read once per response and copied into every entry's email field.
					String cdn = o.isNull("cdn") ? "" : o.getString("cdn");
					JSONArray array = o.getJSONArray("data");
					for (int i = 0; i < array.length(); i++) {
						JSONObject temp = array.getJSONObject(i);
						UserInfo info = new UserInfo();
						// The mapping is: id to userId, data_type to level, data_value to
						// nickname, read_state to age, title to avatarUrl, content to signature,
						// time to lastLogin and thumb to location. Code that reads these objects
						// must use the same mapping.
						info.setUserId(temp.isNull("id") ? 0 : temp.getInt("id"));
						info.setLevel(temp.isNull("data_type") ? 0 : temp
								.getInt("data_type"));
						info.setNickname(temp.isNull("data_value") ? "" : temp
								.getString("data_value"));
						info.setAge(temp.isNull("read_state") ? 0 : temp
								.getInt("read_state"));
						info.setAvatarUrl(temp.isNull("title") ? "" : temp
								.getString("title"));
						info.setSignature(temp.isNull("content") ? "" : temp
								.getString("content"));
						info.setLastLogin(temp.isNull("time") ? 0 : temp.getLong("time"));
						info.setLocation(temp.isNull("thumb") ? "" : temp
								.getString("thumb"));
						info.setEmail(cdn);
						messages.add(info);
					}
					if (listener != null) {
						listener.onLoaded(end, messages);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		holder.clear();
	}

	@Override
	protected String getRequestUrl() throws ApiException {
		StringBuilder params = new StringBuilder(AppUrls.SYSTEM_NOTICE_URL);
		params.append("&ui=0&ui_id=0");
		// start is the offset sent to the server. The end value from the response is what the
		// listener gets back.
		params.append("&start=").append(start);
		params.append("&userid=").append(userId);
		return sendRequest(params.toString());
	}

	@Override
	protected String parseResponse(String html, Message message)
			throws ApiException {
		return parseJsonResponse(html, message);
	}

	@Override
	protected void hideLoading() {
		super.hideLoading();
		if (listener != null) {
			listener.onFailure();
		}
	}
}
