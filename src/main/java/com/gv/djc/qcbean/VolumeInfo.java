/*
 * Holds one volume of a book: its ids, display name, the chapters grouped under it and a selection
 * flag used by the download screen. Chapters are appended through setChapter to a list created
 * with the object, and getSize adds their sizes to the volume's own size.
 */
package com.gv.djc.qcbean;

import java.io.Serializable;
import java.util.ArrayList;

public class VolumeInfo implements Serializable{
	public int getSid() {
		return sid;
	}

	public void setSid(int sid) {
		this.sid = sid;
	}

	public int getBookid() {
		return bookid;
	}

	public void setBookid(int bookid) {
		this.bookid = bookid;
	}

	public int getSpage() {
		return spage;
	}

	public void setSpage(int spage) {
		this.spage = spage;
	}

	public String getSname() {
		return sname;
	}

	public void setSname(String sname) {
		this.sname = sname;
	}

	private int sid;
	private int bookid;
	private int spage;
	private String sname;
	private ArrayList<ChapterInfo> chapterlist = new ArrayList<ChapterInfo>();
	private long mSize;
	private String bookname;
	private String bookThumb;
	private boolean isSelect = false;

	public void setSize(long mSize) {
		this.mSize = mSize;
	}

	public String getBookname() {
		return bookname;
	}

	public void setBookname(String bookname) {
		this.bookname = bookname;
	}

	public String getBookThumb() {
		return bookThumb;
	}

	public void setBookThumb(String bookThumb) {
		this.bookThumb = bookThumb;
	}

	/**
	 * Adds each chapter's size to mSize. For example, mSize 100 with chapters of 30 and 20 gives
	 * 150. Returns 0 rather than mSize if the list is null.
	 */
	public long getSize() {
		long size = mSize;
		if (chapterlist != null ) {
			for(int i =  0;i < chapterlist.size() ;i++){
				size += chapterlist.get(i).getSize();
			}
		} else {
			return 0;
		}
		return size;
	}

	public boolean isSelect() {
		return isSelect;
	}

	public void setIsSelect(boolean isSelect) {
		this.isSelect = isSelect;
	}
	public void setChapter(ChapterInfo chapterInfo) {
		chapterlist.add(chapterInfo);
	}
	public ArrayList<ChapterInfo> getChapterlist() {
		return chapterlist;
	}
}
