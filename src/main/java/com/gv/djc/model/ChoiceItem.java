/*
 * Plain holder for a selectable entry with an id, sort position, label and count; nothing here
 * sorts by sortOrder, and all values are stored exactly as set.
 */
package com.gv.djc.model;

public class ChoiceItem {

	private int itemId;
	private int sortOrder;
	private String label;
	private int count;
		
	public int getItemId() {
		return itemId;
	}
	public void setItemId(int itemId) {
		this.itemId = itemId;
	}
	public int getSortOrder() {
		return sortOrder;
	}
	public void setSortOrder(int sortOrder) {
		this.sortOrder = sortOrder;
	}
	public String getLabel() {
		return label;
	}
	public void setLabel(String label) {
		this.label = label;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public int getCount() {
		return count;
	}
}
