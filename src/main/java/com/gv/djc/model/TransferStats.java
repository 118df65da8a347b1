/*
 * Holds counters for one transfer: name, URL, start time, retry count, completed against total
 * size, and a current size against a limit. The fields change only through setters, and the two
 * checks below are worked out from them.
 */
package com.gv.djc.model;

public class TransferStats {
	protected String name;
	protected String url;
	protected long startTime;
	protected int retryCount;
    protected long completedSize = 0;
    protected long totalSize = 0;
    protected long sizeNow = 0;
    protected long sizeLimit = 0;
	public TransferStats() {
		retryCount = 0;
	}

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public long getSizeLimit() {
		return sizeLimit;
	}

	public void setSizeLimit(long sizeLimit) {
		this.sizeLimit = sizeLimit;
	}

	public int getRetryCount() {
		return retryCount;
	}

	public void setRetryCount(int retryCount) {
		this.retryCount = retryCount;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setSizeNow(long size) {
		this.sizeNow = size;
	}

	public long getSizeNow() {
		return sizeNow;
	}
	
	public long getCompletedSize() {
		return completedSize;
	}

	public void setCompletedSize(long completedSize) {
		this.completedSize = completedSize;
	}

	public long getTotalSize() {
		return totalSize;
	}

	public void setTotalSize(long totalSize) {
		this.totalSize = totalSize;
	}
	
	/**
	 * A zero total never counts as complete, while overshoot does: 1200 of 1000 returns true.
	 */
	public boolean isCompleted() {
		if(totalSize!=0 && completedSize >= totalSize) {
			return true;
		}
		return false;
	}
	
	/**
	 * A limit of 0 turns the check off; with a limit of 500, a current size of 500 already returns
	 * true.
	 */
	public boolean isLimitReached() {
		if(sizeLimit!=0 && sizeNow >= sizeLimit) {
			return true;
		}
		return false;
	}
}
