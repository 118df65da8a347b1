package com.gv.utils;

/**
 * Result of a Facebook login started for the host (true = logged in).
 */
public interface FacebookLoginCallback {

	public void callBack(boolean success);
}
