package com.gv.djc.sortlist;

/**
 * Callbacks of ClearAutoCompleteTextView's clear icon and search key.
 */
public class SearchViewCallbacks {

	public interface OnClickClearListener {
		/** Returns true when the click was handled, so the text is not cleared. */
		boolean onClickClear();
	}

	public interface OnClickSearchListener {
		/** Returns true when the search was handled, so the key is consumed. */
		boolean onClickSearch(String query);
	}
}
