/*
 * Wraps a hot-category list response, a src_host string plus the CategroyHotInfo entries, which
 * its accessors store and return unchanged.
 */
package com.gv.djc.qcbean;

import java.util.List;

public class CategroyHotObj {
	private String src_host;
	private List<CategroyHotInfo> data;
	public String getSrc_host() {
		return src_host;
	}
	public void setSrc_host(String src_host) {
		this.src_host = src_host;
	}
	public List<CategroyHotInfo> getData() {
		return data;
	}
	public void setData(List<CategroyHotInfo> data) {
		this.data = data;
	}
	

}
