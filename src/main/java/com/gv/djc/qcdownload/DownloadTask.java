package com.gv.djc.qcdownload;

/**
 * One novel chapter to download: the book, volume and chapter it belongs to and the zip that holds
 * its files. The status (wait, downloading, paused, complete) comes from the comic download task.
 * The DB columns are bid, bname, bthumb, sid, sname, spage, cid, cname, cpage, updatetime,
 * submit_time and size; the reader and the download screen set the same fields under other names.
 */
public class DownloadTask extends com.gv.djc.model.DownloadTask {

	private int bid;
	private String bname;
	private String bthumb;
	private int sid;
	private String sname;
	private int spage;
	private int cid;
	private String cname;
	private int cpage;
	private long updatetime;
	private long submitTime;
	private long size;
	private String urlzip;
	/** true: the chapter goes to the reading cache, false: to the download folder. */
	private boolean local;
	private volatile boolean cancelled;

	public int getBid() {
		return bid;
	}

	public void setBid(int bid) {
		this.bid = bid;
	}

	public int getBookId() {
		return getBid();
	}

	public void setBookId(int bookId) {
		setBid(bookId);
	}

	public String getBname() {
		return bname;
	}

	public void setBname(String bname) {
		this.bname = bname;
	}

	public void setBookName(String bookName) {
		setBname(bookName);
	}

	public String getBthumb() {
		return bthumb;
	}

	public void setBthumb(String bthumb) {
		this.bthumb = bthumb;
	}

	public void setBookThumb(String thumb) {
		setBthumb(thumb);
	}

	public void setThumb(String thumb) {
		setBthumb(thumb);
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

	public int getCid() {
		return cid;
	}

	public void setCid(int cid) {
		this.cid = cid;
	}

	public String getCname() {
		return cname;
	}

	public void setCname(String cname) {
		this.cname = cname;
	}

	public void setChapterName(String name) {
		setCname(name);
	}

	public void setName(String name) {
		setCname(name);
	}

	public int getCpage() {
		return cpage;
	}

	public void setCpage(int cpage) {
		this.cpage = cpage;
	}

	public void setPage(int page) {
		setCpage(page);
	}

	public long getUpdatetime() {
		return updatetime;
	}

	public void setUpdatetime(long updatetime) {
		this.updatetime = updatetime;
	}

	public void setUpdateTime(long updateTime) {
		setUpdatetime(updateTime);
	}

	public long getSubmitTime() {
		return submitTime;
	}

	public void setSubmitTime(long submitTime) {
		this.submitTime = submitTime;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public String getUrlzip() {
		return urlzip;
	}

	public void setUrlzip(String urlzip) {
		this.urlzip = urlzip;
	}

	public void setUrlZip(String urlZip) {
		setUrlzip(urlZip);
	}

	public boolean isLocal() {
		return local;
	}

	public void setLocal(boolean local) {
		this.local = local;
	}

	public void markPaused() {
		pause();
	}

	public boolean isCancelled() {
		return cancelled;
	}

	public void cancel() {
		cancelled = true;
		pause();
	}
}
