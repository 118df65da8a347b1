/*
 * Keeps a downloading list and a finished list of download tasks for a download screen. Each list
 * is seeded with a placeholder task that stands for "empty", and refreshTexts puts display text
 * into the placeholder's fields. Tasks are matched by id through their error code. addDownTask
 * appends to the downing list, updateProgress adds bytes, finishTask moves a task to the finished
 * list, and the cancel and remove methods drop tasks and delete a path. When a list empties its
 * placeholder goes back; before a real task is added the placeholder is taken out. Changes go to
 * an optional DownloadListener, totals to a ProgressListener and status to NotificationHelper.
 */
package com.gv.djc.model;

import android.content.Context;
import android.util.Log;

import com.gv.app.R;
import com.garmelor.api.ApiUtils;
import com.garmelor.api.NotificationHelper;
import com.gv.djc.imagepages.ImagePageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CartoonDownloadData {
	/**
	 * Holds two entries after construction: downing at DOWNING_INDEX and finished at
	 * FINISHED_INDEX. The code expects each list to hold at least one item, since it reads get(0)
	 * without a size check.
	 */
	protected List<DownloadTaskList> taskLists;
	/**
	 * Given at construction and only read back through getType.
	 */
	protected int type;
	/**
	 * Optional; every call site checks it for null before use.
	 */
	protected DownloadListener listener;
	/**
	 * Optional; only updateProgress reports to it.
	 */
	protected ProgressListener progressListener;
	/**
	 * Placeholders reused each time their list becomes empty; the code recognises them at position
	 * 0 by isNoError() being true.
	 */
	protected DownloadTask finishedPlaceholder, downingPlaceholder;
	protected DownloadTaskList downingList;
	/**
	 * Set by stop() and never cleared in this class. Once true, updateProgress does nothing, and
	 * cancel and finish skip rewriting the in-progress notification.
	 */
	protected boolean stopped;

	protected DownloadTaskList finishedList;

	/**
	 * Positions of the two lists inside taskLists. initLists adds downing first and finished
	 * second, so these must stay 0 and 1 to match.
	 */
	public static int FINISHED_INDEX, DOWNING_INDEX;
	static {
		DOWNING_INDEX = 0;
		FINISHED_INDEX = 1;
	}

	public CartoonDownloadData(int type) {
		this.type = type;
		// Builds both lists immediately, so the getters that index taskLists find both entries.
		initLists();
	}

	protected void initLists() {
		taskLists = new ArrayList<DownloadTaskList>();

		// Downing must be added before finished to line up with DOWNING_INDEX and FINISHED_INDEX;
		// each list starts with only its placeholder, which is the first item that hasDowning and
		// hasFinished inspect.
		downingList = new DownloadTaskList();
		taskLists.add(downingList);
		downingPlaceholder = new DownloadTask();
		downingPlaceholder.setErrorCode(0);
		downingList.add(downingPlaceholder);

		finishedList = new DownloadTaskList();
		taskLists.add(finishedList);
		finishedPlaceholder = new DownloadTask();
		finishedPlaceholder.setErrorCode(0);
		finishedList.add(finishedPlaceholder);
	}

	public int getType() {
		return type;
	}

	public void refreshTexts(Context context) {
		// A null context leaves names and placeholder texts unchanged. Each placeholder's thumb
		// url field carries its empty-list message.
		if (context != null) {
			downingList.setName(context.getString(R.string.down_loading));
			downingPlaceholder.setThumbUrl(context
					.getString(R.string.you_not_have_downing));
			// 没有内容时，使用fileHash做为第二行提示
			downingPlaceholder.setFileHash(context
					.getString(R.string.downing_cartoon_hint));

			finishedList.setName(context.getString(R.string.down_load_end));
			finishedPlaceholder.setThumbUrl(context
					.getString(R.string.you_not_have_down));
			// 没有内容时，使用fileHash做为第二行提示
			finishedPlaceholder.setFileHash(context
					.getString(R.string.down_cartoon_hint));
		}
	}

	public void setListener(DownloadListener listener) {
		this.listener = listener;
	}

	public void setProgressListener(ProgressListener progressListener) {
		this.progressListener = progressListener;
	}

	/**
	 * The finished placeholder is not counted. A downing task counts only
	 * when downloaded strictly exceeds total; equal sizes do not count.
	 */
	public long getCompletedCount() {
		long donePages = 0;
		DownloadTaskList finishedList = getFinishedList();
		if (finishedList != null) {
			// If the first finished item is the placeholder the count starts at 0; otherwise every
			// finished item counts, so three finished tasks give 3.
			donePages = finishedList.get(0).isNoError() ? 0 : finishedList.size();
		}
		// 下载中的按实际下载大小判断
		DownloadTaskList downingList = getDowningList();
		if (downingList != null) {
			int size = downingList.size();
			for (int i = 0; i < size; i++) {
				DownloadTask task = downingList.get(i);
				// Example: a task with 120 downloaded of a total of 100 adds 1, while 100 of 100
				// adds nothing.
				donePages = task.getDownloadedSize() > task.getTotalSize() ? (donePages + 1)
						: donePages;
			}
		}

		return donePages;
	}

	public long getFinishedBytes() {
		long finishedBytes = 0;
		DownloadTaskList finishedList = getFinishedList();
		if (finishedList != null) {
			// DownloadTaskList.getTotalSize sums each task's page count, so this is the finished
			// list's page total, including the placeholder when present.
			finishedBytes = finishedList.getTotalSize();
		}
		// 下载中的没有完成,只统计非下载中的大小

		return finishedBytes;
	}

	public long getTotalDownloadedBytes() {
		long totalBytes = getFinishedBytes();
		DownloadTaskList downingList = getDowningList();
		if (downingList != null) {
			// Adds the downing list's page sum from getTotalSize, giving a page total over both
			// lists.
			totalBytes += downingList.getTotalSize();
		}

		return totalBytes;
	}

	/**
	 * Sums getDownloadedSize over every item in both lists, including placeholders when present.
	 */
	public long getDownloadedBytes() {
		long downloadedBytes = 0;
		DownloadTaskList finishedList = getFinishedList();
		if (finishedList != null) {
			int size = finishedList.size();
			for (int i = 0; i < size; i++) {
				downloadedBytes += finishedList.get(i).getDownloadedSize();
			}
		}
		DownloadTaskList downingList = getDowningList();
		if (downingList != null) {
			int size = downingList.size();
			for (int i = 0; i < size; i++) {
				downloadedBytes += downingList.get(i).getDownloadedSize();
			}
		}

		return downloadedBytes;
	}

	/**
	 * Same walk as getDownloadedBytes but summing getTotalSize; updateProgress passes the two
	 * together to the notification.
	 */
	public long getTotalBytes() {
		long totalBytes = 0;
		DownloadTaskList finishedList = getFinishedList();
		if (finishedList != null) {
			int size = finishedList.size();
			for (int i = 0; i < size; i++) {
				totalBytes += finishedList.get(i).getTotalSize();
			}
		}
		DownloadTaskList downingList = getDowningList();
		if (downingList != null) {
			int size = downingList.size();
			for (int i = 0; i < size; i++) {
				totalBytes += downingList.get(i).getTotalSize();
			}
		}

		return totalBytes;
	}

	/**
	 * Returns the local path of the first task whose isNoError() is false; addDownTask fills that
	 * field with the loader's title. The downing scan runs after the finished scan and overwrites
	 * its result, so a downing task wins. With no such task the empty string is returned.
	 */
	public String getFirstTaskName() {
		String filePath = "";
		DownloadTaskList finishedList = getFinishedList();
		if (finishedList != null) {
			int size = finishedList.size();
			for (int i = 0; i < size; i++) {
				DownloadTask task = finishedList.get(i);
				if (!task.isNoError()) {
					filePath = task.getLocalPath();
					break;
				}
			}
		}
		DownloadTaskList downingList = getDowningList();
		if (downingList != null) {
			int size = downingList.size();
			for (int i = 0; i < size; i++) {
				DownloadTask task = downingList.get(i);
				if (!task.isNoError()) {
					filePath = task.getLocalPath();
					break;
				}
			}
		}

		return filePath;
	}

	public List<DownloadTaskList> getTaskLists() {
		return taskLists;
	}

	/**
	 * True only when the downing list's first item reports isNoError() false, meaning a real task
	 * rather than the placeholder. The isEmpty check matches getDowningList, which returns null
	 * for an empty taskLists.
	 */
	public boolean hasDowning() {
		boolean hasDownloadIng = false;
		if (!taskLists.isEmpty()) {
			DownloadTask downtask = getDowningList().get(0);
			if (!downtask.isNoError()) {
				hasDownloadIng = true;
			}
		}
		return hasDownloadIng;
	}

	/**
	 * Skips the id search when only the placeholder is present; ids are matched against each
	 * task's error code by DownloadTaskList.indexOfTaskId.
	 */
	public boolean isDowningTask(int bookId) {
		if (!hasDowning())
			return false;
		return getDowningList().hasTaskId(bookId);
	}

	/**
	 * Gives the same result as isDowningTask, because isDowning just calls hasDowning.
	 */
	public boolean isDowningTaskInList(int id) {
		if (!isDowning())
			return false;
		return getDowningList().hasTaskId(id);
	}

	public boolean isDowning() {
		return hasDowning();
	}

	/**
	 * Mirrors hasDowning for the finished list.
	 */
	public boolean hasFinished() {
		boolean hasDownloaded = false;
		if (!taskLists.isEmpty()) {
			hasDownloaded = !getFinishedList().get(0).isNoError();
		}
		return hasDownloaded;
	}

	public boolean isFinishedTask(int id) {
		if (!hasFinished())
			return false;
		return getFinishedList().hasTaskId(id);
	}

	/**
	 * Alias for isFinishedTask.
	 */
	public boolean hasDownData(int id) { return isFinishedTask(id); }

	public boolean isStopped() {
		return stopped;
	}

	public void stop() {
		this.stopped = true;
	}

	/**
	 * initLists guarantees two entries, which callers such as addDownTask rely on when they use
	 * the result without a null check.
	 */
	public DownloadTaskList getDowningList() {
		return taskLists.isEmpty() ? null : taskLists.get(DOWNING_INDEX);
	}

	public DownloadTaskList getFinishedList() {
		return taskLists.isEmpty() ? null : taskLists.get(FINISHED_INDEX);
	}

	public void clearListener() {
		setListener(null);
	}

	public boolean hasListener() {
		return listener != null;
	}

	/**
	 * Removes the placeholder before appending. downListSize is read after that removal and before
	 * add, so it equals the new task's position. The config's quality becomes the task id through
	 * the error code; the loader's book id and book title go to the priority and local path.
	 */
	public void addDownTask(final DownloadConfig downloadConfig,
			ImagePageLoader imagePageLoader) {

		// Only position 0 is checked for the placeholder; it is dropped so it never sits beside
		// real tasks.
		DownloadTaskList downList = getDowningList();
		if (downList.get(0).isNoError()) {
			Log.d("down", "remove normal " + 0);
			downList.removeAt(0);
		}
		Log.d("down", "addDownTask,id:" + downloadConfig.getQuality());

		int downListSize = downList.size();
		DownloadTask downTask = new DownloadTask();

		downTask.setErrorCode(downloadConfig.getQuality());
		downTask.setPriority(imagePageLoader.getBookId());
		downTask.setLocalPath(imagePageLoader.getTitle());
		downTask.setFileName(downloadConfig.getSavePath());
		downTask.setPages(imagePageLoader.getPageCount());
		// 默认设置最大
		downTask.setTotalSize(downloadConfig.getCacheLimitLarge());
		if (imagePageLoader.getSortOrder() == 1) {
			downTask.setTotalSize(downloadConfig.getCacheLimitMedium());
		} else if (imagePageLoader.getSortOrder() == 2) {
			downTask.setTotalSize(downloadConfig.getCacheLimitSmall());
		}
		
		downTask.setUrl(imagePageLoader.getUrl());
		downTask.setTotalSize(imagePageLoader.getFileSize());
		// Starts the new task's downloaded size from what the loader already reports.
		downTask.addDownloadedSize(imagePageLoader.getDownloadedSize());
		
		downTask.setFileName(imagePageLoader.getFileName());
		downTask.setSavePath(imagePageLoader.getSavePath());
		downTask.setSortOrder(imagePageLoader.getSortOrder());
		
		downTask.setVersion(downloadConfig.getBufferSize());
		downList.add(downTask);

		// The listener gets the new task's position: with two real tasks queued, downListSize is 2
		// and the task lands at index 2; right after the placeholder was removed it is 0.
		if (listener != null) {
			listener.onTaskAdded(DOWNING_INDEX, downListSize, downloadConfig,
					imagePageLoader, downTask);
		}
	}

	/**
	 * Does nothing when only the placeholder is present. Otherwise it finds the task by id and
	 * reports a fresh count through notifyTaskChanged; the task's own state is not changed here.
	 */
	public void pauseRestartTask(int id) {
		DownloadTaskList downList = getDowningList();
		if (!downList.get(0).isNoError()) {
			int index = downList.indexOfTaskId(id);
			if (index < 0) {
				Log.e("DownCartoonData", "pauseRestartTask not find id:" + id);
				return;
			}
			DownloadTask downtask = downList.get(index);
			notifyTaskChanged(downtask);
		}
	}

	/**
	 * Counts downing tasks that are downloading or waiting and passes that count with the given
	 * task to onTaskCountChanged. For example, one downloading, one waiting and one paused give 2.
	 * The task argument is not checked against the list.
	 */
	public void notifyTaskChanged(DownloadTask task) {
		DownloadTaskList downList = getDowningList();
		int size = downList.size();
		int taskcount = 0;
		for (int i = 0; i < size; i++) {
			DownloadTask item = downList.get(i);
			if (item.isDownloading() || item.isWaiting()) {
				taskcount++;
			}
		}
		if (listener != null) {
			listener.onTaskCountChanged(task, taskcount);
		}
	}

	/**
	 * Returns false when only the placeholder is present or the id is not found. Otherwise it
	 * refreshes the row and the notification and returns true.
	 */
	public boolean refreshDowningInfo(int id,
			ImagePageLoader imagePageLoader, Context context) {
		DownloadTaskList downList = getDowningList();
		if (!downList.get(0).isNoError()) {
			int index = downList.indexOfTaskId(id);
			if (index < 0) {
				Log.e("DownCartoonData", "refreshDowningInfo not find id:" + id);
				return false;
			}
			DownloadTask downtask = downList.get(index);

			// 刷新列表项
			if (listener != null) {
				listener.onTaskRefreshed(DOWNING_INDEX, index, downList,
						downtask, imagePageLoader);
			}
			// 通知界面，下载数量
			int size = downList.size();
			// Starts from the list size and subtracts each paused task; lastTask ends as the last
			// non-paused one. Example: three tasks with two paused leave a count of 1 and the
			// notification names the running task. With all paused the count is 0 and the
			// notification is cancelled. Counts of 2 or more leave it alone.
			int taskcount = size;
			DownloadTask lastTask = null;
			for (int i = 0; i < size; i++) {
				DownloadTask item = downList.get(i);
				if (item.isPaused()) {
					taskcount--;
				} else {
					lastTask = item;
				}
			}
			if (taskcount <= 0) {
				NotificationHelper.cancelNotification(downtask.getPriority());
			} else if (taskcount == 1) {
				String notice = context.getResources().getString(
						R.string.down_loading)
						+ " " + lastTask.getFileName();
				NotificationHelper.updateProgress(downtask.getPriority(),
						notice, 0, 0, 3);
			}

			return true;
		}
		return false;
	}

	/**
	 * Ignored after stop() and for unknown ids. value is added to the task's downloaded size, so
	 * it is a delta rather than a running total: two calls with 500 take a task from 0 to 1000.
	 */
	public void updateProgress(int id, long value, Context context) {
		if (!stopped) {
			DownloadTaskList downList = getDowningList();
			int index = downList.indexOfTaskId(id);
			if (index == -1)
				return;

			DownloadTask task = downList.get(index);
			task.resume();
			long prevSize = task.getDownloadedSize();
			int priority = task.getPriority();
			task.addDownloadedSize(value);
			Log.d("down", "updateProgress,nId:" + id + ",value:" + value
					+ ",prevsize:" + prevSize + "cursize:"
					+ task.getDownloadedSize() + "total:" + task.getTotalSize());
			// 增加一次更新一次
			if (listener != null) {
				listener.onTaskProgress(DOWNING_INDEX, index, value, task);
			}
			// Aggregates are recomputed by walking both lists on each call. As elsewhere in this
			// class, NotificationHelper is addressed with the task's priority, which addDownTask
			// set from the loader's book id.
			long completed = getCompletedCount();
			long downloaded = getDownloadedBytes();
			long total = getTotalBytes();

			if (progressListener != null) {
				progressListener.onTotalChanged(priority, completed,
						downloaded, total);
			}
			NotificationHelper.updateProgress(priority, null, total, downloaded,
					1);
		}
	}

	/**
	 * Removes from the finished list with deleteFiles true.
	 */
	public DownloadTask removeTask(int index) {
		return removeTaskWithFiles(index, true);
	}

	/**
	 * index is a position in the finished list; an index at or past its size, or the placeholder,
	 * returns null with nothing changed. An emptied list gets its placeholder back before
	 * onTaskRemoved fires. deleteFiles is only handed to the listener; the path delete at the end
	 * runs for every removal.
	 */
	public DownloadTask removeTaskWithFiles(int index, boolean deleteFiles) {
		DownloadTaskList finishedList = getFinishedList();
		DownloadTask task = null;
		if (index < finishedList.size()) {
			DownloadTask task1 = finishedList.get(index);
			if(task1.isNoError()){
				Log.e("down", "默认项,不能改变");
				return task;
			}
			task = finishedList.removeAt(index);
			if (finishedList.isEmpty()) {
				finishedList.add(finishedPlaceholder);
				if (listener != null) {
					listener.onTaskUpdated(FINISHED_INDEX, finishedPlaceholder);
				}
			}
			if (listener != null) {
				listener.onTaskRemoved(FINISHED_INDEX, index, finishedList,
						task, deleteFiles);
			}
			// The path is the task's priority, then its id (error code), each followed by
			// File.separator: priority 42 and id 3 give "42/3/" where the separator is '/'.
			String path = task.getPriority() + File.separator
					+ task.getErrorCode() + File.separator;
			// 删除文件
			ApiUtils.deleteFile(path);
		}
		return task;
	}

	public DownloadTask cancelTask(int index, Context context) {
		return cancelTaskNotify(index, true, context);
	}

	/**
	 * Mirrors removeTaskWithFiles on the downing list; doNofify is passed to onTaskRemoved in its
	 * deleteFiles slot. If the list empties, the notification for the removed task's priority is
	 * cancelled and removed. Otherwise, unless stopped, the notification is rewritten to name the
	 * new first task and the byte totals.
	 */
	public DownloadTask cancelTaskNotify(int index, boolean doNofify,
			Context context) {
		DownloadTaskList downList = getDowningList();
		DownloadTask task = null;
		if (index < downList.size()) {
			DownloadTask task1 = downList.get(index);
			if(task1.isNoError()){
				Log.e("down", "默认项,不能改变");
				return task;
			}
			task = downList.removeAt(index);
			if (downList.isEmpty()) {
				downList.add(downingPlaceholder);
				if (listener != null) {
					listener.onTaskUpdated(DOWNING_INDEX, downingPlaceholder);
				}
				// 修改下载状态时,更新通知的状态值
				NotificationHelper.cancelNotification(task.getPriority());
				NotificationHelper.removeNotification(task.getPriority());
			} else if (!stopped) {
				// 非手动停止等到继续下载时,更新通状态态值
				long completed = getDownloadedBytes();
				long total = getTotalBytes();
				DownloadTask showTask = downList.get(0);
				String notice = context.getResources().getString(
						R.string.down_loading)
						+ " " + showTask.getLocalPath();
				if (downList.size() > 1) {
					notice += " "
							+ context.getResources().getString(R.string.etc);
				}
				NotificationHelper.updateProgress(task.getPriority(), notice,
						total, completed, 1);
			}
			if (listener != null) {
				listener.onTaskRemoved(DOWNING_INDEX, index, downList, task,
						doNofify);
			}
			// Same path shape as in removeTaskWithFiles.
			String path = task.getPriority() + File.separator
					+ task.getErrorCode() + File.separator;
			// 删除文件
			ApiUtils.deleteFile(path);
		}
		return task;
	}

	/**
	 * The argument is used as a task id. indexOfTaskId turns it into a position, and
	 * getDowningTask returns null for -1, so an unknown id yields null with no listener call.
	 * reset() runs before onTaskStarted, so the listener sees the reset task.
	 */
	public DownloadTask startTask(int index) {
		DownloadTaskList downList = getDowningList();
		int id = downList.indexOfTaskId(index);
		DownloadTask task = getDowningTask(id);
		if (task != null) {
			task.reset();

			if (listener != null) {
				listener.onTaskStarted(DOWNING_INDEX, id, downList, task);
			}
		}
		return task;
	}

	/**
	 * Moves a task from downing to finished. It removes the task by id and restores the downing
	 * placeholder if that emptied the list. It then drops the finished placeholder, marks the task
	 * complete, sets its downloaded size to its total and appends it.
	 */
	public DownloadTask finishTask(int id, Context context) {
		DownloadTaskList downList = getDowningList();
		int index = downList.indexOfTaskId(id);
		if (index == -1)
			return null;
		DownloadTask task = downList.removeAt(index);
		if (task == null) {
			Log.e("down", "完成下载失败,index:" + index);
			return null;
		}

		if (downList.isEmpty()) {
			downList.add(downingPlaceholder);
			if (listener != null) {
				listener.onTaskUpdated(DOWNING_INDEX, downingPlaceholder);
			}
		}
		DownloadTaskList finishedList = getFinishedList();
		if (finishedList.get(0).isNoError()) {
			finishedList.removeAt(0);
		}
		task.markComplete();

		// 完成后设置,进度为最大值
		task.setDownloadedSize(task.getTotalSize());
		finishedList.add(task);

		DownloadTaskList aftedownList = getDowningList();
		// aftedownList is the same list as downList. A placeholder at its head means this was the
		// last download, so a completion notification is posted with total given for both progress
		// values.
		if (aftedownList.get(0).isNoError()) {
			// 添加通知
			String message = context.getResources().getString(
					R.string.down_load_end);
			message = task.getLocalPath() + " " + message;
			long total = getTotalBytes();
			NotificationHelper.updateProgress(task.getPriority(), message,
					total, total, 2);
		} else if (!stopped) {
			// 还未完成,更新通状态态值
			long completed = getDownloadedBytes();
			long total = getTotalBytes();

			DownloadTask showTask = aftedownList.get(0);
			String notice = context.getResources().getString(
					R.string.down_loading)
					+ " " + showTask.getLocalPath() + showTask.getFileName();
			if (aftedownList.size() > 1) {
				notice += " " + context.getResources().getString(R.string.etc);
			}

			NotificationHelper.updateProgress(task.getPriority(), notice,
					total, completed, 1);
		}
		// Receives FINISHED_INDEX together with the downing list and the position the task held in
		// that list before removal.
		if (listener != null) {
			listener.onTaskListChanged(FINISHED_INDEX, index, aftedownList,
					task);
		}
		return task;
	}

	/**
	 * Replaces both the field and the taskLists slot so the two stay the same list; null is
	 * ignored. downingPlaceholder is still the object put back when the new list empties.
	 */
	public void setDowningList(DownloadTaskList list) {
		if (list != null) {
			downingList = list;
			taskLists.set(DOWNING_INDEX, downingList);
		}
	}

	/**
	 * Same as setDowningList, for the finished slot.
	 */
	public void setFinishedList(DownloadTaskList list) {
		if (list != null) {
			finishedList = list;
			taskLists.set(FINISHED_INDEX, finishedList);
		}
	}

	/**
	 * Takes a position, not an id; -1 and positions at or past the list size give null.
	 */
	public DownloadTask getDowningTask(int index) {
		DownloadTaskList downList = getDowningList();
		if (index < downList.size() && index != -1) {
			return downList.get(index);
		}

		return null;
	}

	/**
	 * Position lookup in the finished list; positions at or past its size give null.
	 */
	public DownloadTask getFinishedTask(int index) {
		DownloadTaskList fDownTaskList = getFinishedList();
		if (index < fDownTaskList.size()) {
			return fDownTaskList.get(index);
		}

		return null;
	}

	/**
	 * Callbacks invoked directly from this class's mutators; listIndex is DOWNING_INDEX or
	 * FINISHED_INDEX.
	 */
	public interface DownloadListener {
		public void onTaskAdded(int listIndex, int taskIndex,
				DownloadConfig config, ImagePageLoader pageLoader,
				DownloadTask downTask);

		/**
		 * 刷新下载中的列表项
		 */
		public void onTaskRefreshed(int listIndex, int taskIndex,
				DownloadTaskList data, DownloadTask downTask,
				ImagePageLoader pageLoader);

		/**
		 * 修改下载进度
		 */
		public void onTaskProgress(int listIndex, int taskIndex, long data,
				DownloadTask downTask);

		/**
		 * 开始重新下载
		 */
		public void onTaskStarted(int listIndex, int taskIndex,
				DownloadTaskList data, DownloadTask downTask);

		/**
		 * 取消一个任务
		 */
		public void onTaskRemoved(int listIndex, int taskIndex,
				DownloadTaskList data, DownloadTask downTask,
				boolean deleteFiles);

		/**
		 * 完成一个任务
		 */
		public void onTaskListChanged(int listIndex, int taskIndex,
				DownloadTaskList data, DownloadTask downTask);

		/**
		 * Called by notifyTaskChanged with the number of downing tasks that are downloading or
		 * waiting.
		 */
		public void onTaskCountChanged(DownloadTask task, int taskCount);
		
		/**
		 * Called when a placeholder is put back into an emptied list; index is that list's
		 * position in taskLists.
		 */
		public void onTaskUpdated(int index, DownloadTask task);
	}

	/**
	 * Receives from updateProgress the completed-task count and the downloaded and total sums over
	 * both lists.
	 */
	public interface ProgressListener {
		public void onTotalChanged(int id, long completed, long downloaded,
				long total);
	}
}
