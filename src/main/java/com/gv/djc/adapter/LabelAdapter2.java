/*
 * Lays out book labels in three columns and aligns each cell's content left, centre or right by
 * its column. Items are kept as an untyped list and turned into text by getLabelName. The base
 * version casts each item to Label, and subclasses can override it for other item types.
 */
package com.gv.djc.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gv.app.R;
import com.gv.djc.model.Book2.Label;
import com.gv.djc.util.AppUtils;

import java.util.List;

public class LabelAdapter2 extends BaseAdapter {

	private Context context;
	private List<?> labels;
	private int position;

	public LabelAdapter2(Context context, int position, List<?> labels) {
		this.context = context;
		this.labels = labels;
		this.position = position;
	}

	@Override
	public int getCount() {
		return labels.size();
	}

	@Override
	public Object getItem(int position) {
		return labels.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		// A fresh row is inflated on every call because convertView is ignored, so text and
		// gravity are always set on a new view.
		view = AppUtils.getInflater(context).inflate(R.layout.book_detail_label_item, null);
		TextView textView = (TextView) view.findViewById(R.id.label_txt);
		textView.setText(getLabelName(position));
		LinearLayout llItem = (LinearLayout) view.findViewById(R.id.ll_item);
		// three columns: left, center, right
		if (position % 3 == 0) {
			llItem.setGravity(Gravity.LEFT);
		} else if (position % 3 == 1) {
			llItem.setGravity(Gravity.CENTER);
		} else if (position % 3 == 2) {
			llItem.setGravity(Gravity.RIGHT);
		}
		return view;

	}

	protected String getLabelName(int position) {
		// Throws ClassCastException for items that are not Label unless a subclass overrides this
		// method.
		return ((Label) labels.get(position)).name;
	}

}
