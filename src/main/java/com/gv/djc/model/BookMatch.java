package com.gv.djc.model;

/**
 * 搜索联想的一项 (book id and the matched text); the list reads the text as its name.
 */
public class BookMatch {

	private String id;
	private String match;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getMatch() {
		return match;
	}

	public void setMatch(String match) {
		this.match = match;
	}

	public String getBookId() { return id; }

	public void setBookId(String bookId) { this.id = bookId; }

	public String getName() { return match; }

	public String getKeyword() { return match; }

}
