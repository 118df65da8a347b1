/*
 * Serializable record of one chapter, holding book and chapter ids, page count, name, size, update
 * and submit times, and the sid, sname, spage, urlzip, catvip and state values. All of these are
 * read and written through plain accessors that check nothing, so unset numbers stay 0 and unset
 * strings stay null. Being Serializable, instances can be put into Intent extras or Bundles.
 */
package com.gv.djc.qcbean;

import java.io.Serializable;

public class ChapterInfo implements Serializable {

    private int bookid;
	private int cid;// 章节id
	private int page;// 页数
	private String name;// 章节名称
	private int catvip;
	private long size;// 章节大小
	private long updatetime;// 更新时间
	private long submit_time;// 提交时间
	private int sid;
	private String sname;
	private int spage;
	private String urlzip;
	/**
	 * Unlike the other fields, state has its accessors after toString, but toString still includes
	 * it.
	 */
	private int state;
	public int getCid() {
		return cid;
	}
	public void setCid(int cid) {
		this.cid = cid;
	}
	public int getPage() {
		return page;
	}
	public void setPage(int page) {
		this.page = page;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getCatvip() {
		return catvip;
	}
	public void setCatvip(int catvip) {
		this.catvip = catvip;
	}
	public long getSize() {
		return size;
	}
	public void setSize(long size) {
		this.size = size;
	}
	public long getUpdatetime() {
		return updatetime;
	}
	public void setUpdatetime(long updatetime) {
		this.updatetime = updatetime;
	}
	public long getSubmit_time() {
		return submit_time;
	}
	public void setSubmit_time(long submit_time) {
		this.submit_time = submit_time;
	}
	public int getBookid() {
		return bookid;
	}
	public void setBookid(int bookid) {
		this.bookid = bookid;
	}

	public int getSid() {
		return sid;
	}

	public void setSid(int sid) {
		this.sid = sid;
	}

	public String getSname() {
		return sname;
	}

	public void setSname(String sname) {
		this.sname = sname;
	}

	public int getSpage() {
		return spage;
	}

	public void setSpage(int spage) {
		this.spage = spage;
	}

	public String getUrlzip() {
		return urlzip;
	}

	public void setUrlzip(String urlzip) {
		this.urlzip = urlzip;
	}

	@Override
	public String toString() {
		// Prints all thirteen fields, with string values quoted, so two chapters can be compared
		// by eye in a log.
		return "ChapterInfo{" +
				"bookid=" + bookid +
				", cid=" + cid +
				", page=" + page +
				", name='" + name + '\'' +
				", catvip=" + catvip +
				", size=" + size +
				", updatetime=" + updatetime +
				", submit_time=" + submit_time +
				", sid=" + sid +
				", sname='" + sname + '\'' +
				", spage=" + spage +
				", urlzip='" + urlzip + '\'' +
				", state=" + state +
				'}';
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}
}
