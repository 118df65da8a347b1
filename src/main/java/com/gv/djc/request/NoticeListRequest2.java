/*
 * Loads a user's reading history from the server and mirrors it into local storage. onDone parses
 * the nested "data" array into DownloadProgress records. It clears the user's stored read history,
 * saves each record through the app's API client as both a history entry and a record entry, and
 * then gives the list to the ReadRecordListener. The onError hook instead loads locally stored
 * records through ReadRecordHelper.getRecords, and hideLoading reports onError. The listener is
 * set after construction; with none set, onDone skips both parsing and saving.
 */
package com.gv.djc.request;

import android.content.Context;
import android.os.Message;

import com.gv.app.ApiException;
import com.gv.app.AppContext;
import com.gv.djc.model.ApiResponse;
import com.gv.djc.model.AppUrls;
import com.gv.djc.model.DownloadProgress;
import com.gv.djc.ui.ReadRecordHelper;
import com.gv.djc.util.BaseRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoticeListRequest2 extends BaseRequest {

	private ReadRecordHelper.ReadRecordListener recordListener;
	private int userId;
	private int cursor;
	
	public NoticeListRequest2(Context context, int userId) {
		super(context);
		this.userId = userId;
		// cursor starts at -1, is not changed anywhere in this class, and is only passed to
		// getRecords.
		this.cursor = -1;
	}
	
	public void setListener(ReadRecordHelper.ReadRecordListener listener){
		this.recordListener = listener;
	}

	/**
	 * This override is empty and does not call super, so the base onOk behaviour is not run.
	 */
	@Override
	protected void onOk(Message msg) {
	}

	@Override
	protected void onError(Message msg) {
		super.onError(msg);
		if(recordListener != null){
			List<DownloadProgress> list = ReadRecordHelper.getRecords(getAppContext(), userId, cursor);
			recordListener.onLoaded(list);
		}
	}

	/**
	 * The method returns null when the array is empty, when "data" is missing, or when reading
	 * fails before the first item. The listener must therefore accept null.
	 */
	List<DownloadProgress> parseRecords(ApiResponse.ResponseHolder holder){
		JSONObject jsonObject = holder.getJsonObject();
		List<DownloadProgress> result = null;
		
		try {
			boolean hasData = jsonObject.has("data");
			if(hasData){
				jsonObject = jsonObject.getJSONObject("data");
				JSONArray array = jsonObject.getJSONArray("data");
				final int length = array.length();
				// The list is created only when there is at least one item; otherwise result stays
				// null.
				if(length > 0){
					result = new ArrayList<DownloadProgress>();
				}
				AppContext context = getAppContext();
				// The stored history is cleared as soon as the inner array is read, even when it
				// is empty, so an empty reply wipes the local history.
				context.getApiClient().clearReadHistory(userId);
				for(int i = 0; i < length; i++){
					JSONObject item = array.getJSONObject(i);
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
					// Each record is saved with bid as total, the title, the url and the item's
					// time, in both the history store and the record store.
					context.getApiClient().saveReadHistory(userId, download.getTotal(), download.getFileName(), download.getFilePath(), timestamp);
					context.getApiClient().saveReadRecord(userId, download.getTotal(), download.getFileName(), download.getFilePath(), timestamp);
				}
			}
		} catch (JSONException e) {
			// Records saved before a JSON error stay saved, and the partly filled list is still
			// returned.
			e.printStackTrace();
		}
		
		return result;
	}	
	
	@Override
	protected void onDone(Message msg) {
		super.onDone(msg);
		ApiResponse.ResponseHolder holder = (ApiResponse.ResponseHolder) msg.obj;
		
		if(recordListener != null){
			// Parsing, and with it every local clear and save, runs only when a listener is set.
			List<DownloadProgress> list = parseRecords(holder);
			recordListener.onLoaded(list);
		}
		holder.clear();
	}

	@Override
	protected void hideLoading() {
		super.hideLoading();
		if(recordListener != null){
			recordListener.onError();
		}
	}

	@Override
	protected String getRequestUrl() throws ApiException {
		// The query opens with "?" and carries only the user id.
		String url = AppUrls.VIEW_HISTORY_URL + "?userid=" + userId;
		return sendRequest(url);
	}

	@Override
	protected String parseResponse(String response, Message msg) throws ApiException {
		return parseJsonResponse(response, msg);
	}
}
