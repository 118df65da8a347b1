/*
 * Lists a book's category labels as one text row per Label and reuses recycled rows when it is
 * given one. The list is fixed at construction and must not be null, because getCount reads its
 * size directly.
 */
package com.gv.djc.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gv.app.R;
import com.gv.djc.model.Book2.Label;
import com.gv.djc.util.AppUtils;

import java.util.List;

public class CategoryAdapter2 extends BaseAdapter {
	private Context context;
	private List<Label> categories;
	private int position;

	public CategoryAdapter2(Context context, int position, List<Label> categories) {
		this.context = context;
		this.categories = categories;
		this.position = position;
	}

	@Override
	public int getCount() {
		return categories.size();
	}

	@Override
	public Object getItem(int position) {
		return categories.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they shift when items are added or removed.
		return position;
	}

	@Override
	public View getView(int p, View v, ViewGroup parent) {
		View view;
		if (v == null) {
			view = AppUtils.getInflater(context).inflate(R.layout.book_detail_category_item, null);
		} else {
			view = v;
		}
		Label category = categories.get(p);
		TextView categoryTxt = (TextView) view.findViewById(R.id.category_txt);
		// The label name is shown after four leading spaces, added as plain text rather than as
		// padding.
		categoryTxt.setText("    " + category.name);
		return view;
	}
}
