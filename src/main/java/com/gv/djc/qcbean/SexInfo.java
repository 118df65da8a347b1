package com.gv.djc.qcbean;

/**
 * Plain data holder; field names are the JSON keys.
 */
public class SexInfo {

	private int label_id;
	private String labelname;

	public int getLabel_id() {
		return label_id;
	}

	public void setLabel_id(int label_id) {
		this.label_id = label_id;
	}

	public String getLabelname() {
		return labelname;
	}

	public void setLabelname(String labelname) {
		this.labelname = labelname;
	}

}
