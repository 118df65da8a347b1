/*
 * Plain data holder for one category: its label id, its label name and pic_url, each read and
 * written through a matching getter and setter.
 */
package com.gv.djc.qcbean;

public class Categroyinfo {
	private int label_id;
	private String labelname;
	private String pic_url;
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
	public String getPic_url() {
		return pic_url;
	}
	public void setPic_url(String pic_url) {
		this.pic_url = pic_url;
	}
	
	

}
