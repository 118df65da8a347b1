package com.gv.djc.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The non-scrolling grid of ScrollGridView under the name some screens and layouts use.
 */
public class FollowListView extends ScrollGridView {
	public FollowListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public FollowListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FollowListView(Context context) {
		super(context);
	}
}
