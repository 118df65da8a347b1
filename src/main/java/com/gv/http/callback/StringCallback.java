package com.gv.http.callback;

/**
 * Gets the reply text as it came.
 */
public abstract class StringCallback extends ICallback<String> {

	@Override
	public String parse(String content) {
		return content;
	}
}
