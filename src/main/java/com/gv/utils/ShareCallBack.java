package com.gv.utils;

/**
 * Result of a Facebook share or invite (true = shared).
 */
public interface ShareCallBack {

	public void callBack(boolean success);
}
