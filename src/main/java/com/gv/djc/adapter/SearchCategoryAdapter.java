/*
 * Lists Category items as an icon and a name, loading each icon from picUrlPrefix followed by the
 * category's icon path. Views are found once per inflated row and kept in a SearchCategoryHolder
 * tag. Each bind sets the icon and the name again.
 */
package com.gv.djc.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gv.app.R;
import com.gv.djc.model.Category;

import java.util.List;

public class SearchCategoryAdapter extends BaseAdapter {

	private Context context;
	private List<Category> categories = null;
	private String picUrlPrefix = "";

	public SearchCategoryAdapter(Context context, List<Category> categories) {
		this.context = context;
		this.categories = categories;
	}

	/**
	 * Applies only to rows bound afterwards; rows already shown keep their icon until they are
	 * bound again.
	 */
	public void setPicUrlPrefix(String picUrlPrefix) {
		this.picUrlPrefix = picUrlPrefix;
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
		// Item ids are category ids, not positions, so an item click listener receives the
		// category id as its id argument.
		return categories.get(position).getCategoryId();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		SearchCategoryHolder holder;
		if (convertView == null) {
			holder = new SearchCategoryHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_searchcategory, null);

			holder.iconImage = (ImageView) convertView
					.findViewById(R.id.item_categoryIcon);
			holder.nameText = (TextView) convertView
					.findViewById(R.id.item_categoryName);
			holder.shadowView = convertView
					.findViewById(R.id.item_categoryShadow);

			convertView.setTag(holder);
		} else {
			holder = (SearchCategoryHolder) convertView.getTag();
		}

		// The prefix and the icon path are joined by plain string concatenation before parsing
		// into a Uri.
		Uri uri = Uri.parse(picUrlPrefix
				+ categories.get(position).getCategoryIcon());
		holder.iconImage.setImageURI(uri);

		holder.nameText.setText(categories.get(position).getCategoryName());

		return convertView;
	}

	public class SearchCategoryHolder {
		public ImageView iconImage;
		public TextView nameText;
		public View shadowView;
	}
}
