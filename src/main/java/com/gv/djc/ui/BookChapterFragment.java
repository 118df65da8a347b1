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
		
		// With attachToRoot false, the layout is not added to the container, and inflate returns the
		// new layout itself rather than the container.
		View view = inflater.inflate(R.layout.book_chapter_fragment, container, false);

		return view;
	}

}
