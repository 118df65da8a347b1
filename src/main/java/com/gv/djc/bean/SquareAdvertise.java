package com.gv.djc.bean;

import java.io.Serializable;

/**
 * Plain data holder; field names are the JSON keys.
 */
public class SquareAdvertise implements Serializable {
	private static final long serialVersionUID = 1L;

	private String man_id;
	private int type;
	private String title;
	private String thumb;

	public String getMan_id() {
		return man_id;
	}

	public void setMan_id(String man_id) {
		this.man_id = man_id;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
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

}
