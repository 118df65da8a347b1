/*
 * Updates a clock TextView whenever the receiver gets ACTION_TIME_TICK, which the system sends
 * once a minute to receivers registered at runtime, and writes the current time in 24-hour form.
 */
package com.gv.djc.qcRead;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import java.util.Calendar;

public class TimeTickReceiver extends BroadcastReceiver {

	private TextView timeView;
	/**
	 * Reused on every tick and reset to the current time before it is read, so no new Calendar is
	 * made each minute.
	 */
	Calendar calendar;
	public TimeTickReceiver(TextView timeView){
		this.timeView=timeView;
		calendar=Calendar.getInstance();
	}
	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(Intent.ACTION_TIME_TICK)) {
			calendar.setTimeInMillis(System.currentTimeMillis());
			int hour = calendar.get(Calendar.HOUR_OF_DAY);
			int minute = calendar.get(Calendar.MINUTE);
			// Minutes are zero-padded and hours are not: 9:05 shows as "9:05", and 14:30 as
			// "14:30".
			String minuteStr = minute < 10 ? "0" + minute : "" + minute;
			timeView.setText(hour + ":" + minuteStr);
		}
	}

}
