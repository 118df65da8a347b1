package com.gv.djc.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gv.app.R;

public class BookChapterFragment extends BaseFragment {


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		setPageName("BookChapterFragment");
		
		super.onCreateView(inflater, container, savedInstanceState);
		
		// With attachToRoot true, the layout is added to the container, and inflate returns the
		// container itself rather than the new layout.
		View view = inflater.inflate(R.layout.book_chapter_fragment, container, true);

		return view;
	}

}
