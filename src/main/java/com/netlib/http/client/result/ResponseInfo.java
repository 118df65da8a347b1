package com.netlib.http.client.result;

/**
 * Describes the call a callback is about: the full URL that was requested.
 */
public class ResponseInfo {
	private final String url;

	public ResponseInfo(String url) {
		this.url = url;
	}

	public String getUrl() {
		return url;
	}
}
