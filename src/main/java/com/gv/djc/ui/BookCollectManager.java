/*
 * Keeps the signed-in user's collected novels in the static collectList and reconciles it with the
 * server and with the collects stored through the app's API client. loadCollects picks one of
 * three routes. With network, no delete in progress and autoSync set, it fetches the full collect
 * list. With network otherwise, it only refreshes update times of entries already in collectList.
 * Offline, it builds entries from stored history. Results reach callers through CollectCallback,
 * and collectNotifier is fired with SOURCE_LOCAL when some collect has a new update and
 * SOURCE_REMOTE otherwise. The static deleting and autoSync flags are shared by every caller and
 * steer which route runs.
 */
package com.gv.djc.ui;

import android.app.Activity;
import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.netlib.http.client.result.ApiErrorInfo;
import com.netlib.http.client.result.ResponseInfo;
import com.netlib.http.client.helper.RequestHelper;
import com.gv.app.AppConstants;
import com.gv.app.AppContext;
import com.gv.app.R;
import com.gv.djc.comment.ApiRequest;
import com.gv.djc.comment.PageRequest;
import com.gv.djc.model.ApiConfig;
import com.gv.djc.model.PlayHistory;
import com.gv.djc.qcbean.BaseBean;
import com.gv.djc.qcbean.BookHistoryBean;
import com.gv.djc.qcbean.NovelBookCollect;
import com.gv.djc.qcbean.NovelCollectInfo;
import com.gv.djc.qcbean.NovelDeleteCollect;
import com.gv.djc.qcbean.NovelUpdateTimeInfo;
import com.gv.djc.qcbean.NovelUpdateTimeObj;
import com.gv.djc.request.BatchIdRequest;
import com.gv.djc.util.AppUtils;
import com.gv.djc.util.CallbackRegistry;
import com.gv.djc.util.FileUtils;
import com.gv.djc.widget.PromptDialog;

import common.dodola.ui.NetworkUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class BookCollectManager {
	
	/**
	 * Enforced by collectBook against the stored count for the user before a new collect is added;
	 * at 60 stored, further adds are refused.
	 */
	public static final int MAX_COLLECTS = 60;
	public static final int COLLECT_TAB = 0;

	/**
	 * Set by confirmDelete before its dialog shows and cleared on cancel or dismiss; while true,
	 * loadCollects skips the full fetch even with network.
	 */
	public static boolean deleting = false;
	public static boolean syncing = false;
	/**
	 * Turned off after the first successful full fetch, so later loads with network only refresh
	 * update times.
	 */
	public static boolean autoSync = true;
	// Raised when a novel's collect state changes on its detail screen.
	public static boolean collectChanged = false;
	/**
	 * Request parameter names used by CollectDeleteTask when building the delete request.
	 */
	public static final String BID_KEY = "bid";
	public static final String USERID_KEY = "userid";
	public static final String DEVICE_KEY = "device";

	/**
	 * LOAD_CACHE is the flag passed to onLoaded for offline results; it equals SOURCE_LOCAL (1),
	 * so callbacks see the two alike.
	 */
	public static final int LOAD_CACHE = 1;
	protected static final int LOAD_NETWORK = 2;
	public static final int MODE_LOCAL = 1;
	public static final int MODE_REMOTE = 2;
	public static final int SOURCE_LOCAL = 1;
	public static final int SOURCE_REMOTE = 2;
	public static final int SOURCE_SYNC = 3;
	
	public static CallbackRegistry collectNotifier = new CallbackRegistry();
	
	/**
	 * Shared by every screen: syncCollects clears or appends to it, fetchUpdateTimes edits its
	 * entries in place, and findCollect and isCollected read it.
	 */
	public static List<NovelBookCollect> collectList = new ArrayList<NovelBookCollect>();
	
	protected static final int NONE = 0;
	
	/**
	 * Two slots, indexes 0 and 1; LOAD_NETWORK (2) is the array size and not a valid index, so
	 * setFlag(2, true) is ignored and isFlag(2) returns false.
	 */
	protected static boolean[] flags = new boolean[LOAD_NETWORK];
	
	public static void setFlag(int index, boolean value) {
		if (index > -1 && index < LOAD_NETWORK) {
			flags[index] = value;
		}
	}
	
	public static boolean isFlag(int index) {
		if (index > -1 && index < LOAD_NETWORK) {
			return flags[index];
		} else {
			return false;
		}
	}
	
	public static void clearFlags() {
		for (int i = 0; i < LOAD_NETWORK; i++) {
			flags[i] = false;
		}
	}

	// Other names the novel screens call these members by.
	public static void init() { clearFlags(); }

	public static boolean isUpdating() { return syncing; }

	public static void loadCollectList(Context context, AppContext appContext, RequestHelper requestHelper,
			int userId, int pageNo, CollectCallback callback) {
		loadCollects(context, appContext, requestHelper, userId, pageNo, callback);
	}

	public static boolean deleteCollect(AppContext appContext, int bookId, int uid, CollectDeleteTask.DeleteCallback callback) {
		return deleteRemote(appContext, bookId, uid, callback);
	}

	public static boolean deleteLocalCollect(AppContext appContext, int bookId, int uid, boolean sync) {
		return removeCollect(appContext, bookId, uid, sync);
	}
	
	/**
	 * The in-memory list is checked first, so a book already in collectList is reported without a
	 * store query. Only on a miss is the stored collect checked, with a negative uid mapped to 0.
	 */
	public static boolean isCollected(AppContext appContext, int bookId, int uid) {
		boolean isCollected = false;
		
		// in-memory collect list first
		if (!isCollected) {
			NovelBookCollect collect = findCollect(bookId);
			if (collect != null) {
				isCollected = true;
			}
		}
		
		// then the stored collects
		if (!isCollected) {
			if (uid < 0) uid = 0;
			isCollected = appContext.getApiClient().isBookCollected(bookId, uid);
		}
		
		return isCollected;
	}
	
	public static NovelBookCollect findCollect(int id) {
		if (collectList != null) {
			Iterator<NovelBookCollect> iterator = collectList.iterator();
			NovelBookCollect collect = null;
			while (iterator.hasNext()) {
				collect = iterator.next();
				if (collect.getBid() == id) {
					return collect;
				}
			}
		}
		
		return null;
	}
	
	/**
	 * Only the first entry with a matching bid is removed. collect is reset to null on each miss,
	 * so when the loop ends without a match, nothing is removed.
	 */
	public static void removeLocal(int bookId) {
		if (collectList != null) {
			Iterator<NovelBookCollect> iterator = collectList.iterator();
			NovelBookCollect collect = null;
			while (iterator.hasNext()) {
				collect = iterator.next();
				if (collect.getBid() == bookId) {
					break;
				} else {
					collect = null;
					continue;
				}
			}
			if (collect != null) {
				collectList.remove(collect);
			}
		}
	}
	
	/**
	 * Stops at the first entry reporting a new update; an empty collectList gives false.
	 */
	public static boolean hasNewUpdate() {
		boolean hasUpdate = false;
		
		Iterator<NovelBookCollect> iterator = collectList.iterator();
		NovelBookCollect collect = null;
		while (iterator.hasNext()) {
			collect = iterator.next();
			if (collect.isNewUpdate()) {
				hasUpdate = true; break;
			}
			collect = null;
		}
		
		return hasUpdate;
	}
	
	/**
	 * Requests one page of the user's collects, sending pageNo as the start value, and hands the
	 * decoded list to the callback flagged SOURCE_LOCAL.
	 */
	public static void fetchCollects(final Context context,
			RequestHelper requestHelper, int userId, int pageNo,
			final CollectCallback callback) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("ui_id", 0);
		params.put("ui", 0);
		params.put("userid", userId);
		params.put("start", pageNo);
		
		PageRequest request = new PageRequest(requestHelper, context,
				ApiConfig.URL_GET_COLLECT, 1,
				params, new TypeToken<BaseBean<NovelCollectInfo>>(){}.getType(),
				false, new PageRequest.PageResultListener() {

					@Override
					public void onSuccess(Object result, String message,
							int totalCount, int returnCount, int flags) {
						// The notifier fires exactly once per page. SOURCE_LOCAL fires at the
						// first item with a new update; for three items where the second is new,
						// the third is never checked. SOURCE_REMOTE fires when none is new.
						boolean hasUpdate = false;
						List<NovelBookCollect> list = ((NovelCollectInfo) result).getData();
						for (int index = 0; index < list.size(); index++) {
							NovelBookCollect item = list.get(index);
							if (!hasUpdate) {
								hasUpdate = item.isNewUpdate();
								if (hasUpdate) {
									collectNotifier.fire(context, SOURCE_LOCAL);
								}
							}
						}
						if (!hasUpdate) {
							collectNotifier.fire(context, SOURCE_REMOTE);
						}
						// later loads only refresh the update times
						autoSync = false;

						if (callback != null) {
							// Flagged SOURCE_LOCAL rather than SOURCE_SYNC, so syncCollects
							// appends these items to collectList but does not fire the notifier
							// again.
							callback.onLoaded(((NovelCollectInfo) result).getData(), totalCount, returnCount, SOURCE_LOCAL);
							callback.onFinish();
						}
					}

					@Override
					public void onError(ApiErrorInfo errorInfo) {
						if (callback != null) callback.onFinish();
					}

					@Override
					public void onFinish(ResponseInfo exception) {
						if (callback != null) callback.onFinish();
					}
		});
		request.setMode(1);
		request.showLoading();
	}
	
	/**
	 * Asks the server only for update times and copies each one into the entry in collectList with
	 * the same book id. Ids not in the list are skipped, and no entries are added or removed.
	 */
	public static void fetchUpdateTimes(final Context context,
			RequestHelper requestHelper, int userId, int pageNo,
			final CollectCallback callback) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("ui_id", 0);
		params.put("ui", 0);
		params.put("userid", userId);
		params.put("start", pageNo);
		
		PageRequest request = new PageRequest(requestHelper, context,
				ApiConfig.URL_COLLECT_UPDATE, 1,
				params, new TypeToken<BaseBean<NovelUpdateTimeObj>>(){}.getType(),
				false, new PageRequest.PageResultListener() {

					@Override
					public void onSuccess(Object result, String message,
							int totalCount, int returnCount, int flags) {
						List<NovelUpdateTimeInfo> list = ((NovelUpdateTimeObj) result).getData();
						NovelBookCollect collect = null;
						for (int index = 0; index < list.size(); index++) {
							NovelUpdateTimeInfo item = list.get(index);
							collect = findCollect(item.getBookid());
							if (collect != null) {
								collect.setUpdatetime(item.getUpdatetime());
							}
						}
						
						if (callback != null) {
							// Hands back collectList itself flagged SOURCE_SYNC, which
							// syncCollects relies on so it does not append the list to itself.
							callback.onLoaded(collectList, totalCount, returnCount, SOURCE_SYNC);
							callback.onFinish();
						}
					}

					// On error the callback is told to finish by onFinish below, which follows every
					// outcome.
					@Override
					public void onError(ApiErrorInfo errorInfo) {
					}

					@Override
					public void onFinish(ResponseInfo exception) {
						if (callback != null) callback.onFinish();
					}
		});
		request.setMode(1);
		request.showLoading();
	}
	
	public static void recordHistory(PlayHistory history) {
	}
	
	/**
	 * history.getPosition() serves as the book id for the stored check. Returns true only when the
	 * book was not stored and the user's stored count is below MAX_COLLECTS. With 60 stored,
	 * nothing is added and, if needAlert, the limit message shows.
	 */
	public static boolean collectBook(AppContext appContext, PlayHistory history, int uid, boolean needAlert) {
		boolean result = false;
		
		AppContext context = appContext;
		
		if (!context.getApiClient().isBookCollected(history.getPosition(), uid)) {
			if (countCollects(context, uid) >= MAX_COLLECTS) {
				if (needAlert)
					AppUtils.showMessage(context, R.string.BOOK_COLLECT_MAX);
				
			} else {
				context.getApiClient().addCollect(history, uid);
				result = true;
			}
		} else {
			if (needAlert)
				AppUtils.showMessage(context, R.string.BOOK_HAVE_COLLECT);
		}
		
		return result;
	}
	
	/**
	 * Deletes the book's cached file, named by the book id under BOOK_DATA_PATH, if present, then
	 * the stored collect and the stored book record. Returns true in every case.
	 */
	public static boolean removeCollect(AppContext appContext, int bookId, int uid,
			boolean sync) {
		AppContext context = appContext;
		boolean result = false;
		
		String file = AppConstants.BOOK_DATA_PATH + bookId;
		File f = new File(file);
		if (f.exists()) {
			FileUtils.deleteFile(f);
		}
		
		context.getApiClient().deleteCollect(bookId, uid);
		context.getApiClient().deleteBookRecord(bookId);
		result = true;
		
		return result;
	}
	
	/**
	 * action is passed to CollectDeleteTask as the book id. The server delete starts only for a
	 * uid above 0, and the return value says only whether it started; success or failure arrives
	 * later through callback.
	 */
	public static boolean deleteRemote(final AppContext appContext, final int action, int uid,
			final CollectDeleteTask.DeleteCallback callback) {
		boolean isDeleting = false;
		if (uid > 0) {
			new CollectDeleteTask(appContext, action, uid, callback).execute();
			isDeleting = true;
		}
		return isDeleting;
	}
	
	public static void syncCollects(final Context context,
			RequestHelper requestHelper) {
		// Loads page 0 for the current user and merges the result into collectList, firing
		// collectNotifier when the result needs it.
		final AppContext appContext = AppUtils.getAppContext(context);
		
		loadCollects(context, appContext, requestHelper,
				appContext.getUserId(), 0, new CollectCallback() {

					@Override
					public void onLoaded(List<NovelBookCollect> menu,
							int totalCount, int returnCount, int flag) {
						// cleared marks that the list was reset or received items. For SOURCE_SYNC
						// results, menu is collectList itself, so the list is neither cleared nor
						// appended.
						boolean cleared = false;
						boolean synced = flag == SOURCE_SYNC;
						if (totalCount == 0) {
							if (!synced) collectList.clear();
							cleared = true;
						}
						if (menu != null) {
							// Appends rather than replaces. A full fetch with a non-zero
							// totalCount therefore adds to whatever collectList already holds.
							if (!synced)
							collectList.addAll(menu);
							cleared = true;
						}
						
						if (cleared) {
							// Results flagged 1 are skipped here: SOURCE_LOCAL full fetches
							// already fired the notifier in fetchCollects, and offline LOAD_CACHE
							// results share that value.
							if (flag != SOURCE_LOCAL) {
								if (!hasNewUpdate()) {
									collectNotifier.fire(appContext, SOURCE_REMOTE);
								} else {
									collectNotifier.fire(appContext, SOURCE_LOCAL);
								}
							}
						}
					}

					@Override
					public void onFinish() {
					}
			
		});
	}
	
	/**
	 * A userId of 0 or less gets only onFinish, with no data.
	 */
	public static void loadCollects(Context context, AppContext appContext,
			RequestHelper requestHelper, int userId, int pageNo,
			CollectCallback callback) {
		if (userId > 0) {
			boolean networkAvailable = NetworkUtils.isNetworkConnected(appContext);
			// Route example: online with autoSync true and no delete pending gives a full fetch.
			// After that fetch turns autoSync off, the same call only refreshes update times.
			if (!deleting && autoSync && networkAvailable) {
				fetchCollects(context, requestHelper, userId, pageNo, callback);
			} else if (networkAvailable) {
				fetchUpdateTimes(context, requestHelper, userId, pageNo, callback);
			} else {//离线获取缓存
				if (callback != null) {
					// Offline entries carry only bid, cid, book name and thumb from each stored
					// history bean. pageNo is passed as totalCount and 0 as returnCount. From
					// syncCollects, pageNo 0 gives totalCount 0, so collectList is cleared and
					// refilled with these entries.
					ArrayList<BookHistoryBean> history = loadHistory(appContext, userId);
					List<NovelBookCollect> list = new ArrayList<NovelBookCollect>();
					BookHistoryBean bean;
					NovelBookCollect collect;
					for (Iterator<BookHistoryBean> iterator = history.iterator(); iterator.hasNext();) {
						bean = iterator.next();
						collect = new NovelBookCollect();
						collect.setBid(bean.getBid());
						collect.setCoid(bean.getCid());
						collect.setTitle(bean.getBookname());
						collect.setThumb(bean.getThumb());
						list.add(collect);
						collect = null;
					}
					callback.onLoaded(list, pageNo, 0, LOAD_CACHE);
					callback.onFinish();
				}
			}
		} else {
			if (callback != null) callback.onFinish();
		}
	}
	
	public static ArrayList<BookHistoryBean> loadHistory(AppContext appContext, int userId) {
		return appContext.getApiClient().getCollects(userId);
	}
	
	public static int countCollects(AppContext appContext, int uid) {
		return appContext.getApiClient().getCollectCount(uid);
	}
	
	/**
	 * Shows no dialog when the store holds no collects for uid 0. deleting is set before the
	 * dialog shows, so no full fetch runs while it is up; confirming leaves the flag set until the
	 * dialog is dismissed.
	 */
	public static void confirmDelete(Activity activity, final int size, final BatchIdRequest.BatchIdListener listener) {
		if (countCollects(AppUtils.getAppContext(activity), 0) < 1) return;
		deleting = true;
		PromptDialog dialog = new PromptDialog(activity, true);
		dialog.setMessage(activity.getResources().getString(R.string.prompt_uploading_collect));
		dialog.setCancelText(activity.getResources().getString(R.string.cancel_delete));
		dialog.setConfirmText(activity.getResources().getString(R.string.sure_delete));
		dialog.setPromptListener(new PromptDialog.PromptDialogListener() {

			@Override
			public void onShow(PromptDialog dialog) {
			}

			@Override
			public void onConfirm(PromptDialog dialog) {
			}

			@Override
			public void onCancel(PromptDialog dialog) {
				deleting = false;
			}

			@Override
			public void onDismiss(PromptDialog dialog) {
				deleting = false;
			}
			
		});
		dialog.show();
	}
	
	/**
	 * Sends a server delete for one book. The id is wrapped in a JSON array, so bid 42 is sent as
	 * "[42]".
	 */
	public static class CollectDeleteTask {
		private Context context;
		private DeleteCallback callback;
		private int bid, userId;
		
		public interface DeleteCallback {
			public void onDeleted(int bookId, int userId);
			public void onDeleteFailed(int bookId, int userId);
		}
		
		public CollectDeleteTask(Context context, int bid, int userId, DeleteCallback callback) {
			this.context = context;
			this.bid = bid;
			this.userId = userId;
			this.callback = callback;
		}
		
		public void execute() {
			ApiRequest request = new ApiRequest(context, NovelDeleteCollect.class, new ApiRequest.ResultListener() {
				
				@Override
				public void onResult(Object result) {
					// A null result calls neither callback method; onDeleteFailed is reached only
					// through the error listener.
					if (result != null) {
						callback.onDeleted(bid, userId);
					}
				}
				
			});
			
			request.setErrorListener(new ApiRequest.ErrorListener() {
				
				@Override
				public void onError() {
					callback.onDeleteFailed(bid, userId);
				}
				
			});
			
			JSONArray bids = new JSONArray();
			bids.put(bid);
			String array = bids.toString();
			
			request.setCacheable(true);
			request.putParam("ui", 0);
			request.putParam("ui_id", 0);
			request.putParam(BID_KEY, array);
			request.putParam(USERID_KEY, userId);
			request.setUrl(ApiConfig.URL_DEL_COLLECT);
			request.execute();
		}
	}
	
	public interface CollectCallback {
		void onFinish();
		void onLoaded(List<NovelBookCollect> menu, int totalCount,
				int returnCount, int flag);
	}

}
