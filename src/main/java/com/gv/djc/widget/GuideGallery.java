package com.gv.djc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

/**
 * The gallery inside a ScrollImage banner. A fling moves exactly one item, and while a finger is
 * down the auto scroll is paused and the banner is told the user is interacting.
 */
@SuppressWarnings("deprecation")
public class GuideGallery extends Gallery {

	private ScrollImage parentScrollImage;
	private boolean touching = false;

	public GuideGallery(Context context) {
		super(context);
	}

	public GuideGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GuideGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setParentScrollImage(ScrollImage parent) {
		this.parentScrollImage = parent;
	}

	/** True while the user holds the banner, so the timer does not move it under the finger. */
	public boolean isAutoScrollPaused() {
		return touching;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// One item per fling: a swipe to the left shows the next item.
		boolean toLeft = e1 != null && e2 != null && e2.getX() < e1.getX();
		onKeyDown(toLeft ? KeyEvent.KEYCODE_DPAD_RIGHT : KeyEvent.KEYCODE_DPAD_LEFT, null);
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			touching = true;
			if (parentScrollImage != null)
				parentScrollImage.markUserInteracting();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			touching = false;
			break;
		default:
			break;
		}
		return super.onTouchEvent(event);
	}
}
