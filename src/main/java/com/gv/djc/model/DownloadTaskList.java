package com.gv.djc.model;

/**
 * A task's id is its error code. The first match wins, so duplicate ids resolve to the earliest
 * entry.
 */
public class DownloadTaskList extends NamedList<DownloadTask> {
	
	/**
	 * 遍历items，寻找匹配的任务id
	 * 
	 * @param taskId
	 *            要查找的任务id
	 * @return 查找到的任务在items中的序号。 未找到返回-1
	 */
	public int indexOfTaskId(int taskId) {
		int size = items.size();
		for (int i = 0; i < size; i++) {
			if (items.get(i).getErrorCode() == taskId) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * 查找items中是否已经有该任务
	 * 
	 * @param taskId
	 *            要查找的任务id
	 * @return 是否已经存在
	 */
	public boolean hasTaskId(int taskId) {
		return indexOfTaskId(taskId) >= 0;
	}

	public DownloadTask getTaskById(int taskId) {
		int index = indexOfTaskId(taskId);
		return index < 0 ? null : items.get(index);
	}
	
	/**
	 * Number of chapter tasks in the list that have finished downloading.
	 */
	public int getDownloadedChapter() {
		int count = 0;
		for (int i = 0, size = items.size(); i < size; i++) {
			if (items.get(i).isComplete()) {
				count++;
			}
		}
		return count;
	}

	/**
	 * Sums page counts, not byte sizes, into an int.
	 */
	public int getTotalSize() {
		int totalPage = 0;
		for (int i = 0, size = items.size(); i < size; i++) {
			totalPage += items.get(i).getPages();
		}
		return totalPage;
	}
}
