/*
 * Plain holder for a category's numeric id, display name and icon string; setters store values as
 * given and a new object starts with 0 and nulls.
 */
package com.gv.djc.model;

public class Category {

	private int categoryId;
	private String categoryName;
	private String categoryIcon;
	
	public int getCategoryId() {
		return categoryId;
	}
	public void setCategoryId(int categoryId) {
		this.categoryId = categoryId;
	}
	public String getCategoryName() {
		return categoryName;
	}
	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}
	public String getCategoryIcon() {
		return categoryIcon;
	}
	public void setCategoryIcon(String categoryIcon) {
		this.categoryIcon = categoryIcon;
	}
}
