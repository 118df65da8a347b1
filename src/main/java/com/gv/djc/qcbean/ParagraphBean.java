/*
 * Serializable record of one paragraph in paged reading. It holds book, chapter and sid ids, a
 * type and value pair, line counters for the current and following pages, and chapter-start
 * markers. setNewChapter sets the new-chapter flag and the title together, and it is the only way
 * to set the title. Every other field has its own setter; chapterNumber and newChapterLine start
 * at 0, and isNewChapter starts as false.
 */
package com.gv.djc.qcbean;

import java.io.Serializable;

public class ParagraphBean implements Serializable{

	private int bid;
	private int cid;
	private int sid;
	private int type;// 段落类型
	private int totalLines;// 页的总列数
	private int thisPageLine;// 页的当前列数
	private int nextPageLine;// 本页结束后的总列数
	private String chapterName;//章节名
	private String value;// 段落类型值
	/**
	 * Read through isFlag and written through setIsFlag; this class gives it no further meaning.
	 */
	private boolean isFlag;
	private int chapterNumber = 0;
	private int newChapterLine = 0;// 新章开始的行数
	private boolean isNewChapter = false; // 是否新章节
	private String title;
	

	public int getChapterNumber() {
		return chapterNumber;
	}

	public void setChapterNumber(int chapterNumber) {
		this.chapterNumber = chapterNumber;
	}
	
	public int getNewChapterLine() {
		return newChapterLine;
	}

	public void setNewChapterLine(int newChapterLine) {
		this.newChapterLine = newChapterLine;
	}
	
	public boolean isNewChapter() {
		return isNewChapter;
	}

	/**
	 * The title is overwritten even when the flag is false, so calling setNewChapter(false, null)
	 * also clears the title.
	 */
	public void setNewChapter(boolean isNewChapter,String title) {
		this.isNewChapter = isNewChapter;
		this.title = title;
	}
	
	public String getTitle() {
		return title;
	}

	public String getChapterName() {
		return chapterName;
	}

	public void setChapterName(String chapterName) {
		this.chapterName = chapterName;
	}

	public int getTotalLines() {
		return totalLines;
	}

	public void setTotalLines(int totalLines) {
		this.totalLines = totalLines;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public int getThisPageLine() {
		return thisPageLine;
	}

	public void setThisPageLine(int thisPageLine) {
		this.thisPageLine = thisPageLine;
	}

	public int getNextPageLine() {
		return nextPageLine;
	}

	public void setNextPageLine(int nextPageLine) {
		this.nextPageLine = nextPageLine;
	}

	public boolean isFlag() {
		return isFlag;
	}

	public void setIsFlag(boolean isFlag) {
		this.isFlag = isFlag;
	}

	
	public int getCid() {
		return cid;
	}

	public void setCid(int cid) {
		this.cid = cid;
	}

	public int getBid() {
		return bid;
	}

	public void setBid(int bid) {
		this.bid = bid;
	}

	public int getSid() {
		return sid;
	}

	public void setSid(int sid) {
		this.sid = sid;
	}

}
