package com.gv.djc.qcbean;

import java.util.ArrayList;

/**
 * One laid-out page of a novel chapter: its lines (content), the chapter title lines on the
 * first page, and the numbers of the paragraphs it shows (paragraphlist).
 */
public class PageBean {

	private int bid;
	private int cid;
	private int sid;
	private int type;
	private int pagecount;
	private int chapterNumber;
	private int index;
	private int startLineParagraphNum;
	private String chapterName;
	private ArrayList<String> title;
	private String imageurl;
	private boolean flag;
	private boolean firstPage;
	private ArrayList<String> content;
	private ArrayList<Integer> paragraphlist;

	public int getBid() {
		return bid;
	}

	public void setBid(int bid) {
		this.bid = bid;
	}

	public int getCid() {
		return cid;
	}

	public void setCid(int cid) {
		this.cid = cid;
	}

	public int getSid() {
		return sid;
	}

	public void setSid(int sid) {
		this.sid = sid;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getPagecount() {
		return pagecount;
	}

	public void setPagecount(int pagecount) {
		this.pagecount = pagecount;
	}

	public int getChapterNumber() {
		return chapterNumber;
	}

	public void setChapterNumber(int chapterNumber) {
		this.chapterNumber = chapterNumber;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public int getStartLineParagraphNum() {
		return startLineParagraphNum;
	}

	public void setStartLineParagraphNum(int startLineParagraphNum) {
		this.startLineParagraphNum = startLineParagraphNum;
	}

	public String getChapterName() {
		return chapterName;
	}

	public void setChapterName(String chapterName) {
		this.chapterName = chapterName;
	}

	public ArrayList<String> getTitle() {
		return title;
	}

	public void setTitle(ArrayList<String> title) {
		this.title = title;
	}

	public String getImageurl() {
		return imageurl;
	}

	public void setImageurl(String imageurl) {
		this.imageurl = imageurl;
	}

	public boolean isFlag() {
		return flag;
	}

	public void setFlag(boolean flag) {
		this.flag = flag;
	}

	public boolean isFirstPage() {
		return firstPage;
	}

	public void setFirstPage(boolean firstPage) {
		this.firstPage = firstPage;
	}

	public ArrayList<String> getContent() {
		return content;
	}

	public void setContent(ArrayList<String> content) {
		this.content = content;
	}

	public ArrayList<Integer> getParagraphlist() {
		return paragraphlist;
	}

	public void setParagraphlist(ArrayList<Integer> paragraphlist) {
		this.paragraphlist = paragraphlist;
	}

}
