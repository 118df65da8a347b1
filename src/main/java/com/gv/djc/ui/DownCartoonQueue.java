/*
 * Keeps per-book cartoon download state and runs chapter downloads through the base queue. dataMap
 * caches one CartoonDownloadData per book id, built on demand by getDownData from the downing and
 * finished task lists the api client loads, and dropped by removeIfIdle once it has no listener
 * and no downing task. executeTask loads the chapter through its loader, and startDownload
 * attaches one ImageDownloadTask per loader whose listener sends progress to the book's data and
 * stop or completion to the base notify methods. The onDownload* overrides update the book's data
 * and persist the change through the api client.
 */
package com.gv.djc.ui;

import android.content.Context;
import android.util.Log;

import com.gv.app.AppContext;
import com.gv.djc.imagepages.ImagePageLoader;
import com.gv.djc.model.CartoonDownloadData;
import com.gv.djc.model.DownloadTask;
import com.gv.djc.model.DownloadTaskList;
import com.gv.djc.model.ImageItem;
import com.gv.djc.util.AppUtils;
import com.gv.djc.util.BaseDownloadQueue;
import com.gv.djc.util.TaskConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DownCartoonQueue extends BaseDownloadQueue<ImagePageLoader, Integer, List<ImageItem>> {

	/**
	 * getInstance creates this on its first call and returns the same object afterwards.
	 */
	protected static DownCartoonQueue instance = null;

	protected static final int TYPE_CARTOON=1;
	public static final String DOWNLOAD_INFO_NAME = "DownLoadInfo";
	public static final String CARTOON_DATA_NAME = "DownCartoonData";
	
	/**
	 * Shared by every ImageDownloadTask this queue creates.
	 */
	protected TaskConfig taskExecutor;
	/**
	 * Keyed by book id.
	 */
	protected HashMap<Integer, CartoonDownloadData> dataMap;

	public DownCartoonQueue(){
		super(TYPE_CARTOON);
		dataMap = new HashMap<Integer, CartoonDownloadData>();
		taskExecutor = new TaskConfig();
	}
	
	public static DownCartoonQueue getInstance() {
		if (instance == null) {
			instance = new DownCartoonQueue();
		}

		return instance;
	}

	public CartoonDownloadData getDownData(int id,Context context) {
		return getDownData(id, context, true);
	}
	
	/**
	 * Never creates an entry; returns null when the book has none.
	 */
	public CartoonDownloadData peekDownData(int id){
		return getDownData(id, null, false);
	}
	
	/**
	 * False when the book has no entry, otherwise whether the chapter is among its finished tasks.
	 */
	public boolean hasChapter(int vid,int cid){
		return !dataMap.containsKey(vid)?false:dataMap.get(vid).isFinishedTask(cid);
	}

	/**
	 * Empties the pending queue and cancels every loader's task; dataMap keeps its entries.
	 */
	public void clearAll() {
		pendingTasks.clear();

		for (ImagePageLoader loader : loaders) {
			if (loader != null && loader.getDownloadTask() != null) {
				loader.getDownloadTask().cancel();
			}
		}
	}

	/**
	 * Without createIfNull this is a plain lookup. When building, the new object is cached only if
	 * an app context is found; otherwise it is returned uncached. Example: id 7 absent and no app
	 * context gives a fresh CartoonDownloadData(7), so the next call builds another. A null
	 * context is logged and the build still goes on.
	 */
	public CartoonDownloadData getDownData(int id, Context context, boolean createIfNull){
		CartoonDownloadData ret = dataMap.get(id);
		if (createIfNull && ret == null) {
			if(context==null){
				Log.e("DownCartoonWaitQueue", "getDownData context == null");
			}
			ret = new CartoonDownloadData(id);
			Log.d("downdata", "new DownCartoonData");
			AppContext app = AppUtils.getAppContext(context);
			Log.d("downdata", "new DownCartoonData 111");
			if (app == null) {
				Log.d("downdata", "appcontext == null");
			} else {
				if (app.getApiClient() == null) {
					Log.d("downdata", "appcontext.getDBManager() == null");
				}
				// loadDowning receives this queue and the new data so loaded tasks can refer back
				// to them.
				DownloadTaskList task = app.getApiClient().loadDowning(
						id, this, context, ret);
				// Lists that are null or empty are not set, leaving the data's own defaults.
				if (task != null && !task.isEmpty()) {
					ret.setDowningList(task);
					Log.d("downdata", "group_downing");
				}
				task = app.getApiClient().loadFinished(id);
				if (task != null && !task.isEmpty()) {
					ret.setFinishedList(task);
					Log.d("downdata", "group_downed");
				}
				dataMap.put(id , ret);
			}

		}
		return ret;
	}

	public boolean hasDownData(int id) {
		return dataMap.containsKey(id);
	}
	
	public void startDownload(final ImagePageLoader loader,final Context context,List<ImageItem> urls, long totalSize,final CartoonDownloadData data,final DownCartoonQueue queue){
		ImageDownloadTask task = loader.getDownloadTask();
		// A loader keeps its task, so the listener is created and attached only on its first
		// download.
		if (task==null){
			System.out.println("----新建task----");
			task=new ImageDownloadTask(context, taskExecutor);
			task.setTotalCount(loader.getChapterId());
			task.setCurrentIndex(loader.getBookId());
			task.setTotalSize(totalSize);
			task.setListener(new ImageDownloadTask.ImageDownloadListener() {
				
				@Override
				public void onStopped(List<File> files, ImageDownloadTask.DownloadState state) {
					notifyDownloadStopped(loader.getBookId(), loader.getChapterId(), loader.getItems(), context);
				}
				
				@Override
				public void onProgress(ImageDownloadTask.DownloadState state, Long... values) {
					// The book id was stored as currentIndex when the task was made, so this finds
					// the book's data without creating any.
					CartoonDownloadData downingData = queue.peekDownData(state.currentIndex);
					if (downingData!=null){
						downingData.updateProgress(state.totalCount, values[0], context);
					}
				}
				
				@Override
				public void onComplete(List<File> files, ImageDownloadTask.DownloadState state) {
					if (state.items != null) {
						notifyDownloadFailed(loader.getBookId(), loader.getChapterId(), null,context);
					}else{
						notifyDownloadCompleted(loader.getBookId(), loader.getChapterId(), state.items, context);
					}
				}
			});
			loader.setDownloadTask(task);
		}
		
		// A copy of urls is passed so the task does not work on the caller's list.
		ArrayList<ImageItem> items = new ArrayList<ImageItem>(urls);
		
		try {
			task.execute(new List[]{items});
		} catch (OutOfMemoryError e) {
			Log.e("queue", "OutOfMemoryError");
			e.printStackTrace();
			// When running out of memory the chapter is handled as cancelled.
			onDownloadCancelled(loader, null, context);
		}
	}
	
	/**
	 * Returns the data either way, but removes it from the map only when it is idle.
	 */
	public CartoonDownloadData takeDownData(int id) {
		CartoonDownloadData ret = peekDownData(id);
		if (ret == null)
			return ret;
		removeIfIdle(ret);
		return ret;
	}

	/**
	 * Data that still has a listener or a downing task stays cached.
	 */
	public void removeIfIdle(CartoonDownloadData data) {
		if (!(data.hasListener()  || data.hasDowning()))
			dataMap.remove(data.getType());
	}

	public void removeDownData(int id) {
		CartoonDownloadData data = peekDownData(id);
		if (data != null)
			dataMap.remove(data.getType());
	}

	@Override
	public void runTask(Context context,ImagePageLoader loader,Integer... params){
		super.runTask(context, loader, params);
		// After the base queue runs the task, the loader is saved through the api client.
		AppContext app = (AppContext)context.getApplicationContext();
			app.getApiClient().saveQueueItem(loader);
		
	}
	
	@Override
	public int getBookId(ImagePageLoader task){
		return task.getBookId();
	}
	@Override
	protected void executeTask(Context context,ImagePageLoader loader,Integer... params){
		Log.d("queue", "execute task, bid:"+loader.getBookId()+",cid:"+loader.getChapterId());
		loader.loadChapterCached(loader.getBookId(), loader.getChapterId());
	}
	/**
	 * Marks the chapter finished, saves the finished task, then drops the book's data if nothing
	 * else uses it.
	 */
	@Override
	protected void onDownloadFinished(ImagePageLoader loader,List<ImageItem> array,Context context){
		
		CartoonDownloadData data = peekDownData(loader.getBookId());
		if (data!=null){
			DownloadTask finish=data.finishTask(loader.getChapterId(), context);
			AppContext app = (AppContext)context.getApplicationContext();
				app.getApiClient().saveTask(finish);
			removeIfIdle(data);
		}
	}
	
	@Override
	protected void onDownloadCancelled(ImagePageLoader loader,
			List<ImageItem> items,Context context) {
		CartoonDownloadData data = peekDownData(loader.getBookId());
		if (data!=null){
			// The downing task is cancelled only if the chapter is in the list, but the chapter is
			// removed from the store either way.
			int idx=data.getDowningList().indexOfTaskId(loader.getChapterId());
			if (idx>-1){
				data.cancelTask(idx, context);
			}
			AppContext app = (AppContext)context.getApplicationContext();
				app.getApiClient().removeChapter(loader.getBookId(), loader.getChapterId());
		}
	}
	
	@Override
	protected void onDownloadUpdated(ImagePageLoader loader,List<ImageItem> items,Context context){
		CartoonDownloadData data = peekDownData(loader.getBookId());
		if (data!=null){
			// Only a chapter in the downing list is paused, given the loaded items as children,
			// refreshed and persisted.
			int idx=data.getDowningList().indexOfTaskId(loader.getChapterId());
			if (idx>=0){
				DownloadTask cancel = data.getDowningTask(idx);
				cancel.pause();
				cancel.setChildren(items);
				data.refreshDowningInfo(loader.getChapterId(), loader, context);
				AppContext app = (AppContext)context.getApplicationContext();
					app.getApiClient().saveTaskChildren(cancel, items);
			}
		}
	}
	
	@Override
	public int getChapterId(ImagePageLoader task) {
		return task.getChapterId();
	}
	
	/**
	 * False when the book has no data or the chapter is not in its downing list.
	 */
	@Override
	public boolean isChapterWaiting(ImagePageLoader loader) {
		CartoonDownloadData data = peekDownData(loader.getBookId());
		if (data!=null){
			int i=data.getDowningList().indexOfTaskId(loader.getChapterId());
			return i!=-1&&data.getDowningTask(i).isWaiting();
		}
		return false;
	}

	@Override
	public void startChapter(ImagePageLoader loader) {
		// Does nothing when the book has no cached data.
		CartoonDownloadData data = peekDownData(loader.getBookId());
		if (data!=null){
			data.startTask(loader.getChapterId());
		}
		
	}

}
