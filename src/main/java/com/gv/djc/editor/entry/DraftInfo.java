package com.gv.djc.editor.entry;

import java.io.Serializable;

/**
 * 绘图草稿信息
 * One canvas layer of an editor page, a row of editor_drafts_bitmap (path, name, type, thumb,
 * cachePath, extra). The editor names the same columns differently: the page key (directory) is
 * path, the record id is name, the layer bitmap file (filePath, thumbPath) is thumb, the display
 * matrix (9 comma-separated values) is cachePath and a template panel's points are extra.
 * Type 0 is a doodle page, type 1 a template panel.
 */
public class DraftInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private String path;
	private String name;
	private int type;
	private String thumb;
	private String cachePath;
	private String extra;

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public void setDirectory(String directory) {
		setPath(directory);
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

	public String getThumb() {
		return thumb;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}

	public String getFilePath() {
		return getThumb();
	}

	public void setFilePath(String filePath) {
		setThumb(filePath);
	}

	public String getThumbPath() {
		return getThumb();
	}

	public void setThumbPath(String thumbPath) {
		setThumb(thumbPath);
	}

	public String getCachePath() {
		return cachePath;
	}

	public void setCachePath(String cachePath) {
		this.cachePath = cachePath;
	}

	public String getTransform() {
		return getCachePath();
	}

	public void setMatrix(String matrix) {
		setCachePath(matrix);
	}

	public String getExtra() {
		return extra;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

	public String getPoints() {
		return getExtra();
	}

	public void setPoints(String points) {
		setExtra(points);
	}
}
