package com.gv.djc.qcbean;

/**
 * Plain data holder; field names are the JSON keys.
 */
public class BaseBean<T> {

	private T data;

	public T getData() {
		return data;
	}

	public void setData(T data) {
		this.data = data;
	}

}
