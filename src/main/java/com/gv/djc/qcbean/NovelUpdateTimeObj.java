package com.gv.djc.qcbean;

import java.util.List;

/**
 * Plain data holder; field names are the JSON keys.
 */
public class NovelUpdateTimeObj {

	private List<NovelUpdateTimeInfo> data;

	public List<NovelUpdateTimeInfo> getData() {
		return data;
	}

	public void setData(List<NovelUpdateTimeInfo> data) {
		this.data = data;
	}

}
