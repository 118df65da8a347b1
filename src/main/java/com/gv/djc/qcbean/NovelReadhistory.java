package com.gv.djc.qcbean;

import java.util.List;

/**
 * Plain data holder; field names are the JSON keys.
 */
public class NovelReadhistory {

	private List<NovelReadhistoryInfo> data;

	public List<NovelReadhistoryInfo> getData() {
		return data;
	}

	public void setData(List<NovelReadhistoryInfo> data) {
		this.data = data;
	}

}
