package com.b.a.a.a;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Describes one call for RequestHelper: url, parameters, GET or POST, whether HTTP caches may be
 * used, and whether a loading dialog is shown while it runs.
 */
public class HttpRequest2 {
	private Context context;
	private String url;
	private Map<String, Object> params = new LinkedHashMap<String, Object>();
	private boolean post;
	private boolean useCache;
	private boolean loading;

	public HttpRequest2(Context context) {
		this(context, true);
	}

	public HttpRequest2(Context context, boolean useCache) {
		this.context = context;
		this.useCache = useCache;
	}

	public Context getContext() {
		return context;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public Map<String, Object> getParams() {
		return params;
	}

	public void addParam(String key, Object value) {
		params.put(key, value);
	}

	public void setParams(Map<String, Object> params) {
		this.params = new LinkedHashMap<String, Object>();
		if (params != null) {
			this.params.putAll(params);
		}
	}

	public boolean isPost() {
		return post;
	}

	public void setPost(boolean post) {
		this.post = post;
	}

	public boolean isUseCache() {
		return useCache;
	}

	public void setUseCache(boolean useCache) {
		this.useCache = useCache;
	}

	public void setCacheable(boolean useCache) { setUseCache(useCache); }

	public boolean isLoading() {
		return loading;
	}

	public void enableLoading() {
		this.loading = true;
	}
}
