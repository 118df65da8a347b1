package com.gv.djc.qcdownload;

/**
 * The download queue of one book. Its list holds the chapters still to download (waiting,
 * running or paused); a chapter leaves the list when it completes or is cancelled.
 */
public class DownloadQueue {

	public interface QueueListener {
		/** percent is 0 to 100. */
		void onTaskProgress(DownloadTask task, int percent);

		/** outIndex is the task's place in the list, inId its chapter id. */
		void onTaskWaiting(int outIndex, int inId, QcDownloadList list, DownloadTask task);

		void onTaskComplete(int outIndex, int inId, QcDownloadList list, DownloadTask task);

		void onTaskError(int outIndex, int inId, QcDownloadList list, DownloadTask task,
				boolean isNetError);
	}

	private final int bookId;
	private final QcDownloadList downloadList = new QcDownloadList();
	private QueueListener queueListener;

	public DownloadQueue(int bookId) {
		this.bookId = bookId;
		downloadList.setName(String.valueOf(bookId));
	}

	public int getBookId() {
		return bookId;
	}

	public QcDownloadList getDownloadList() {
		return downloadList;
	}

	public QueueListener getQueueListener() {
		return queueListener;
	}

	public void setQueueListener(QueueListener queueListener) {
		this.queueListener = queueListener;
	}
}
