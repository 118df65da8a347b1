/*
 * Keeps the user's collected books in step across three places: the static in-memory list
 * `collects`, a local store reached through `getApiClient()`, and server endpoints called by the
 * nested `BaseRequest` tasks. Adding runs `tryCollect` (local store, capped at `MAX_COLLECTS`) and
 * then `CollectAddTask`, whose reply is parsed by `parseCollect` and put at the head of the cache.
 * Loading goes through `loadCollects`, which picks a full server fetch, an update-time refresh,
 * the offline cache or the local store, then hands results to a `CollectListener`. `syncCollects`
 * uses that listener to rebuild the cache and fire `tracker` with `STATE_LOCAL` or `STATE_REMOTE`.
 * The static flags `syncing` and `remoteAllowed` steer which load path runs.
 */
package com.gv.djc.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Message;

import com.gv.app.ApiException;
import com.gv.app.AppContext;
import com.gv.app.R;
import com.gv.djc.model.ApiError;
import com.gv.djc.model.ApiResponse.ResponseHolder;
import com.gv.djc.model.AppUrls;
import com.gv.djc.model.PlayHistory;
import com.gv.djc.request.BatchIdRequest;
import com.gv.djc.request.HttpRequest2;
import com.gv.djc.util.AppUtils;
import com.gv.djc.util.BaseRequest;
import com.gv.djc.util.CallbackRegistry;
import com.gv.djc.widget.PromptDialog;

import common.dodola.ui.NetworkUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CollectManager {
	
	/**
	 * Source tags passed as the last argument of `CollectListener.onLoaded`; `SOURCE_SYNC` marks
	 * deliveries that hand back the cached `collects` list itself, and `SOURCE_LOCAL` is what
	 * `CollectSyncTask` sends after a full server fetch.
	 */
	public static final int SOURCE_NONE = 0; 
	public static final int SOURCE_LOCAL = 1;
	public static final int SOURCE_REMOTE = 2;
	public static final int SOURCE_SYNC = 3;
	
	public static final int LOAD_REMOTE = 1;
	public static final int LOAD_LOCAL = 2;
	public static final int LOAD_CACHED = 3;
	
	/**
	 * Cap checked in `tryCollect`: adding is refused once the local store already holds this many,
	 * so with 60 stored the 61st is rejected.
	 */
	public static final int MAX_COLLECTS = 60; 
	
	public static final String USERID_KEY = "userid";
	public static final String BID_KEY = "bid";
	public static final String DEVICE_KEY = "device";
	
	/**
	 * States fired through `tracker`: `STATE_LOCAL` when a loaded item reports `isExpired`,
	 * `STATE_REMOTE` when none does.
	 */
	public static final int STATE_LOCAL = 1;
	public static final int STATE_REMOTE = 2;
	/**
	 * True only while the `confirmDelete` prompt is open; while set, `loadCollects` skips the full
	 * `CollectSyncTask` fetch.
	 */
	public static boolean syncing = false;
	public static boolean loading = false;
	/**
	 * Cleared by the first `CollectSyncTask.onDone`, so later connected loads use
	 * `CollectListTask`, which only refreshes update times in the cache.
	 */
	public static boolean remoteAllowed = true;
	public static CallbackRegistry tracker = new CallbackRegistry();
	/**
	 * Shared in-memory cache, read and changed by the static methods and by the tasks' `onDone`
	 * handlers alike.
	 */
	public static List<PlayHistory> collects = new ArrayList<PlayHistory>();
	
	/**
	 * Four switches, the same count as `FLAG_COUNT`; the accessors below check bounds against that
	 * constant.
	 */
	protected static boolean[] flags = new boolean[4];
	
	public void reset() {
		
	}
	
	protected static final int FLAG_COUNT = 4;
	
	/**
	 * Out-of-range indexes are ignored silently, so `setFlag(4, true)` changes nothing.
	 */
	public static void setFlag(int index, boolean isOn) {
		if(index > -1 && index < FLAG_COUNT) {
			flags[index] = isOn;
		}
	}
	
	/**
	 * Any index outside 0..3 reads as false instead of throwing.
	 */
	public static boolean isFlag(int index) {
		if(index > -1 && index < FLAG_COUNT) {
			return flags[index];
		}else {
			return false;
		}
	}
	
	public static void clearFlags() {
		for(int i = 0; i < FLAG_COUNT; i++) {
			flags[i] = false;
		}
	}
	
	/**
	 * Checks the cache first and asks the local store only on a miss, so a cached hit never
	 * touches storage.
	 */
	public static boolean isCollected(AppContext appContext, int bid, int uid) {
		
		boolean result = false;
	    
	    PlayHistory item = findCollect(bid);
	    if(item != null) {
	    	result = true;
	    }else {
	    	// Negative user ids are clamped to 0 before the store lookup, so -1 checks the same
	    	// records as user 0.
	    	if (uid < 0) {
		    	uid = 0;
		    }
	    	
	    	result = appContext.getApiClient().hasCollect(bid, uid);
	    }
	    
	    return result;
	}

	/**
	 * Linear scan comparing each item's `getPosition()` (the book id set by `parseCollect`) with
	 * `bid`; returns the first match, or null if the list is null or has no match.
	 */
	public static PlayHistory findCollect(int bid) {
		
		if(collects == null) return null;
		
		for(PlayHistory item : collects) {
			
			if(item.getPosition() == bid) return item;
			
		}
		
		return null;
		
	}
	
	/**
	 * True as soon as any cached item reports `isExpired`; an empty cache gives false.
	 */
	public static boolean hasPending() {
		
		for(PlayHistory item : collects) {
			if(item.isExpired()) return true;
		}
		return false;
	}

	/**
	 * Matches by position, not identity, so every duplicate of the same book moves together and
	 * keeps its relative order: [A(1), B(2), C(1)] with position 1 becomes [A, C, B].
	 */
	public static void moveToFront(PlayHistory item) {
		
		List<PlayHistory> remove = new ArrayList<PlayHistory>();
		
		int len = collects.size();
		for(int i = 0; i < len; i++) {
			if(collects.get(i).getPosition() == item.getPosition()) {
				remove.add(collects.get(i));
			}
		}
		
		collects.removeAll(remove);
		collects.addAll(0, remove);
		
	}
	
	/**
	 * Maps server JSON onto `PlayHistory` setters: bid to position, title to url, thumb to title,
	 * adddate to start time, hit_time to expire time, coid to media type, bpush to quality. Null
	 * fields become 0 or an empty string; a present field of the wrong type throws
	 * `JSONException`.
	 */
	public static PlayHistory parseCollect(int uid, JSONObject item) throws JSONException {
		
		PlayHistory ph = new PlayHistory();
		// The user id is kept in the duration slot.
		ph.setDuration(uid);
		
		int pos = (item.isNull("bid") ? 0 : item.getInt("bid"));
		ph.setPosition(pos);
		
		String url = (item.isNull("title") ? "" : (new String(item.getString("title"))));
		ph.setUrl(url);
		
		String thumb = (item.isNull("thumb") ? "" : (new String(item.getString("thumb"))));
		ph.setTitle(thumb);
		
		long adddate = (item.isNull("adddate") ? 0 : item.getLong("adddate"));
		ph.setStartTime(adddate);
		
		long updatetime = (item.isNull("updatetime") ? 0 : item.getLong("updatetime"));
		ph.setUpdateTime(updatetime);
		
		long hittime = (item.isNull("hit_time") ? 0 : item.getLong("hit_time"));
		ph.setExpireTime(hittime);
		
		int coid = (item.isNull("coid") ? 0 : item.getInt("coid"));
		ph.setMediaType(coid);
		
		int qy = (item.isNull("bpush") ? 0 : item.getInt("bpush"));
		ph.setQuality(qy);
		
		return ph;
	}

	/**
	 * Returns true only if the local add succeeded and a remote add was started; a guest (userId
	 * 0) gets the local copy but a false result, because `collectRemote` declines ids below 1.
	 */
	public static boolean collectBook(final AppContext context,
			final PlayHistory pItem, int userId, final  boolean toastFlag) {
		
		boolean result = tryCollect(context, pItem, userId, toastFlag);
		
		if(result) {
			result = collectRemote(context, pItem, userId, null);
		}
		
		return result;
			
	}

	/**
	 * Returns false without writing when the book is already stored for this user or the store
	 * already holds `MAX_COLLECTS` items; toasts appear only when `toastFlag` is set.
	 */
	public static boolean tryCollect(final AppContext mContext,  PlayHistory mBookDetail, int uId, boolean toastFlag) {
		 boolean bResult = true;
		 
		 if(mContext.getApiClient().hasCollect(mBookDetail.getPosition(), uId)) {
			 if(toastFlag) {
				 AppUtils.showToast(mContext, R.string.BOOK_HAVE_COLLECT);
			 }
			bResult = false;
		 }else {
			 int count = countCollects(mContext, uId);
			 
			 if(count >= MAX_COLLECTS) {
				  if(toastFlag) {
				      AppUtils.showToast(mContext, R.string.BOOK_COLLECT_MAX);
				  }
				  bResult = false;
			 }else {
				  mContext.getApiClient().addCollect(mBookDetail, uId);
			 }
			
		 }
		 
		 return bResult;
	}
	
	/**
	 * Only starts the request for logged-in ids (above 0); the return value says whether it was
	 * started, not whether it succeeded.
	 */
	public static boolean collectRemote(AppContext mContext,  final  PlayHistory mBookDetail, int uId, CollectAddTask.AddListener listener) {
		boolean bResult = false;
		
		if(uId > 0) {
			new CollectAddTask(mContext, mBookDetail.getPosition(), uId, listener).startTask();
			bResult = true;
		}
		
		return bResult;
	}
	
	/**
	 * Like `collectRemote`, this returns true once the task is started for a positive id; the
	 * cache entry is removed later in `CollectDeleteTask.onDone`.
	 */
	public static boolean deleteRemote(AppContext mContext, int bid, int uId, CollectDeleteTask.DeleteListener listener) {
		boolean bResult = false;
		
		if(uId > 0) {
			new CollectDeleteTask(mContext, bid, uId, listener).startTask();
			bResult = true;
		}
		
		return bResult;
	}
	
	/**
	 * Touches only the local store; it leaves the cache and server alone and always returns true.
	 */
	public static boolean removeCollect(AppContext context, int bid, int uId, boolean toastFlag) {
		context.getApiClient().deleteCollectItem(bid, uId);
		return true;
	}
	
	/**
	 * Reports true at once on a cache or local-store hit. Otherwise a logged-in user's server
	 * lookup reports whether an item came back, and a guest gets false straight away.
	 */
	public static void checkCollected(AppContext context, int userId,	int id, final BaseRequest.RequestListener listener) {
		
		if(isCollected(context, id, userId)) {
			if(listener != null) listener.onResult(true, null, null);
		}else {
			if(userId > 0) {
				CollectInfoTask task = new CollectInfoTask(context, userId, id);
				task.setListener(new BaseRequest.RequestListener() {
					
					@Override
					public void onSuccess(ApiError error, Map<String, Object> params, Map<String, File> files) {
						
					}
					
					@Override
					public void onResult(Object result, Map<String, Object> params, Map<String, File> files) {
						boolean bResult = false;
						if(result != null) {
							PlayHistory item = (PlayHistory) result;
							// A server hit is added to the cache so the next `isCollected` call is
							// answered without a request.
							collects.add(item);
							bResult = true;
						}
						if(listener != null) listener.onResult(bResult, params, files);
					}
					
					@Override
					public void onFinished() {
						
					}
					
					@Override
					public void onFailure(ApiException ae, Map<String, Object> params, Map<String, File> files) {
						
					}
				});
				task.startTask();
			}else {
				if(listener != null) listener.onResult(false, null, null);
			}
			
		}
		
		
	}
	
	public static int countCollects(AppContext context, int userId) {
		return context.getApiClient().countCollects(userId);
	}
	
	/**
	 * Counts the guest (user 0) local collects; with none, no prompt is shown and nothing is sent.
	 */
	public static void confirmDelete(final Activity activity, final int userId, final BatchIdRequest.BatchIdListener listener) {
		
		final AppContext appContext = AppUtils.getAppContext(activity);
		
		int local = countCollects(appContext, 0);

		if(local >= 1) {
			// Set before the prompt shows and cleared by every dialog outcome, so a full sync
			// cannot start while the prompt is open.
			syncing = true;
			PromptDialog dialogPrompt = new PromptDialog(activity, true);
			 dialogPrompt.setMessage(activity.getResources().getString(R.string.prompt_uploading_collect));
			 dialogPrompt.setCancelText(activity.getResources().getString(R.string.cancel_delete));
			 dialogPrompt.setConfirmText(activity.getResources().getString(R.string.sure_delete_yes));
			 dialogPrompt.setPromptListener(new PromptDialog.PromptDialogListener() {
				
				@Override
				public void onShow(PromptDialog dialog) {
					
				}
				
				@Override
				public void onDismiss(PromptDialog dialog) {
					syncing = false;
				}
				
				@Override
				public void onConfirm(PromptDialog dialog) {
					syncing = false;
					// A cid of -1 is passed to fetch the guest's stored collects, which
					// `BatchIdRequest` then sends under `userId`.
					List<PlayHistory> datas = queryCollects(appContext, 0, -1);
					if(datas != null) {
						new BatchIdRequest(activity, datas, userId, listener).startTask();
					}
				}
				
				@Override
				public void onCancel(PromptDialog dialog) {
					syncing = false;
				}
			});
			 dialogPrompt.show();
		}
	}
	
	public static  List<PlayHistory> queryCollects(AppContext context, int userId, int cid) {
		return context.getApiClient().queryCollects(userId, cid);
	}
	
	/**
	 * Reloads from position 0 and rebuilds the cache from what arrives, then fires `tracker`
	 * unless the source already fired it.
	 */
	public static void syncCollects(Context context) {
		final AppContext appContext = AppUtils.getAppContext(context);
		
		loadCollects(appContext, appContext.getUserId(), 0, new CollectListener() {
			@Override
			public void onLoaded(List<PlayHistory> items, int start, int last, int sourceTag) {
				
				boolean refreshFlag = false;

				// `SOURCE_SYNC` deliveries pass `collects` itself, so clearing first would empty
				// the very list being added back; these are left in place.
				boolean virtual = (sourceTag == SOURCE_SYNC);
				
				if(start == 0) {
					if(!virtual) collects.clear();
					refreshFlag = true;
				}
				
				if(items != null) {
					if(!virtual) {
						collects.addAll(items);
					}
					refreshFlag = true;
				}
				
				// `CollectSyncTask` sends `SOURCE_LOCAL` and has already fired `tracker` in its
				// `onDone`, so it is skipped here to avoid a second fire.
				if(refreshFlag && sourceTag != SOURCE_LOCAL) {
				
					if(!hasPending()) {
						tracker.fire(appContext, STATE_REMOTE);
					}else {
						tracker.fire(appContext, STATE_LOCAL);
					}
					
				}

			}
			
			@Override
			public void onFinished() {
				
			}
		});
	}
	
	/**
	 * Picks one of four paths: a full server fetch (online, not syncing, first time), an
	 * update-time refresh (online otherwise), the cached list (offline), or the local store
	 * (guest, userId 0 or less).
	 */
	public static void loadCollects(final AppContext appContext, final int userId, final int start, final CollectListener listener) {
		
		if(userId > 0) {
			
			boolean bConnected = NetworkUtils.isNetworkConnected(appContext);
			
			if(!syncing && remoteAllowed &&  bConnected) {
				
				CollectSyncTask task = new CollectSyncTask(appContext, userId, start);
				task.setListener(listener);
				
				task.startTask();
				

			}else if(bConnected){
				new CollectListTask(appContext, userId, start, listener).startTask();
			}else {
				if(listener != null) {
					// Offline, `last` becomes the media type of the last cached item, which
					// `parseCollect` filled from coid; with an empty cache it stays `start`.
					int last = start ;
					int size = collects.size();
					if(size > 0) {
						last = collects.get(size-1).getMediaType();
					}
					listener.onLoaded(collects, start, last, SOURCE_SYNC);
					listener.onFinished();
				}
			}
			
		}else {
			
			if(listener != null) {
				List<PlayHistory> mResults =queryCollects(appContext, userId, start);
				int last = start;
				// For guests, `last` is `start` plus the rows returned, so start 0 with 5 rows
				// gives 5; a null result leaves it at `start`.
				if(mResults != null) last = start+mResults.size();
				listener.onLoaded(mResults, start,last, LOAD_LOCAL);
				listener.onFinished();
			}
			
		}
	}
	
	/**
	 * `last` is the server's "end" value where one was read, otherwise `start` or a value derived
	 * from the cache.
	 */
	public static interface CollectListener {
		public void onLoaded(List<PlayHistory> items, int start, int last, int sourceTag);
		public void onFinished();
	}
	
	/**
	 * Refreshes update times of items already cached and always answers with the shared cache
	 * under `SOURCE_SYNC`; it never adds or removes items.
	 */
	public static class CollectListTask extends BaseRequest {

		protected int userId;
		protected int startPos;
		protected CollectListener listener;
		
		public CollectListTask(Context context, int userId, int start, CollectListener listener) {
			super(context);
			this.userId = userId;
			this.startPos = start;
			this.listener = listener;			
		}
		
		/**
		 * On an ok or error outcome the cache is delivered unchanged with `last` equal to
		 * `startPos`, so the listener still gets a call.
		 */
		@Override
		protected void onOk(Message msg) {
			
			if(listener != null) {
				listener.onLoaded(collects, startPos, startPos, SOURCE_SYNC);
				listener.onFinished();
			}
			
		}

		@Override
		protected void onError(Message msg) {
			if(listener != null) {
				listener.onLoaded(collects, startPos, startPos, SOURCE_SYNC);
				listener.onFinished();
			}
		}

		@Override
		protected void onDone(Message msg) {
			super.onDone(msg);
			
			ResponseHolder holder = (ResponseHolder)msg.obj;
			
			JSONObject response = holder.getJsonObject();
			
			int last = startPos;
			
			try {
				if(response.has("data")) {					
					JSONObject data = response.getJSONObject("data");
					
					// A missing or null "end" keeps `startPos` as `last`.
					last = (data.isNull("end") ? startPos : data.getInt("end"));
					
					// only refresh the update time of items already in the list
					if(data.has("info")) {
						
						JSONArray items = data.getJSONArray("info");
						int size = items.length();
						
						PlayHistory item = null;
						JSONObject json = null;
						
						for(int i = 0; i < size; i++) {
							json = items.getJSONObject(i);
							item = findCollect(json.isNull("bid") ? 0 : json.getInt("bid"));
							if(item != null) {
								long updatetime = json.isNull("updatetime") ? 0 : json.getLong("updatetime");
								item.setUpdateTime(updatetime);
							}
						}
						
					}
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			if(listener != null) {
				listener.onLoaded(collects, startPos, last, SOURCE_SYNC);
				listener.onFinished();
			}
			
			holder.clear();
			
		}
		
		@Override
		protected String getRequestUrl() throws ApiException {
			// User id and start offset go in the query string here, while the other tasks pass
			// them as request params.
			return sendRequest(AppUrls.COLLECT_UPDATE_URL+"?"+USERID_KEY+"="+userId+"&start="+startPos);
		}

		@Override
		protected String parseResponse(String data, Message msg) throws ApiException {
			return super.parseJsonResponse(data, msg);
		}

	}
	
	/**
	 * Full server fetch; results arrive only through `onDone`, and `onFinished` comes from
	 * `hideLoading`.
	 */
	public static class CollectSyncTask extends BaseRequest {
		
		protected int userId;
		protected int startPos;
		protected CollectListener listener;
		
		public CollectSyncTask(Context context, int userId, int start) {
			super(context);
			this.userId = userId;
			this.startPos = start;
			// The user id is sent twice, as "userid" and as "target_id".
			putParam(USERID_KEY, userId);
			putParam("start", start);
			putParam("target_id", userId);
		}
		
		public void setListener(CollectListener listener) {
			this.listener = listener;
		}
		
		@Override
		protected void onOk(Message msg) {	
		}

		@Override
		protected void onError(Message msg) {
		}
		
		@Override
		protected void hideLoading() {
			super.hideLoading();
			
			// dispatchMessage calls this before onDone, onOk and onError, so this is the one
			// onFinished for every outcome.
			if(listener != null) {
				listener.onFinished();
			}
		}

		/**
		 * Parses the "data" array inside "data" into fresh items and fires `tracker` before the
		 * listener is told. The listener gets a null list when the array is empty or missing,
		 * which in `syncCollects` still clears the cache for start 0.
		 */
		@Override
		protected void onDone(Message msg) {
			List<PlayHistory> parsed = null;
			super.onDone(msg);
			
			ResponseHolder holder = (ResponseHolder)msg.obj;
			
			if(listener != null) {
				JSONObject response = holder.getJsonObject();
				
				List<PlayHistory> result = null;
				int last = startPos;
				boolean expired = false;
				try {
					if(response.has("data")) {
						
						JSONObject data = response.getJSONObject("data");
						
						last = (data.isNull("end") ? startPos : data.getInt("end"));
						
						if(data.has("data")) {
							
							JSONArray items = data.getJSONArray("data");
							
							int size = items.length();
							
							JSONObject json = null;
							PlayHistory item = null;
							
							// Lists are created only when the array has items, so an empty array
							// leaves `result` null.
							if(size > 0) {
								result = new ArrayList<PlayHistory>();
								parsed = new ArrayList<PlayHistory>();
							}
							
							for(int i = 0; i < size; i++) {
								json = items.getJSONObject(i);
								item = parseCollect(userId, json);
								result.add(item);
								parsed.add(item);
								// Only the first expired item fires `STATE_LOCAL`; later expired
								// items do not fire it again.
								if(!expired) {
									expired = item.isExpired();
									if(expired) tracker.fire(getContext(), STATE_LOCAL);
								}
							}

						}
						
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				// Also reached when a `JSONException` stopped parsing before any expired item was
				// seen, so `STATE_REMOTE` is fired then too.
				if(!expired) {
					tracker.fire(getContext(), STATE_REMOTE);
				}

				// From here on, `loadCollects` uses `CollectListTask` for connected loads.
				remoteAllowed = false;
				
				listener.onLoaded(result, startPos, last, SOURCE_LOCAL);
			}
			
			holder.clear();
			
		}

		@Override
		protected String getRequestUrl() throws ApiException {
			setUrl(AppUrls.COLLECT_URL);
			return super.executeRequest();
		}

	}
	
	/**
	 * Asks the server whether one book is collected; `onDone` hands the inherited listener a
	 * parsed `PlayHistory` or null.
	 */
	public static class CollectInfoTask extends BaseRequest {
		public CollectInfoTask(Context context, int userId, int bookId) {
			super(context);
			setUserId(userId);
			putParam(BID_KEY, bookId);
		}
		
		@Override
		protected void onDone(Message msg) {
			super.onDone(msg);
			
			ResponseHolder holder = (ResponseHolder)msg.obj;
			
			try {
				PlayHistory item = null;
				JSONObject json = holder.getJsonObject();
				
				
				if(!json.isNull("data")) {
					
					String text = json.getString("data");
					
					// A non-empty "data" value that is not a JSON object makes `getJSONObject`
					// throw, which leads to the null result in the catch.
					if(text != null && !text.isEmpty()) {
						
						JSONObject data = json.getJSONObject("data");
						
						item = parseCollect(getUserId(), data);
					}

				}
				
				// On a JSONException the listener is given a null item.
				if(listener != null) {
					listener.onResult(item, params, files);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				if(listener != null) {
					listener.onResult(null, params, files);
				}
			}
			
			holder.clear();
		}
		
		@Override
		protected String getRequestUrl() throws ApiException {
			setUrl(AppUrls.COLLECT_BOOK_URL);
			return super.executeRequest();
		}
	}
	
	/**
	 * Server delete; on success `onDone` removes the book from the cache and reports `onDeleted`.
	 */
	public static class CollectDeleteTask extends BaseRequest {

		protected int bookId;
		protected int userId;
		protected DeleteListener listener;

		private String deviceId;

		
		public CollectDeleteTask(Context context, int bookId, int userId, DeleteListener listener) {
			super(context);
			this.bookId = bookId;
			this.userId = userId;
			this.listener = listener;
	        // The device id is read once, when the task is built, and sent with the request.
	        this.deviceId = new String(getAppContext().getAppDeviceId());
		}

		@Override
		protected void onDone(Message msg) {
			ResponseHolder holder = (ResponseHolder)msg.obj;
			
			if(listener != null) {
				
				// The cache entry is removed only when a listener is set and the user id is
				// positive; only the first matching position is removed, so duplicates stay.
				if(userId > 0) {
					
					int len = collects.size();
					for(int i = 0; i < len; i++) {
						if(collects.get(i).getPosition() == bookId) {
							collects.remove(i);
							break;
						}
					}
				}
				
				listener.onDeleted(bookId, userId);
				
			}
			
			holder.clear();
		}
		
		@Override
		protected String getRequestUrl() throws ApiException {
			
			// Posts user id, book id and device id as strings with no files. A thrown exception is
			// swallowed, and an empty string is then returned for `parseResponse`.
			Map<String, Object> params = new HashMap<String, Object>();
			
			params.put(USERID_KEY, ""+userId);
			params.put(BID_KEY, ""+bookId);
			params.put(DEVICE_KEY, deviceId);
				
			String url = AppUrls.DELETE_COLLECT_URL;
			
			String content = "";
			HttpRequest2 request = new HttpRequest2();
			try {
				content = request.fetchStringWithFiles(url, getAppContext(), params, null);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return content;
		}

		@Override
		protected String parseResponse(String data, Message msg) throws ApiException {
			return super.parseJsonResponse(data, msg);
		}

		@Override
		protected void onOk(Message msg) {
			super.onOk(msg);
			if(listener != null) listener.onDeleteFailed(bookId, userId);
		}

		/**
		 * Server or transport errors report `onDeleteFailed` after the base handling runs.
		 */
		@Override
		protected void onError(Message msg) {
			super.onError(msg);
			if(listener != null) listener.onDeleteFailed(bookId, userId);
		}
		
		public interface DeleteListener {
			public void onDeleted(int id, int uId);
			public void onDeleteFailed(int id, int uId);
		}
	}

	
	/**
	 * Server add; `onDone` parses the returned item into the head of the cache and reports
	 * `onAdded`.
	 */
	public static class CollectAddTask extends BaseRequest {

		protected int bookId;
		protected int userId;
		protected AddListener listener;

		private String deviceId;

		
		public CollectAddTask(Context context, int bookId, int userId, AddListener listener) {
			super(context);
			this.bookId = bookId;
			this.userId = userId;
			this.listener = listener;
	        this.deviceId = new String(getAppContext().getAppDeviceId());
		}

		@Override
		protected void onDone(Message msg) {
			ResponseHolder holder = (ResponseHolder)msg.obj;
			
			try {
			
				// For ids of 0 or less nothing is cached, yet the listener still gets `onAdded`.
				if(userId > 0) {

					JSONObject json = holder.getJsonObject();
					
					if(json.has("data")) {
						JSONObject data = json.getJSONObject("data");
							
							PlayHistory item = parseCollect(userId, data);
							
							// Inserted at index 0 without a duplicate check, so a book already
							// cached can appear twice; `moveToFront` and `findCollect` match by
							// position.
							collects.add(0, item);
					}
					
				}
			}catch(Exception e) {
				e.printStackTrace();
			}
			
			// Runs even when parsing threw, so `onAdded` does not guarantee the cache gained an
			// item.
			if(listener != null) {
				listener.onAdded(bookId, userId);
			}
			
			holder.clear();
		}
		
		/**
		 * Builds the same three string params as the delete task, posts them to the add endpoint,
		 * and returns an empty string if the fetch throws.
		 */
		@Override
		protected String getRequestUrl() throws ApiException {
			
			Map<String, Object> params = new HashMap<String, Object>();
			
			params.put(USERID_KEY, ""+userId);
			params.put(BID_KEY, ""+bookId);
			params.put(DEVICE_KEY, deviceId);
				
			String url = AppUrls.ADD_COLLECT_URL;
			
			String content = "";
			HttpRequest2 request = new HttpRequest2();
			try {
				content = request.fetchStringWithFiles(url, getAppContext(), params, null);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return content;
		}

		@Override
		protected String parseResponse(String data, Message msg) throws ApiException {
			return super.parseJsonResponse(data, msg);
		}

		@Override
		protected void onOk(Message msg) {
			super.onOk(msg);
			
			if(listener != null) listener.onAddFailed(bookId, userId);
		}

		@Override
		protected void onError(Message msg) {
			super.onError(msg);
			if(listener != null) listener.onAddFailed(bookId, userId);
		}
		
		public interface AddListener {
			public void onAdded(int id, int uId);
			public void onAddFailed(int id, int uId);
		}

	}

}
