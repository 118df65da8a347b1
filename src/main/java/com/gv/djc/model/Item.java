/*
 * Simple id, label and value triple with no validation; unset strings stay null and the id stays
 * 0.
 */
package com.gv.djc.model;

public class Item {
	private int id;
	private String label;
	private String value;
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getLabel() {
		return label;
	}
	public void setLabel(String label) {
		this.label = label;
	}
	public String getValue() {
		return value;
	}
	public void setValue(String value) {
		this.value = value;
	}
	
}
