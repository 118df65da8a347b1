package com.gv.djc.editor.entry;

import java.io.Serializable;

/**
 * 文本框草稿信息
 * One text box of an editor page, a row of editor_drafts_text (path, name, type, status, text,
 * title, index, x, y, width, height, extra). path is the page key (filePath), name the record id.
 * type is the bubble's position in the bubble list (-1: none), index the palette index of the text
 * colour, status the text size step, title the bubble's image resource name, x/y/width/height the
 * box in page pixels.
 */
public class EditorDraftText implements Serializable {
	private static final long serialVersionUID = 1L;

	private String path;
	private String name;
	private int type;
	private int status;
	private String text;
	private String title;
	private int index;
	private float x;
	private float y;
	private float width;
	private float height;
	private String extra;

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getFilePath() {
		return getPath();
	}

	public void setFilePath(String filePath) {
		setPath(filePath);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setId(String id) {
		setName(id);
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public float getX() {
		return x;
	}

	public void setX(float x) {
		this.x = x;
	}

	public float getY() {
		return y;
	}

	public void setY(float y) {
		this.y = y;
	}

	public float getWidth() {
		return width;
	}

	public void setWidth(float width) {
		this.width = width;
	}

	public float getHeight() {
		return height;
	}

	public void setHeight(float height) {
		this.height = height;
	}

	public String getExtra() {
		return extra;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}
}
