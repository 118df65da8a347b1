package com.gv.djc.model;

/**
 * 标签项：name is also set as the label name; checkState 1 means selected.
 */
public class AttrItem {

	private int id;
	private String name;
	private String picUrl;
	private int checkState;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPicUrl() {
		return picUrl;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}

	public int getCheckState() {
		return checkState;
	}

	public void setCheckState(int checkState) {
		this.checkState = checkState;
	}

	public void setLabelName(String labelName) { this.name = labelName; }

	public void setSelected(int selected) { this.checkState = selected; }

	public boolean isSelected() { return checkState == 1; }

	public boolean isChecked() { return checkState == 1; }

}
