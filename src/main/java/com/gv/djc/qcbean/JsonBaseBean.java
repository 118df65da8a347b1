package com.gv.djc.qcbean;

/**
 * Plain data holder; field names are the JSON keys.
 */
public class JsonBaseBean<T> {

	private T data;
	private int start;
	private int end;
	private int type;
	private String src_host;

	public T getData() {
		return data;
	}

	public void setData(T data) {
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

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getSrc_host() {
		return src_host;
	}

	public void setSrc_host(String src_host) {
		this.src_host = src_host;
	}

}
