package com.gv.djc.qcbean;

import java.util.List;

/**
 * Plain data holder; field names are the JSON keys.
 */
public class NovelCollectInfo {

	private List<NovelBookCollect> data;

	public List<NovelBookCollect> getData() {
		return data;
	}

	public void setData(List<NovelBookCollect> data) {
		this.data = data;
	}

}
