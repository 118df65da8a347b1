package com.gv.djc.qcbean;

import java.util.List;

/**
 * Plain data holder; field names are the JSON keys.
 */
public class NovelBookdetail {

	private List<NovelDetailInfo> data;
	private int start;
	private int end;

	public List<NovelDetailInfo> getData() {
		return data;
	}

	public void setData(List<NovelDetailInfo> data) {
		this.data = data;
	}

	public int getStart() {
		return start;
	}

	public void setStart(int start) {
		this.start = start;
	}

	public int getEnd() {
		return end;
	}

	public void setEnd(int end) {
		this.end = end;
	}

}
