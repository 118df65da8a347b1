/*
 * Holds a category list response, a src_host string plus a list of Categroyinfo entries, through
 * plain getters and setters.
 */
package com.gv.djc.qcbean;

import java.util.List;

public class CategoryObj {
	private String src_host;
	private List<Categroyinfo> data;

	public String getSrc_host() {
		return src_host;
	}

	public void setSrc_host(String src_host) {
		this.src_host = src_host;
	}

	public List<Categroyinfo> getData() {
		return data;
	}

	public void setData(List<Categroyinfo> data) {
		this.data = data;
	}

}
