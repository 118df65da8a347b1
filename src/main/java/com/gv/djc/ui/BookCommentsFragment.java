package com.gv.djc.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gv.app.R;

public class BookCommentsFragment extends BaseFragment {


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		setPageName("BookCommentsFragment");		
		super.onCreateView(inflater, container, savedInstanceState);

		// With attachToRoot false, the layout is not added to the container, and inflate returns the
		// new layout rather than the container itself.
		View view = inflater.inflate(R.layout.book_comments_fragment, container, false);

		return view;
	}

}
