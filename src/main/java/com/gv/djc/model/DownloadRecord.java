/*
 * Plain record of one chapter download: chapter id, an int state, title, thumb, save path, sort
 * index and a long file size, each with a getter and setter. No value is validated or derived
 * here, so any meaning of state or sortIndex comes from the code that sets it.
 */
package com.gv.djc.model;

public class DownloadRecord {
	
	private int chapterId;
	private int state;
	private String title;
	private String thumb;
	private String savePath;
	private int sortIndex;
	private long fileSize;
	
	public int getChapterId() {
		return chapterId;
	}
	
	public void setChapterId(int chapterId) {
		this.chapterId = chapterId;
	}
	
	public int getState() {
		return state;
	}
	
	public void setState(int state) {
		this.state = state;
	}
	
	public String getTitle() {
		return title;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}
	
	public String getThumb() {
		return thumb;
	}
	
	public void setThumb(String thumb) {
		this.thumb = thumb;
	}
	
	public String getSavePath() {
		return savePath;
	}
	
	public void setSavePath(String savePath) {
		this.savePath = savePath;
	}

	public int getSortIndex() {
		return sortIndex;
	}

	public void setSortIndex(int sortIndex) {
		this.sortIndex = sortIndex;
	}
	
	public long getFileSize() {
		return fileSize;
	}
	
	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}
}
