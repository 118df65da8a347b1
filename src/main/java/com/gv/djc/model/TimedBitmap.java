/*
 * Pairs a Bitmap with a long timestamp. Both can be changed through setters, and nothing here
 * fixes the timestamp's unit or checks either value.
 */
package com.gv.djc.model;

import android.graphics.Bitmap;

public class TimedBitmap {
	private Bitmap bitmap;
	private long timestamp;

	public TimedBitmap(Bitmap bitmap, long timestamp) {
		this.bitmap = bitmap;
		this.timestamp = timestamp;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}
	
}
