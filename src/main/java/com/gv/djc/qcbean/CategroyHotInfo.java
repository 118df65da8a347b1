/*
 * Plain data holder for one hot-category entry: its label id, its label name and the pic_url_2
 * image path, each with a getter and setter.
 */
package com.gv.djc.qcbean;

public class CategroyHotInfo {
	private int label_id;
	private String labelname;
	private String pic_url_2;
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
	public String getPic_url_2() {
		return pic_url_2;
	}
	public void setPic_url_2(String pic_url_2) {
		this.pic_url_2 = pic_url_2;
	}

	

}
