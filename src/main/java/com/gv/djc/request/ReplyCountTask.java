/*
 * Sends a hit-count request in one of two modes. In user mode it copies the server's time into the
 * expire time of the matching locally collected item. MODE_ITEM calls API_PHP_URL with the item id
 * and the device id as code, and any other mode calls HIT_COLLECT_URL with userid and bid. onDone
 * updates the PlayHistory found by CollectManager and fires the tracker when nothing is pending.
 */
package com.gv.djc.request;

import android.content.Context;
import android.os.Message;

import com.gv.app.ApiException;
import com.gv.djc.model.ApiResponse;
import com.gv.djc.model.AppUrls;
import com.gv.djc.model.PlayHistory;
import com.gv.djc.ui.CollectManager;
import com.gv.djc.util.BaseRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class ReplyCountTask extends BaseRequest {

	public static final int MODE_ITEM = 0x00;
	public static final int MODE_USER = 0x01;

	protected int mode;
	protected int itemId;
	protected int userId;
	private String key;

	public ReplyCountTask(Context c, int id, int userId, int mode) {
		super(c);
		this.itemId = id;
		this.userId = userId;
		this.mode = mode;
		// The device id is read once at construction and reused as the code parameter for
		// MODE_ITEM requests.
		key = new String(getAppContext().getAppDeviceId());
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
		ApiResponse.ResponseHolder holder = (ApiResponse.ResponseHolder) msg.obj;
		try {
			JSONObject json = holder.getJsonObject();
			if (json.has("data")) {
				JSONObject o = json.getJSONObject("data");
				// Every mode other than MODE_ITEM takes this branch, but only when data has a time
				// field. For example, MODE_USER with time present updates the collect entry for
				// itemId, the same value sent as bid.
				if (mode != MODE_ITEM && o.has("time")) {
					PlayHistory c = CollectManager.findCollect(itemId);
					if (c != null) {
						c.setExpireTime(o.getLong("time"));
					}
					// The tracker fires with STATE_REMOTE only when CollectManager reports no
					// pending work. This check runs even when no matching collect entry was found.
					if(!CollectManager.hasPending()){
						CollectManager.tracker.fire(getContext(), CollectManager.STATE_REMOTE);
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
		// Only MODE_ITEM is tested, so any other mode value builds the HIT_COLLECT_URL request.
		if (mode == MODE_ITEM) {
			return sendRequest(AppUrls.API_PHP_URL + "?op=rgcount&id="
					+ itemId + "&modelid=12&code=" + key);
		}
		return sendRequest(AppUrls.HIT_COLLECT_URL + "?userid=" + userId
				+ "&bid=" + itemId);
	}

	@Override
	protected String parseResponse(String html, Message message)
			throws ApiException {
		return parseJsonResponse(html, message);
	}
}
