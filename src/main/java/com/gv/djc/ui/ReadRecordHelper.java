/*
 * Static helpers that store reading records through the app's API client and start follow-up
 * network tasks. loadRecords starts a NoticeListRequest2 when it can and otherwise falls back to
 * locally stored records.
 */
package com.gv.djc.ui;

import com.gv.app.AppContext;
import com.gv.djc.model.DownloadProgress;
import com.gv.djc.request.BidQueryTask;
import com.gv.djc.request.NoticeListRequest2;
import com.gv.djc.request.ReadStateTask;
import com.gv.djc.request.ReplyCountTask;

import common.dodola.ui.NetworkUtils;

import java.util.List;

public class ReadRecordHelper {

	public static boolean enabled = true; 
	
	public static boolean saveReadRecord(AppContext appContext, int bookid, int userId, int pageid,
			int pageIndex, String content, String netAdress, boolean isInReadingPage) {
		// The record id is the current time in whole seconds, so two saves within the same second
		// get the same id.
		long newId = System.currentTimeMillis() / 1000L;
		appContext.getApiClient().saveRecord(bookid, userId, pageid, pageIndex , content, netAdress, newId);

		// The read-state task runs only for a positive bookid, while the reply-count task starts
		// on every save.
		if(bookid>0)
			new ReadStateTask(appContext,bookid,userId).startTask();
		new ReplyCountTask(appContext,userId,bookid,0).startTask();
		return true;
	}
	public static int getRecordCount(AppContext appContext, int bookid) {
		return appContext.getApiClient().getRecordCount(bookid);
	}
	public static void removeRecord(AppContext appContext, int bookid) {
		appContext.getApiClient().removeRecord(bookid);
	}
	public static boolean saveLocalRecord(AppContext appContext, int bookid, int userId, int pageid,
			String content, String questionid, boolean isInReadingPage) {
		long newId = System.currentTimeMillis() / 1000L;
		appContext.getApiClient().saveRecord(bookid, userId, pageid, content, questionid, newId);
		return true;
	}
	
	public static boolean updateRecordStatus(AppContext appContext, int [] ids, int status,
			boolean isInReadingPage) {
		// Each id is updated locally one at a time, then a single BidQueryTask carries the whole
		// array; an empty array updates nothing but still starts the task.
		for(int i = 0 ; i < ids.length ; i++){
			appContext.getApiClient().updateRecordStatus(ids[i], status);
		}
		new BidQueryTask(appContext,status,ids,0).startTask();
		return true;
	}
	
	public static void loadRecords(AppContext appContext, int bookId,
			int categoryId, ReadRecordListener listener) {
		if (bookId > 0 && NetworkUtils.isConnected(appContext)) {
			NoticeListRequest2 task = 
					new NoticeListRequest2(appContext, bookId);
			task.setListener(listener);
			task.startTask();
		} else if (listener != null) {
			listener.onLoaded(getRecords(appContext, bookId,
					categoryId));
			listener.onError();
		}
	}
	
	public static List<DownloadProgress> getRecords(AppContext appContext,
			int bookId, int categoryId) {
		return appContext.getApiClient().getRecords(bookId, categoryId);
	}
	
	public interface ReadRecordListener    {
		void onLoaded(List<DownloadProgress> extras);
		void onError();
	}
}
