/*
 * Checks whether a newer app version exists by sending the current version code as a GET query,
 * and reports through VersionCallback. The current code and name are wrapped in a BaseItem at
 * construction and passed to every callback. onOk and onError forward the raw message via
 * onStatus. onDone reports an update whenever the first entry of data has an id, without comparing
 * versions itself.
 */
package com.gv.djc.request;

import android.content.Context;
import android.os.Message;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.gv.app.ApiException;
import com.gv.djc.model.ApiResponse.ResponseHolder;
import com.gv.djc.model.AppUrls;
import com.gv.djc.model.BaseItem;
import com.gv.djc.util.BaseRequest;

/**
 * 版本检查
 */
public class VersionCheckRequest extends BaseRequest {

	private BaseItem currentInfo = new BaseItem();
	private VersionCallback callback;

	public VersionCheckRequest(Context activity, int versionCode,
			String versionName, VersionCallback callback) {
		super(activity, true);

		currentInfo.setId(versionCode);
		currentInfo.setName(versionName);

		this.callback = callback;
	}

	@Override
	protected void onOk(Message msg) {
		super.onOk(msg);

		if (callback != null) {
			callback.onStatus(msg, currentInfo);
		}
	}

	@Override
	protected void onError(Message msg) {
		super.onError(msg);

		if (callback != null) {
			callback.onStatus(msg, currentInfo);
		}
	}

	protected void onDone(Message msg) {
		super.onDone(msg);

		ResponseHolder holder = (ResponseHolder) msg.obj;

		try {
			JSONObject jsonResult = holder.getJsonObject();
			JSONArray rawList = null;
			JSONObject item = null;
			BaseItem obj = null;

			// Without a data key, onDone runs no callback at all.
			if (jsonResult.has("data")) {
				rawList = jsonResult.getJSONArray("data");
				// Only the first array entry is read; an empty array makes getJSONObject(0) throw,
				// which lands in the catch and reports no update.
				item = rawList.getJSONObject(0);

				// An entry without id means no update. With an id, the id and the remaining keys
				// are copied into a new BaseItem that is passed as the latest version; each
				// remaining key defaults to empty or 0 when absent.
				if (item.has("id")) {
					obj = new BaseItem();
					obj.setId(item.getInt("id"));
					obj.setName(item.has("version_name") ? item.getString("version_name") : "");
					obj.setDesc(item.has("url") ? item.getString("url") : "");
					obj.setTime(item.has("time") ? item.getLong("time") : 0);
					obj.setUrl(item.has("package_name") ? item.getString("package_name") : "");
					obj.setCount(item.has("package_size") ? item.getInt("package_size") : 0);

					if (callback != null) {
						callback.onUpdateAvailable(currentInfo, obj);
					}
				} else if (callback != null) {
					callback.onNoUpdate(currentInfo);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			
			if (callback != null) {
				callback.onNoUpdate(currentInfo);
			}
		}

		holder.clear();
	}

	@Override
	protected String getRequestUrl() throws ApiException {
		super.getRequestUrl();

		// With version code 25 the request goes to CHECK_APP_VERSION_URL?version=25; only the code
		// is sent, not the name.
		final String url = AppUrls.CHECK_APP_VERSION_URL + "?version=" + currentInfo.getId();
		return sendRequest(url);
	}

	@Override
	protected String parseResponse(String response, Message msg)
			throws ApiException {
		return super.parseJsonResponse(response, msg);
	}

	public interface VersionCallback {
		public void onStatus(Message msg, BaseItem current);

		public void onUpdateAvailable(BaseItem current, BaseItem latest);

		public void onNoUpdate(BaseItem current);
	}
}
