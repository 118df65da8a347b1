/*
 * Plain data holder for one chapter of a book: ids, name, storage path, word count, read flag,
 * checksum strings, update time, vip value, cover URL, price, remark and downloaded byte count. No
 * method derives or validates anything; each getter returns what its setter last stored, null
 * included, and a new object starts with 0 and null.
 */
package com.gv.djc.model;

public class ChapterInfo2 {
	private int chapterId;
	private int bookId;
	private String chapterName;
	private String chapterPath;
	private int wordCount;
	private int readFlag;
	/**
	 * md5 and hash are two independent strings; nothing here computes or compares either of them.
	 */
	private String md5;
	/**
	 * updateTime and downloadedBytes are long, while the other numbers are int; no setter converts
	 * units on any of them.
	 */
	private long updateTime;
	private int vip;
	private String coverUrl;
	private int price;
	private String remark;
	private long downloadedBytes;
	private String hash;
	
	
	public int getChapterId() {
		return chapterId;
	}
	public void setChapterId(int chapterId) {
		this.chapterId = chapterId;
	}
	public int getBookId() {
		return bookId;
	}
	public void setBookId(int bookId) {
		this.bookId = bookId;
	}
	public String getChapterName() {
		return chapterName;
	}
	public void setChapterName(String chapterName) {
		this.chapterName = chapterName;
	}
	public String getChapterPath() {
		return chapterPath;
	}
	public void setChapterPath(String chapterPath) {
		this.chapterPath = chapterPath;
	}
	public int getWordCount() {
		return wordCount;
	}
	public void setWordCount(int wordCount) {
		this.wordCount = wordCount;
	}
	public int getReadFlag() {
		return readFlag;
	}
	public void setReadFlag(int readFlag) {
		this.readFlag = readFlag;
	}
	public String getMd5() {
		return md5;
	}
	public void setMd5(String md5) {
		this.md5 = md5;
	}
	public long getUpdateTime() {
		return updateTime;
	}
	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}
	public int getVip() {
		return vip;
	}
	public void setVip(int vip) {
		this.vip = vip;
	}
	public String getCoverUrl() {
		return coverUrl;
	}
	public void setCoverUrl(String coverUrl) {
		this.coverUrl = coverUrl;
	}
	public int getPrice() {
		return price;
	}
	public void setPrice(int price) {
		this.price = price;
	}
	public String getRemark() {
		return remark;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
	public long getDownloadedBytes() {
		return downloadedBytes;
	}
	public void setDownloadedBytes(long downloadedBytes) {
		this.downloadedBytes = downloadedBytes;
	}
	public String getHash() {
		return hash;
	}
	public void setHash(String hash) {
		this.hash = hash;
	}
}
