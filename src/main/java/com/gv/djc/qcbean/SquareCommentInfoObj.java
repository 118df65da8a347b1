package com.gv.djc.qcbean;

import java.util.List;

/**
 * Plain data holder; field names are the JSON keys.
 */
public class SquareCommentInfoObj {

	private List<SquareCommentInfo> data;
	private int start;
	private int end;

	public List<SquareCommentInfo> getData() {
		return data;
	}

	public void setData(List<SquareCommentInfo> data) {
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
