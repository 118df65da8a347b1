package com.gv.djc.model;

import java.io.Serializable;

/**
 * 主题：set under its JSON names, read under the list's names (name = title, image = thumb, post count = worksNum).
 */
public class ThemeItem implements Serializable {
	private static final long serialVersionUID = 1L;

	private int id;
	private int worksNum;
	private int bookId;
	private int bookType;
	private String title;
	private String thumb;
	private String labelId;
	private String labelName;
	private String creatTime;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getWorksNum() {
		return worksNum;
	}

	public void setWorksNum(int worksNum) {
		this.worksNum = worksNum;
	}

	public int getBookId() {
		return bookId;
	}

	public void setBookId(int bookId) {
		this.bookId = bookId;
	}

	public int getBookType() {
		return bookType;
	}

	public void setBookType(int bookType) {
		this.bookType = bookType;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getThumb() {
		return thumb;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}

	public String getLabelId() {
		return labelId;
	}

	public void setLabelId(String labelId) {
		this.labelId = labelId;
	}

	public String getLabelName() {
		return labelName;
	}

	public void setLabelName(String labelName) {
		this.labelName = labelName;
	}

	public String getCreatTime() {
		return creatTime;
	}

	public void setCreatTime(String creatTime) {
		this.creatTime = creatTime;
	}

	public String getName() { return title; }

	public String getImage() { return thumb; }

	public int getPostCount() { return worksNum; }

}
