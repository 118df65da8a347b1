package com.gv.djc.qcbean;

import java.io.Serializable;

/**
 * Plain data holder; field names are the JSON keys.
 */
public class BookHistoryBean implements Serializable {
	private static final long serialVersionUID = 1L;

	private int bid;
	private int userid;
	private int cid;
	private int mindex;
	private int index;
	private String bookname;
	private String thumb;
	private String cname;
	private String value;
	private long time;

	public int getBid() {
		return bid;
	}

	public void setBid(int bid) {
		this.bid = bid;
	}

	public int getUserid() {
		return userid;
	}

	public void setUserid(int userid) {
		this.userid = userid;
	}

	public int getCid() {
		return cid;
	}

	public void setCid(int cid) {
		this.cid = cid;
	}

	public int getMindex() {
		return mindex;
	}

	public void setMindex(int mindex) {
		this.mindex = mindex;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public String getBookname() {
		return bookname;
	}

	public void setBookname(String bookname) {
		this.bookname = bookname;
	}

	public String getThumb() {
		return thumb;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}

	public String getCname() {
		return cname;
	}

	public void setCname(String cname) {
		this.cname = cname;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

}
