package com.gv.utils;

/**
 * A step run with a result.
 */
public interface HandlerCallback<T> {

	public void run(T result);
}
