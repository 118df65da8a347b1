package com.gv.djc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The expandable description text of ExpandableTextView under the name the novel screen uses; a
 * tap on it toggles between its collapsed and expanded state.
 */
public class ExpandableNewTextView extends ExpandableTextView {

	public ExpandableNewTextView(Context context) {
		super(context);
		init();
	}

	public ExpandableNewTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ExpandableNewTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleExpand();
			}
		});
	}

	/** Shows the text collapsed. */
	public void setExpandableText(String text) {
		setText(text);
		setExpanded(false);
	}
}
