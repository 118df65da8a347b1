/*
 * Plain holder for a name, url, save path and total size, read and written through getters and
 * setters; nothing here checks or derives any value.
 */
package com.gv.djc.model;

public class DownloadExtra {
	
	private String name;
	private String url;
	private String savePath;
	/**
	 * A long, so sizes beyond the int range fit.
	 */
	private long totalSize;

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

	public String getSavePath() {
		return savePath;
	}

	public void setSavePath(String savePath) {
		this.savePath = savePath;
	}
	
	public long getTotalSize() {
		return totalSize;
	}
	
	public void setTotalSize(long totalSize) {
		this.totalSize = totalSize;
	}
}
