/*
 * Settings for one download: worker threads, retries, quality, save and temp paths, three cache
 * limits, buffer size, timeout and a run state among STATE_IDLE, STATE_RUNNING and STATE_DONE.
 * Book2 keeps a list of these and picks one by quality, and copy produces a separate duplicate.
 */
package com.gv.djc.model;

public class DownloadConfig implements Cloneable {

	public static final int STATE_IDLE = 0;
	public static final int STATE_RUNNING = 1;
	public static final int STATE_DONE = 2;

	public static final int MAX_RETRY = 6;

	private int threadCount;
	private int retryLimit;
	private int quality;
	private String savePath;
	private String tempPath;
	private long cacheLimitLarge;
	private long cacheLimitMedium;
	private long cacheLimitSmall;
	private int bufferSize;
	private int timeout;

	private int state = STATE_IDLE;

	public int getThreadCount() {
		return threadCount;
	}

	public void setThreadCount(int threadCount) {
		this.threadCount = threadCount;
	}

	public int getRetryLimit() {
		return retryLimit;
	}

	public void setRetryLimit(int retryLimit) {
		this.retryLimit = retryLimit;
	}

	public int getQuality() {
		return quality;
	}

	public void setQuality(int quality) {
		this.quality = quality;
	}

	public String getSavePath() {
		return savePath;
	}

	/**
	 * Paths longer than 6 characters become their first 3 plus three dots, so a 9-character path
	 * shows 6 characters; a null savePath throws NullPointerException.
	 */
	public String getShortSavePath() {
		return savePath.length() > 6 ? savePath.substring(0, 3) + "..." : savePath;
	}

	public void setSavePath(String path) {
		this.savePath = path;
	}

	public String getTempPath() {
		return tempPath;
	}

	public void setTempPath(String path) {
		this.tempPath = path;
	}

	public void setCacheLimitLarge(long value) {
		this.cacheLimitLarge = value;
	}

	/**
	 * A stored 0 means unset: the getter writes the default back into the field, here 5 * 1024 *
	 * 1024 = 5,242,880 bytes, so setting 0 restores the default. The medium and small getters do
	 * the same with 3 and 2 MiB.
	 */
	public long getCacheLimitLarge() {
		if (cacheLimitLarge == 0) {
			cacheLimitLarge = 5 * 1024 * 1024;
		}
		return cacheLimitLarge;
	}

	public void setCacheLimitMedium(long value) {
		this.cacheLimitMedium = value;
	}

	public long getCacheLimitMedium() {
		if (cacheLimitMedium == 0) {
			cacheLimitMedium = 3 * 1024 * 1024;
		}
		return cacheLimitMedium;
	}

	public void setCacheLimitSmall(long value) {
		this.cacheLimitSmall = value;
	}

	public long getCacheLimitSmall() {
		if (cacheLimitSmall == 0) {
			cacheLimitSmall = 2 * 1024 * 1024;
		}
		return cacheLimitSmall;
	}

	public int getBufferSize() {
		return bufferSize;
	}

	public void setBufferSize(int bufferSize) {
		this.bufferSize = bufferSize;
	}

	public int getTimeout() {
		return timeout;
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	/**
	 * Copies the raw fields, so a cache limit still at 0 stays 0 in the copy until its getter
	 * runs. The paths go through new String, which throws NullPointerException if either path is
	 * null.
	 */
	public DownloadConfig copy() {
		DownloadConfig item = new DownloadConfig();
		item.quality = this.quality;
		item.threadCount = this.threadCount;
		item.retryLimit = this.retryLimit;
		item.cacheLimitLarge = this.cacheLimitLarge;
		item.cacheLimitMedium = this.cacheLimitMedium;
		item.cacheLimitSmall = this.cacheLimitSmall;
		item.bufferSize = this.bufferSize;
		item.timeout = this.timeout;
		item.state = this.state;
		item.savePath = new String(savePath);
		item.tempPath = new String(tempPath);
		return item;
	}

	public boolean isRunning() {
		return state == STATE_RUNNING;
	}

	public boolean isDone() {
		return state == STATE_DONE;
	}

	public boolean isIdle() {
		return state == STATE_IDLE;
	}

	public void setState(int state) {
		this.state = state;
	}
}
