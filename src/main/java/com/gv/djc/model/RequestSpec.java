package com.gv.djc.model;

/**
 * What to fetch for AppContext.request: the full URL of a GET.
 */
public class RequestSpec {
	private String url;

	public RequestSpec() {
	}

	public RequestSpec(String url) {
		this.url = url;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
