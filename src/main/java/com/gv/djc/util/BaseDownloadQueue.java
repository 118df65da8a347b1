package com.gv.djc.util;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 下载队列：at most MAX_RUNNING tasks run at once (a slot holds null when free); the others wait
 * in pendingTasks, in order. A task's end (finished, stopped or failed) frees its slot and starts
 * the next waiting one.
 *
 * @param <T> task
 * @param <P> start parameter
 * @param <R> result of a task
 */
public abstract class BaseDownloadQueue<T, P, R> {

	protected static final int MAX_RUNNING = 1;

	protected final int type;
	protected final LinkedList<Pending> pendingTasks = new LinkedList<Pending>();
	protected final List<T> loaders = new ArrayList<T>();
	private final Map<String, R> downData = new HashMap<String, R>();

	protected class Pending {
		final Context context;
		final T task;
		final P[] params;

		Pending(Context context, T task, P[] params) {
			this.context = context;
			this.task = task;
			this.params = params;
		}
	}

	public BaseDownloadQueue(int type) {
		this.type = type;
		for (int i = 0; i < MAX_RUNNING; i++) {
			loaders.add(null);
		}
	}

	public int getType() {
		return type;
	}

	/** Marks the task started (waiting), then runs it when a slot is free, otherwise queues it. */
	public synchronized void runTask(Context context, T task, P... params) {
		int slot = loaders.indexOf(null);
		startChapter(task);
		if (slot < 0) {
			pendingTasks.add(new Pending(context, task, params));
			return;
		}
		loaders.set(slot, task);
		executeTask(context, task, params);
	}

	protected abstract void executeTask(Context context, T task, P... params);

	public abstract int getBookId(T task);

	public abstract int getChapterId(T task);

	public abstract boolean isChapterWaiting(T task);

	public abstract void startChapter(T task);

	protected abstract void onDownloadFinished(T task, R result, Context context);

	protected abstract void onDownloadCancelled(T task, R result, Context context);

	protected abstract void onDownloadUpdated(T task, R result, Context context);

	/** The running task of the chapter, or null. */
	protected synchronized T findRunning(int bookId, int chapterId) {
		for (T t : loaders) {
			if (t != null && getBookId(t) == bookId && getChapterId(t) == chapterId) {
				return t;
			}
		}
		return null;
	}

	/** True when the chapter of the book is running or waiting here. */
	public synchronized boolean isInQueue(int bookId, int chapterId) {
		if (findRunning(bookId, chapterId) != null) {
			return true;
		}
		for (Pending p : pendingTasks) {
			if (getBookId(p.task) == bookId && getChapterId(p.task) == chapterId) {
				return true;
			}
		}
		return false;
	}

	private synchronized void release(T task) {
		int slot = loaders.indexOf(task);
		if (slot >= 0) {
			loaders.set(slot, null);
		}
	}

	private synchronized void runNext() {
		Pending next = loaders.indexOf(null) >= 0 ? pendingTasks.poll() : null;
		if (next != null) {
			runTask(next.context, next.task, next.params);
		}
	}

	public void notifyDownloadCompleted(int bookId, int chapterId, R result, Context context) {
		T task = findRunning(bookId, chapterId);
		if (task != null) {
			release(task);
			onDownloadFinished(task, result, context);
		}
		runNext();
	}

	public void notifyDownloadStopped(int bookId, int chapterId, R result, Context context) {
		T task = findRunning(bookId, chapterId);
		if (task != null) {
			release(task);
			onDownloadUpdated(task, result, context);
		}
		runNext();
	}

	public void notifyDownloadFailed(int bookId, int chapterId, R result, Context context) {
		T task = findRunning(bookId, chapterId);
		if (task != null) {
			release(task);
			onDownloadCancelled(task, result, context);
		}
		runNext();
	}

	/**
	 * The chapter's page list has been loaded (its pages are fetched by the task's load listener).
	 * The list is kept by book and chapter; a chapter that came back without pages fails, so its
	 * slot goes to the next waiting task.
	 */
	public void putDownData(int bookId, int chapterId, R items, Context context) {
		synchronized (this) {
			downData.put(bookId + "_" + chapterId, items);
		}
		if (items == null || (items instanceof List && ((List<?>) items).isEmpty())) {
			notifyDownloadFailed(bookId, chapterId, null, context);
		}
	}

	/** The page list last loaded for the chapter, or null. */
	public synchronized R getDownItems(int bookId, int chapterId) {
		return downData.get(bookId + "_" + chapterId);
	}

	// ---- per-chapter queue management (DownloadDetailsActivity, DownloadFragment) ----

	/** The running task of the chapter, or null. */
	public T getLoader(int bookId, int chapterId) {
		return findRunning(bookId, chapterId);
	}

	public T getRunningTask(int bookId, int chapterId) {
		return findRunning(bookId, chapterId);
	}

	/** The waiting task of the chapter, or null; it stays queued until removeLoader. */
	public synchronized T takeLoader(int bookId, int chapterId) {
		for (Pending p : pendingTasks) {
			if (getBookId(p.task) == bookId && getChapterId(p.task) == chapterId) {
				return p.task;
			}
		}
		return null;
	}

	/** Drops the chapter's waiting entries. */
	public synchronized void removeLoader(int bookId, int chapterId) {
		for (java.util.Iterator<Pending> it = pendingTasks.iterator(); it.hasNext();) {
			Pending p = it.next();
			if (getBookId(p.task) == bookId && getChapterId(p.task) == chapterId) {
				it.remove();
			}
		}
	}

	/** Forgets the chapter: its waiting entries, its running slot and its page list. */
	public synchronized void deleteLoader(int bookId, int chapterId) {
		removeLoader(bookId, chapterId);
		T running = findRunning(bookId, chapterId);
		if (running != null) {
			release(running);
		}
		downData.remove(bookId + "_" + chapterId);
	}

	public void removeTask(int bookId, int chapterId) {
		deleteLoader(bookId, chapterId);
	}

	/** Cancels the chapter: a waiting entry is dropped, a running one ends as failed. */
	public void cancelTask(int bookId, int chapterId, P param, Context context) {
		removeLoader(bookId, chapterId);
		if (findRunning(bookId, chapterId) != null) {
			notifyDownloadFailed(bookId, chapterId, null, context);
		}
	}

	/** Drops the chapter's waiting entries and starts the next waiting task if a slot is free. */
	public void startLoad(int bookId, int chapterId, P param, Context context) {
		removeLoader(bookId, chapterId);
		boolean free;
		synchronized (this) {
			free = loaders.indexOf(null) >= 0;
		}
		if (free) {
			runNext();
		}
	}
}
