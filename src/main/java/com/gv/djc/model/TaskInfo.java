package com.gv.djc.model;

import com.gv.djc.dispatch.ActionThrottle;

/**
 * Mutable holder with no validation. The setters for bookName, authorName, coverUrl and summary
 * copy through new String, so they throw NullPointerException on null. The other string setters
 * store whatever they get, null included.
 */
public class TaskInfo {

	private int chapterNo;
	private int lastReadPos;
	private int offset;
	private String bookName;
	private String authorName;
	private int startPos;
	private int endPos;
	/**
	 * totalSize is long. fileSize and dlBytes are int and cannot go past 2,147,483,647.
	 */
	private long totalSize;
	private String coverUrl;
	private String remark;
	private int status;
	private int rating;
	private long lastUpdate;
	private int subCount;
	private int errorCode;
	private int flagQ;
	private ActionThrottle dlLevel;
	private int dlSpeed;
	private int dlBytes;
	private int retries;
	private int sortType;
	private int downloadState;
	private int pageCount;
	private String summary;
	private String coverPath;
	private long createTime;
	private int progress;
	private int chapterCount;
	private int fileSize;
	private int errorState;
	private int retryCount;
	private String filePath;
	private String tag;
	
	public int getSortType() {
		return sortType;
	}
	public void setSortType(int sortType) {
		this.sortType = sortType;
	}
	public int getPageCount() {
		return pageCount;
	}
	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;
	}
	public int getChapterNo() {
		return chapterNo;
	}
	public void setChapterNo(int chapterNo) {
		this.chapterNo = chapterNo;
	}
	public int getLastReadPos() {
		return lastReadPos;
	}
	public void setLastReadPos(int lastReadPos) {
		this.lastReadPos = lastReadPos;
	}
	public int getOffset() {
		return offset;
	}
	public void setOffset(int offset) {
		this.offset = offset;
	}
	public void setBookName(String bookName) {
		this.bookName = new String(bookName);
	}
	public String getBookName() {
		return bookName;
	}
	public void setAuthorName(String authorName) {
		this.authorName = new String(authorName);
	}
	public String getAuthorName() {
		return authorName;
	}
	public void setStartPos(int startPos) {
		this.startPos = startPos;
	}
	public int getStartPos() {
		return startPos;
	}
	public void setEndPos(int endPos) {
		this.endPos = endPos;
	}
	public int getEndPos() {
		return endPos;
	}
	public void setTotalSize(long totalSize) {
		this.totalSize = totalSize;
	}
	public long getTotalSize() {
		return totalSize;
	}
	public void setCoverUrl(String coverUrl) {
		this.coverUrl = new String(coverUrl);
	}
	public String getCoverUrl() {
		return coverUrl;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public int getStatus() {
		return status;
	}
	public void setRating(int rating) {
		this.rating = rating;
	}
	public int getRating() {
		return rating;
	}
	public void setLastUpdate(long lastUpdate) {
		this.lastUpdate = lastUpdate;
	}
	public long getLastUpdate() {
		return lastUpdate;
	}
	public void setSubCount(int subCount) {
		this.subCount = subCount;
	}
	public int getSubCount() {
		return subCount;
	}
	public void setSummary(String summary) {
		this.summary = new String(summary);
	}
	public String getSummary() {
		return summary;
	}
	
	/**
	 * Created on the first call and kept. Every later call returns the same ActionThrottle, so
	 * changes made to it stay with this task.
	 */
	public ActionThrottle getExtraInfo() {
		if (dlLevel == null) {
			dlLevel = new ActionThrottle();
		}
		return dlLevel;
	}
	
	public int getFlagQ() {
		return flagQ;
	}
	public void setFlagQ(int flagQ) {
		this.flagQ = flagQ;
	}
	
	public int getDlLevel() {
		return errorCode;
	}
	public void setDlLevel(int dlLevel) {
		errorCode = dlLevel;
	}
	public String getTag() {
		return tag;
	}
	public void setTag(String tag) {
		this.tag = tag;
	}
	public int getProgress() {
		return progress;
	}
	public void setProgress(int progress) {
		this.progress = progress;
	}
	public int getChapterCount() {
		return chapterCount;
	}
	public void setChapterCount(int chapterCount) {
		this.chapterCount = chapterCount;
	}
	public int getFileSize() {
		return fileSize;
	}
	public void setFileSize(int fileSize) {
		this.fileSize = fileSize;
	}
	public int getErrorState() {
		return errorState;
	}
	public void setErrorState(int errorState) {
		this.errorState = errorState;
	}
	public int getRetryCount() {
		return retryCount;
	}
	public void setRetryCount(int retryCount) {
		this.retryCount = retryCount;
	}
	public String getFilePath() {
		return filePath;
	}
	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}
	public long getCreateTime() {
		return createTime;
	}
	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}
	public String getCoverPath() {
		return coverPath;
	}
	public void setCoverPath(String coverPath) {
		this.coverPath = coverPath;
	}
	public int getDownloadState() {
		return downloadState;
	}
	public void setDownloadState(int downloadState) {
		this.downloadState = downloadState;
	}
	public String getRemark() {
		return remark;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
	public int getDlSpeed() {
		return dlSpeed;
	}
	public void setDlSpeed(int dlSpeed) {
		this.dlSpeed = dlSpeed;
	}
	public int getDlBytes() {
		return dlBytes;
	}
	public void setDlBytes(int dlBytes) {
		this.dlBytes = dlBytes;
	}
	public int getRetries() {
		return retries;
	}
	public void setRetries(int retries) {
		this.retries = retries;
	}

	
}
