package com.netlib.http.client.result;

/**
 * The outcome of one call: the envelope's "code" and "msg", the parsed data, and a tag (extra)
 * that parse hooks copy into the info they return.
 */
public class ApiErrorInfo {
	private int code;
	private String message;
	private Object data;
	private String extra;

	public ApiErrorInfo() {
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public Object getData() {
		return data;
	}

	public void setData(Object data) {
		this.data = data;
	}

	public String getExtra() {
		return extra;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}
}
