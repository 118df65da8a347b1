package com.gv.djc.widget;

import android.content.Context;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ClickableSpan;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * A TextView whose web links (and other clickable spans) can be tapped without taking the taps on
 * the rest of the text, which still reach the view's own click listener (e.g. to reply to a row).
 */
public class LinkView extends TextView {

	private boolean linksApplied = false;

	public LinkView(Context context) {
		super(context);
	}

	public LinkView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LinkView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/** Turns web addresses in the current text into links, keeping its other spans. */
	public void applyLinks() {
		CharSequence text = getText();
		Spannable spannable = text instanceof Spannable ? (Spannable) text : new SpannableString(text);
		Linkify.addLinks(spannable, Linkify.WEB_URLS);
		setText(spannable, BufferType.SPANNABLE);
		linksApplied = true;
	}

	/** Empties the text and forgets the links, for a recycled row. */
	public void reset() {
		linksApplied = false;
		setText("");
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (linksApplied && getText() instanceof Spannable) {
			ClickableSpan span = findSpan(event);
			if (span != null) {
				if (event.getAction() == MotionEvent.ACTION_UP)
					span.onClick(this);
				return true;
			}
		}
		return super.onTouchEvent(event);
	}

	private ClickableSpan findSpan(MotionEvent event) {
		Layout layout = getLayout();
		if (layout == null)
			return null;
		int x = (int) event.getX() - getTotalPaddingLeft() + getScrollX();
		int y = (int) event.getY() - getTotalPaddingTop() + getScrollY();
		int line = layout.getLineForVertical(y);
		if (x < layout.getLineLeft(line) || x > layout.getLineRight(line))
			return null;
		int offset = layout.getOffsetForHorizontal(line, x);
		ClickableSpan[] spans = ((Spannable) getText()).getSpans(offset, offset, ClickableSpan.class);
		return spans.length > 0 ? spans[0] : null;
	}
}
