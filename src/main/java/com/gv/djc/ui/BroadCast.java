package com.gv.djc.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Base of the app's in-process broadcast receivers. Subclasses call super.onReceive first and then
 * read their own extras; the base has nothing of its own to handle.
 */
public class BroadCast extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
