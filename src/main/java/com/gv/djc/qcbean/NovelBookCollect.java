package com.gv.djc.qcbean;

import java.io.Serializable;

/**
 * Plain data holder; field names are the JSON keys.
 */
public class NovelBookCollect implements Serializable {
	private static final long serialVersionUID = 1L;

	private int bid;
	private int coid;
	private int bookid;
	private long adddate;
	private long hit_time;
	private long updatetime;
	private String title;
	private String thumb;

	public int getBid() {
		return bid;
	}

	public void setBid(int bid) {
		this.bid = bid;
	}

	public int getCoid() {
		return coid;
	}

	public void setCoid(int coid) {
		this.coid = coid;
	}

	public int getBookid() {
		return bookid;
	}

	public void setBookid(int bookid) {
		this.bookid = bookid;
	}

	public long getAdddate() {
		return adddate;
	}

	public void setAdddate(long adddate) {
		this.adddate = adddate;
	}

	public long getHit_time() {
		return hit_time;
	}

	public void setHit_time(long hit_time) {
		this.hit_time = hit_time;
	}

	public long getUpdatetime() {
		return updatetime;
	}

	public void setUpdatetime(long updatetime) {
		this.updatetime = updatetime;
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

	/** key "push" */
	private boolean push;
	private boolean newUpdate;

	public boolean isBpush() {
		return push;
	}

	public void setBpush(boolean push) {
		this.push = push;
	}

	public boolean isNewUpdate() {
		return newUpdate;
	}

	public void setNewUpdate(boolean newUpdate) {
		this.newUpdate = newUpdate;
	}

}
