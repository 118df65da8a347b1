package com.gv.djc.qcbean;

import java.util.List;

/**
 * Plain data holder; field names are the JSON keys.
 */
public class SexInfoObj {

	private List<SexInfo> data;
	private String labelname;

	public List<SexInfo> getData() {
		return data;
	}

	public void setData(List<SexInfo> data) {
		this.data = data;
	}

	public String getLabelname() {
		return labelname;
	}

	public void setLabelname(String labelname) {
		this.labelname = labelname;
	}

}
