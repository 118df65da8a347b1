package com.garmelor.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 网络状态变化广播：tells every registered listener that the connection changed.
 */
public class NetBroadcastReceiver extends BroadcastReceiver {

	public static List<NetworkListener> listeners = new ArrayList<NetworkListener>();

	public interface NetworkListener {
		void onNetworkChanged();
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
			// A copy, so a listener may remove itself while being told.
			for (NetworkListener listener : new ArrayList<NetworkListener>(listeners)) {
				listener.onNetworkChanged();
			}
		}
	}
}
