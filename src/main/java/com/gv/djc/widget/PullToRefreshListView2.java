/*
 * List view that offers each touch event first to an optional PullToRefreshHeader handler and
 * falls back to normal list handling when the handler does not consume it. The handler is a
 * ListScrollHelper bound to this list and created on the first attachActivity call. Until then,
 * touches go straight to ListView.
 */
package com.gv.djc.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

import com.gv.djc.dispatch.ListScrollHelper;
import com.gv.djc.dispatch.PullToRefreshHeader;

public class PullToRefreshListView2 extends ListView {
	
	private final static String TAG = "PullToRefreshListView";
	private PullToRefreshHeader touchHandler;

	public PullToRefreshListView2(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public PullToRefreshListView2(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	protected void init(Context context) {
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// When the handler returns true, the event is consumed and ListView scrolling is skipped.
		if (touchHandler != null && touchHandler.onTouchEvent(ev))
			return true;
		return super.onTouchEvent(ev);
	}

	public PullToRefreshHeader getMethod() {
		return touchHandler;
	}
	
	public void attachActivity(Activity activity) {
		// Later calls keep the first handler and its activity.
		if (touchHandler == null) {
			touchHandler = new ListScrollHelper(activity, this);
		}
	}
}
