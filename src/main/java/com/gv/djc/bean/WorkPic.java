package com.gv.djc.bean;

import java.io.Serializable;

/**
 * Plain data holder; field names are the JSON keys.
 */
public class WorkPic implements Serializable {
	private static final long serialVersionUID = 1L;

	private int id;
	private int page;
	private int work_id;
	private int src_server_id;
	private String thumb;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public int getWork_id() {
		return work_id;
	}

	public void setWork_id(int work_id) {
		this.work_id = work_id;
	}

	public int getSrc_server_id() {
		return src_server_id;
	}

	public void setSrc_server_id(int src_server_id) {
		this.src_server_id = src_server_id;
	}

	public String getThumb() {
		return thumb;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}

}
