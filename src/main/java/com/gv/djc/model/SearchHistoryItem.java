package com.gv.djc.model;

/**
 * 搜索历史的一项：its text and its order in the list (a special order marks the "clear" entry).
 * The text and the order are each reached under several names.
 */
public class SearchHistoryItem {

	private String text;
	private int order;
	private int textColor;

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getContent() { return text; }

	public void setContent(String content) { this.text = content; }

	public String getKeyword() { return text; }

	public void setKeyword(String keyword) { this.text = keyword; }

	public String getName() { return text; }

	public void setName(String name) { this.text = name; }

	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	public int getPosition() { return order; }

	public void setPosition(int position) { this.order = position; }

	public int getSort() { return order; }

	public void setSort(int sort) { this.order = sort; }

	public int getType() { return order; }

	public void setType(int type) { this.order = type; }

	public int getId() { return order; }

	public void setId(int id) { this.order = id; }

	public int getTextColor() {
		return textColor;
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}
}
