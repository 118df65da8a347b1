/*
 * A Book2 that also carries an editor description, read from editor_des after the base fields and
 * copied along with them by copyFrom.
 */
package com.gv.djc.model;

import org.json.JSONException;
import org.json.JSONObject;

public class EditorBook extends Book2 {

	private String editorDes;

	public String getEditorDes() {
		return editorDes;
	}

	public void setEditorDes(String text) {
		this.editorDes = text;
	}

	@Override
	public void fromJson(JSONObject json) throws JSONException {
		super.fromJson(json);
		setEditorDes(json.isNull("editor_des") ? "" : json.getString("editor_des"));
	}

	/**
	 * Copies only the listed fields; thumb1, sourceName, themeId, iconRes, chapters and both tag
	 * lists keep their current values, and a null title, thumb, description or author in the
	 * source throws.
	 */
	public void copyFrom(EditorBook book) {
		setBookId(book.getBookId());
		setCatId(book.getCatId());
		setExtraFlag(book.getExtraFlag());
		setTitle(book.getTitle());
		setThumb(book.getThumb());
		setDescription(book.getDescription());
		setAuthor(book.getAuthor());
		setViewCount(book.getViewCount());
		setHelpCount(book.getHelpCount());
		setStatusCode(book.getStatusCode());
		setScore(book.getScore());
		setCommentCount(book.getCommentCount());
		setGxType(book.getGxType());
		setUpdateTime(book.getUpdateTime());
		setUpdateChapterName(book.getUpdateChapterName());
		setEditorDes(book.getEditorDes());
	}
}
