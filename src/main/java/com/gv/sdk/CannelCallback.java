/*
 * Callback run after a dialog closes, given the hosting Activity.
 */
package com.gv.sdk;

import android.app.Activity;

/**
 * 取消回调
 */
public interface CannelCallback {

	public void cannel(Activity activity);

}
