package com.gv.djc.qcdownload;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.gv.app.AppConstants;
import com.gv.app.AppContext;
import com.gv.djc.model.ApiConfig;
import com.gv.djc.util.FileUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Downloads novel chapters, one at a time, for every book's queue. A chapter is the zip at
 * ChapterInfo.urlzip (relative to ApiConfig.cdnUrl). It is unpacked into
 * DOWNLOAD_BOOK_PATH + bid/cid/ (CACHE_BOOK_PATH for a task marked local), which then holds the
 * chapter's 1.json and its images. Downloads for the shelf (not local) are recorded in the
 * qc_download_pause and qc_download_complete tables.
 */
public class DownloadManager {

	public interface TaskUpdateListener {
		/** Called on the UI thread once a chapter's files are on disk. */
		void onTaskUpdate(DownloadTask task);
	}

	private static DownloadManager instance;

	private final Map<Integer, DownloadQueue> queues = new HashMap<Integer, DownloadQueue>();
	private final ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "QcDownload");
			thread.setDaemon(true);
			return thread;
		}
	});
	private final Handler handler = new Handler(Looper.getMainLooper());
	private TaskUpdateListener taskUpdateListener;
	private boolean autoResume = false;
	private AppContext appContext;

	public static synchronized DownloadManager getInstance() {
		if (instance == null) {
			instance = new DownloadManager();
		}
		return instance;
	}

	/**
	 * Returns the book's queue, creating it on first use. A new queue starts with the chapters
	 * whose download was left unfinished, marked paused.
	 */
	public synchronized DownloadQueue getQueue(int bookId, Context context) {
		appContext = (AppContext) context.getApplicationContext();
		DownloadQueue queue = queues.get(bookId);
		if (queue == null) {
			queue = new DownloadQueue(bookId);
			QcDownloadList paused = appContext.getApiClient().getQcPauseDownloads(bookId);
			if (paused != null) {
				for (int i = 0; i < paused.getCount(); i++) {
					queue.getDownloadList().addTask(paused.getTask(i));
				}
			}
			queues.put(bookId, queue);
		}
		return queue;
	}

	/**
	 * With auto resume on, the paused chapters of every queue are started again (those whose zip
	 * address is known; the stored records do not keep it).
	 */
	public synchronized void setAutoResume(boolean autoResume) {
		this.autoResume = autoResume;
		if (autoResume && appContext != null) {
			for (DownloadQueue queue : queues.values()) {
				QcDownloadList list = queue.getDownloadList();
				for (int i = 0; i < list.getCount(); i++) {
					DownloadTask task = list.getTask(i);
					if (task.isPaused() && task.getUrlzip() != null) {
						task.reset();
						submit(queue, task);
					}
				}
			}
		}
	}

	public void setActive(boolean active) {
		setAutoResume(active);
	}

	public boolean isAutoResume() {
		return autoResume;
	}

	public void setTaskUpdateListener(TaskUpdateListener listener) {
		this.taskUpdateListener = listener;
	}

	/**
	 * Starts the download of the task's chapters. The task must be in its book's queue list
	 * already; cids names the chapter ids to fetch (the task's own cid).
	 */
	public synchronized void download(Context context, DownloadTask task, Integer[] cids) {
		DownloadQueue queue = getQueue(task.getBid(), context);
		QcDownloadList list = queue.getDownloadList();
		if (cids == null || cids.length == 0) {
			cids = new Integer[] { task.getCid() };
		}
		for (Integer cid : cids) {
			DownloadTask target = task;
			if (cid.intValue() != task.getCid()) {
				int index = list.indexOf(task.getSid(), cid.intValue());
				if (index < 0) {
					continue;
				}
				target = list.getTask(index);
			}
			if (!target.isLocal()) {
				appContext.getApiClient().saveQcDownloadPause(target);
			}
			target.reset();
			submit(queue, target);
		}
	}

	public void startTask(Context context, DownloadTask task, Integer[] cids) {
		download(context, task, cids);
	}

	/**
	 * Cancels the chapter: it leaves the queue list and its unfinished download record is
	 * removed. A download already running stops at its next block.
	 */
	public synchronized void cancelTask(int bid, int sid, int cid, Object extra, Context context) {
		DownloadQueue queue = getQueue(bid, context);
		QcDownloadList list = queue.getDownloadList();
		int index = list.indexOf(sid, cid);
		if (index >= 0) {
			list.getTask(index).cancel();
			list.removeTask(index);
		}
		appContext.getApiClient().deleteQcPauseDownload(bid, sid, cid);
	}

	private void submit(final DownloadQueue queue, final DownloadTask task) {
		final QcDownloadList list = queue.getDownloadList();
		final int index = list.getAll().indexOf(task);
		final DownloadQueue.QueueListener listener = queue.getQueueListener();
		if (listener != null) {
			listener.onTaskWaiting(index, task.getCid(), list, task);
		}
		executor.execute(new Runnable() {
			@Override
			public void run() {
				runTask(queue, task);
			}
		});
	}

	private void runTask(final DownloadQueue queue, final DownloadTask task) {
		if (task.isCancelled() || task.isComplete()) {
			return;
		}
		task.resume();
		String parent = task.isLocal() ? AppConstants.CACHE_BOOK_PATH
				: AppConstants.DOWNLOAD_BOOK_PATH;
		File dir = new File(parent + task.getBid() + "/" + task.getCid());
		boolean netError = false;
		boolean ok = false;
		try {
			File zip = new File(parent + task.getBid() + "/" + task.getCid() + ".zip");
			netError = true;
			fetch(queue, task, buildUrl(task.getUrlzip()), zip);
			netError = false;
			if (!task.isCancelled()) {
				unzip(zip, dir);
				ok = new File(dir, "1.json").exists();
			}
			zip.delete();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (task.isCancelled()) {
			FileUtils.deleteFile(dir);
			return;
		}
		if (ok) {
			task.markComplete();
			if (!task.isLocal()) {
				appContext.getApiClient().saveQcDownloadComplete(task);
			}
		} else {
			FileUtils.deleteFile(dir);
			task.pause();
		}
		final boolean success = ok;
		final boolean isNetError = netError;
		handler.post(new Runnable() {
			@Override
			public void run() {
				QcDownloadList list = queue.getDownloadList();
				int index = list.getAll().indexOf(task);
				DownloadQueue.QueueListener listener = queue.getQueueListener();
				if (success) {
					if (index >= 0) {
						list.removeTask(index);
					}
					if (listener != null) {
						listener.onTaskComplete(index, task.getCid(), list, task);
					}
					if (taskUpdateListener != null) {
						taskUpdateListener.onTaskUpdate(task);
					}
				} else if (listener != null) {
					listener.onTaskError(index, task.getCid(), list, task, isNetError);
				}
			}
		});
	}

	private static String buildUrl(String urlzip) {
		if (urlzip == null) {
			return null;
		}
		if (urlzip.startsWith("http://") || urlzip.startsWith("https://")) {
			return urlzip;
		}
		String base = ApiConfig.cdnUrl;
		if (base.endsWith("/") && urlzip.startsWith("/")) {
			urlzip = urlzip.substring(1);
		}
		return base + urlzip;
	}

	private void fetch(final DownloadQueue queue, final DownloadTask task, String url, File target)
			throws IOException {
		if (url == null) {
			throw new IOException("no zip url");
		}
		target.getParentFile().mkdirs();
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(30000);
		InputStream in = null;
		OutputStream out = null;
		try {
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode() + " for " + url);
			}
			long total = conn.getContentLength();
			if (total <= 0) {
				total = task.getSize();
			}
			task.setTotalSize(total);
			task.setDownloadedSize(0);
			in = new BufferedInputStream(conn.getInputStream());
			out = new FileOutputStream(target);
			byte[] buffer = new byte[8192];
			int read;
			int lastPercent = -1;
			while ((read = in.read(buffer)) != -1) {
				if (task.isCancelled()) {
					return;
				}
				out.write(buffer, 0, read);
				task.addDownloadedSize(read);
				final int percent = (int) Math.min(100, task.getProgressPercent());
				final DownloadQueue.QueueListener listener = queue.getQueueListener();
				if (percent != lastPercent && listener != null) {
					lastPercent = percent;
					handler.post(new Runnable() {
						@Override
						public void run() {
							listener.onTaskProgress(task, percent);
						}
					});
				}
			}
		} finally {
			if (out != null) {
				out.close();
			}
			if (in != null) {
				in.close();
			}
			conn.disconnect();
		}
	}

	/**
	 * Unpacks every file of the zip straight into dir (folders inside the zip are dropped).
	 */
	private static void unzip(File zip, File dir) throws IOException {
		dir.mkdirs();
		ZipInputStream zin = new ZipInputStream(new java.io.FileInputStream(zip));
		try {
			ZipEntry entry;
			byte[] buffer = new byte[8192];
			while ((entry = zin.getNextEntry()) != null) {
				if (entry.isDirectory()) {
					continue;
				}
				String name = new File(entry.getName()).getName();
				OutputStream out = new FileOutputStream(new File(dir, name));
				try {
					int read;
					while ((read = zin.read(buffer)) != -1) {
						out.write(buffer, 0, read);
					}
				} finally {
					out.close();
				}
			}
		} finally {
			zin.close();
		}
	}
}
