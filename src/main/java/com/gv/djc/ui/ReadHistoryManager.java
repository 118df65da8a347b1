/*
 * Helpers for a user's reading history: a paged server request, a query of the stored history
 * through the app's API client, and per-book deletion from that store. Results go to a
 * ReadHistoryCallback, whose onFinish closes every route.
 */
package com.gv.djc.ui;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.netlib.http.client.result.ApiErrorInfo;
import com.netlib.http.client.result.ResponseInfo;
import com.netlib.http.client.helper.RequestHelper;
import com.gv.app.AppContext;
import com.gv.djc.comment.PageRequest;
import com.gv.djc.model.ApiConfig;
import com.gv.djc.qcbean.BaseBean;
import com.gv.djc.qcbean.BookHistoryBean;
import com.gv.djc.qcbean.NovelReadhistoryInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReadHistoryManager {
	
	public static boolean enabled = true;
	/** Cleared by NovelHistoryFragment when a load has delivered its list. */
	public static boolean loading = false;

	public static int getHistoryCount(AppContext appContext, int uid) {
		return 0;
	}
	
	public static void clearHistory(AppContext appContext, int uid) {
	}
	
	/**
	 * Deletes the stored history entry for each id in bids, one call per book for uid. An empty
	 * array deletes nothing, and the method returns true whatever each call did.
	 */
	public static boolean deleteHistory(AppContext appContext, int[] bids, int uid, boolean all) {
		
		AppContext context = appContext;
		for (int i = 0; i < bids.length; i++) {
			context.getApiClient().deleteReadHistory(bids[i], uid);
		}
		
		return true;
	}
	
	/**
	 * callback must be non-null, since the error and finish handlers call it without a check.
	 */
	public static void loadHistory(final Context context,
			RequestHelper requestHelper, int userId, final ReadHistoryCallback callback) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("ui_id", 0);
		params.put("ui", 0);
		params.put("userid", userId);
		
		PageRequest request = new PageRequest(requestHelper, context,
				ApiConfig.URL_VIEW_HISTORY, 1,
				params, new TypeToken<BaseBean<NovelReadhistoryInfo>>(){}.getType(),
				false, new PageRequest.PageResultListener() {

					@Override
					public void onSuccess(Object result, String message,
							int totalCount, int returnCount, int flags) {
					}

					@Override
					public void onError(ApiErrorInfo errorInfo) {
						callback.onFinish();
					}

					@Override
					public void onFinish(ResponseInfo exception) {
						callback.onFinish();
					}
		});
		request.setMode(1);
		request.showLoading();
	}
	
	/**
	 * Runs synchronously: onLoaded receives the stored history for userId, then onFinish is
	 * called. callback must be non-null.
	 */
	public static void loadLocalHistory(AppContext appContext, int userId, final ReadHistoryCallback callback) {
		callback.onLoaded(queryHistory(appContext, userId));
		callback.onFinish();
	}
	
	public static List<BookHistoryBean> queryHistory(AppContext appContext, int userId) {
		AppContext context = appContext;
		return context.getApiClient().getReadHistory(userId);
	}
	
	public interface ReadHistoryCallback {
		void onFinish();
		void onLoaded(List<BookHistoryBean> history);
	}

}
