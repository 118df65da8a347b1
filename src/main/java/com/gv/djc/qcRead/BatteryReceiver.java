package com.gv.djc.qcRead;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.widget.TextView;

/**
 * Shows the battery charge as a percentage in the given TextView each time a battery-changed
 * broadcast arrives.
 */
public class BatteryReceiver extends BroadcastReceiver {
	
	private TextView levelView;
	
	public BatteryReceiver(TextView view) {
		this.levelView = view;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// 每次电池改变时系统都会回调
		if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
			int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
			int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
			int percent = -1;
			// 计算
			if (level >= 0 && scale > 0) {
				// Integer division floors the result: level 37 on scale 50 gives 74. When either
				// extra is missing, the text reads "-1%".
				percent = (level * 100) / scale;
			}
			levelView.setText(percent + "%");
		}
	}

}
