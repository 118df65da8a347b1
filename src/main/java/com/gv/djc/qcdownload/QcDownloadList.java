package com.gv.djc.qcdownload;

import com.gv.djc.model.NamedList;

/**
 * The chapter download tasks of one book, in the order they were added.
 */
public class QcDownloadList extends NamedList<DownloadTask> {

	public void addTask(DownloadTask task) {
		add(task);
	}

	public int getCount() {
		return size();
	}

	public DownloadTask getTask(int index) {
		return get(index);
	}

	public DownloadTask removeTask(int index) {
		return removeAt(index);
	}

	/**
	 * Returns the index of the task with these volume and chapter ids, or -1.
	 */
	public int indexOf(int sid, int cid) {
		for (int i = 0; i < items.size(); i++) {
			DownloadTask task = items.get(i);
			if (task.getSid() == sid && task.getCid() == cid) {
				return i;
			}
		}
		return -1;
	}
}
