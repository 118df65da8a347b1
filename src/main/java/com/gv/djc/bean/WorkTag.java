package com.gv.djc.bean;

import java.io.Serializable;

/**
 * Plain data holder; field names are the JSON keys.
 */
public class WorkTag implements Serializable {
	private static final long serialVersionUID = 1L;

	private int id;
	private int count;
	private String tag_name;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public String getTag_name() {
		return tag_name;
	}

	public void setTag_name(String tag_name) {
		this.tag_name = tag_name;
	}

}
