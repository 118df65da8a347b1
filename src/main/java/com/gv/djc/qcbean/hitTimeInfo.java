package com.gv.djc.qcbean;

/**
 * Plain data holder; field names are the JSON keys.
 */
public class hitTimeInfo {

	private int bid;
	private long time;

	public int getBid() {
		return bid;
	}

	public void setBid(int bid) {
		this.bid = bid;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

}
