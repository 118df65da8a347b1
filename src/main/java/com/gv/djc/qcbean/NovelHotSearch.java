package com.gv.djc.qcbean;

/**
 * Plain data holder; field names are the JSON keys.
 */
public class NovelHotSearch {

	private String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

}
