/*
 * Shows a fixed layout for related books, inflated without attaching it to the container and with
 * the page name set first.
 */
package com.gv.djc.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gv.app.R;

/**
 * 同类
 */
public class BookRelatedFragment extends BaseFragment {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		setPageName("BookRelatedFragment");
		super.onCreateView(inflater, container, savedInstanceState);
		return inflater.inflate(R.layout.book_related_fragment, container, false);
	}
}
