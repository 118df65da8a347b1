/*
 * Sends a request to the view-history update URL through BaseRequest.executeRequest, with the user
 * id and listener stored on the base class. The reply's "data" array is turned into
 * DownloadProgress entries. Those entries go to the base listener together with the base params
 * and files. Unlike most requests here, "data" is read directly as an array and not as a nested
 * object.
 */
package com.gv.djc.request;

import android.content.Context;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.gv.app.ApiException;
import com.gv.djc.model.ApiResponse;
import com.gv.djc.model.AppUrls;
import com.gv.djc.model.DownloadProgress;
import com.gv.djc.util.BaseRequest;

public class MessageListRequest3 extends BaseRequest {

	public MessageListRequest3(Context context, int userId, RequestListener listener) {
		super(context);
		// userId and listener are kept by the base setters, not by fields of this class.
		setUserId(userId);
		setListener(listener);
	}

	@Override
	protected void onDone(Message msg) {
		super.onDone(msg);
		ApiResponse.ResponseHolder holder = (ApiResponse.ResponseHolder)msg.obj;
		try {
			JSONObject json = holder.getJsonObject();
			if (json.has("data")) {
				JSONArray array = json.getJSONArray("data");
				List<DownloadProgress> result = new ArrayList<DownloadProgress>();
				int length = array.length();
				for(int i = 0; i < length; i++){
					JSONObject item = array.getJSONObject(i);
					// Mapping: userid to progress, bid to total, title to fileName, and url to
					// filePath.
					DownloadProgress download = new DownloadProgress();
					long id = item.isNull("id") ? 0 : item.getLong("id");
					int progress = item.isNull("userid") ? 0 : item.getInt("userid");
					download.setProgress(progress);
					int total = item.isNull("bid") ? 0 : item.getInt("bid");
					download.setTotal(total);
					long timestamp = item.isNull("time") ? 0 : item.getLong("time");
					String title = item.isNull("title") ? "" : item.getString("title");
					download.setFileName(title);
					String url = item.isNull("url") ? "" : item.getString("url");
					download.setFilePath(url);
					result.add(download);
				}
				
				// listener, params and files are inherited from BaseRequest.
				if (listener != null) {
					listener.onResult(result, params, files);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		holder.clear();
	}

	@Override
	protected String getRequestUrl() throws ApiException {
		// executeRequest needs the URL set first, so setUrl comes before it.
		setUrl(AppUrls.VIEW_HISTORY_UPDATE_URL);
		return super.executeRequest();
	}

}
