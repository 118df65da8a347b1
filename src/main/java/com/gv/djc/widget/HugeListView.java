package com.gv.djc.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The non-scrolling list of ScrollListView under the name some screens and layouts use.
 */
public class HugeListView extends ScrollListView {
	public HugeListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public HugeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public HugeListView(Context context) {
		super(context);
	}
}
