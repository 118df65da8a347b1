package com.gv.http;

import com.gv.http.callback.ICallback;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * One call to the GameView server. Built with a parameter map it is a GET with the parameters in
 * the query; built with a method, the body is taken from {@link #content} (form-encoded, see
 * {@link #postUrl(Map)}).
 */
public class Request {

	public enum RequestMethod {
		GET, POST
	}

	public final String url;
	public final RequestMethod method;
	public Map<String, Object> params;
	/** The POST body. */
	public String content;
	public ICallback callback;

	public Request(String url, Map<String, Object> params) {
		this.url = url;
		this.method = RequestMethod.GET;
		this.params = params;
	}

	public Request(String url, RequestMethod method) {
		this.url = url;
		this.method = method;
	}

	public void setCallback(ICallback callback) {
		this.callback = callback;
	}

	/** The URL actually requested: for a GET, the parameters are appended as a query. */
	public String fullUrl() {
		if (method == RequestMethod.GET && params != null && !params.isEmpty()) {
			return url + (url.contains("?") ? "&" : "?") + postUrl(params);
		}
		return url;
	}

	/** Form-encodes the map as k1=v1&k2=v2 in the map's own order; null values become empty. */
	public static String postUrl(Map<String, Object> map) {
		StringBuilder sb = new StringBuilder();
		if (map == null) {
			return "";
		}
		try {
			for (Map.Entry<String, Object> e : map.entrySet()) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(String.valueOf(e.getKey()), "UTF-8"));
				sb.append('=');
				sb.append(URLEncoder.encode(e.getValue() == null ? "" : String.valueOf(e.getValue()), "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		return sb.toString();
	}
}
