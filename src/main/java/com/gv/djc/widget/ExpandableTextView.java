package com.gv.djc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A text that shows its first few lines when collapsed and all of them when expanded; listeners
 * hear about each change.
 */
public class ExpandableTextView extends TextView {

	public static final int COLLAPSED_LINES = 3;

	public interface OnExpandListener {
		void onExpand(ExpandableTextView view);
	}

	public interface OnCollapseListener {
		void onCollapse(ExpandableTextView view);
	}

	private boolean expanded = false;
	private OnExpandListener expandListener;
	private OnCollapseListener collapseListener;

	public ExpandableTextView(Context context) {
		super(context);
		applyState();
	}

	public ExpandableTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyState();
	}

	public ExpandableTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		applyState();
	}

	public void setOnExpandListener(OnExpandListener listener) {
		this.expandListener = listener;
	}

	public void setOnCollapseListener(OnCollapseListener listener) {
		this.collapseListener = listener;
	}

	public boolean isExpanded() {
		return expanded;
	}

	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
		applyState();
		if (expanded) {
			if (expandListener != null)
				expandListener.onExpand(this);
		} else if (collapseListener != null) {
			collapseListener.onCollapse(this);
		}
	}

	public void toggleExpand() {
		setExpanded(!expanded);
	}

	private void applyState() {
		// A fixed height set earlier (setHeight) is dropped so the line limit decides the size.
		setMinHeight(0);
		setMaxLines(expanded ? Integer.MAX_VALUE : COLLAPSED_LINES);
	}
}
