/*
 * Plain data holder for one book's listing fields, such as id, title, cover, counts, author,
 * rating and description, plus a status code that is read through isActive.
 */
package com.gv.djc.model;

public class Book {
	private int bookId;
	/**
	 * Numeric status. Only the value 1 counts as active in isActive, so 0, negatives and every
	 * other code read as inactive.
	 */
	private int state;
	private String title;
	private String cover;
	private String link;
	private int wordCount;
	private String category;
	/**
	 * Kept as a string, and no parsing or format check happens here.
	 */
	private String lastUpdate;
	private int chapterCount;
	private String author;
	/**
	 * Like the other int fields, it reads 0 until set, which cannot be told apart from a real zero
	 * rating.
	 */
	private int rating;
	private String description;
	/**
	 * Derived from state rather than stored, so setState is the only way to change it.
	 */
	public boolean isActive() {
		return state == 1;
	}
	public int getState() {
		return state;
	}
	public void setState(int state) {
		this.state = state;
	}
	public int getWordCount() {
		return wordCount;
	}
	public void setWordCount(int wordCount) {
		this.wordCount = wordCount;
	}
	public String getCategory() {
		return category;
	}
	public void setCategory(String category) {
		this.category = category;
	}
	public String getLastUpdate() {
		return lastUpdate;
	}
	public void setLastUpdate(String lastUpdate) {
		this.lastUpdate = lastUpdate;
	}
	public String getAuthor() {
		return author;
	}
	public void setAuthor(String author) {
		this.author = author;
	}
	public int getChapterCount() {
		return chapterCount;
	}
	public void setChapterCount(int chapterCount) {
		this.chapterCount = chapterCount;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getCover() {
		return cover;
	}
	public void setCover(String cover) {
		this.cover = cover;
	}
	public String getLink() {
		return link;
	}
	public void setLink(String link) {
		this.link = link;
	}
	public int getBookId() {
		return bookId;
	}
	public void setBookId(int bookId) {
		this.bookId = bookId;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public int getRating() {
		return rating;
	}
	public void setRating(int rating) {
		this.rating = rating;
	}
}
