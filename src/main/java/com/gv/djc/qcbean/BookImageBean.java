package com.gv.djc.qcbean;

import java.io.Serializable;

/**
 * Plain data holder; field names are the JSON keys.
 */
public class BookImageBean implements Serializable {
	private static final long serialVersionUID = 1L;

	private String url;
	private int bookid;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getBookid() {
		return bookid;
	}

	public void setBookid(int bookid) {
		this.bookid = bookid;
	}

}
