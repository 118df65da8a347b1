package com.gv.djc.qcbean;

/**
 * Plain data holder; field names are the JSON keys.
 */
public class ReadedBean {

	private int userid;
	private int bid;
	private int cid;

	public int getUserid() {
		return userid;
	}

	public void setUserid(int userid) {
		this.userid = userid;
	}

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

}
