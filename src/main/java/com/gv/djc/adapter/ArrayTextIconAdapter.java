/*
 * Lists rows from parallel arrays of texts and drawable ids, inflating the given layout and
 * filling the text and icon views whose ids were passed in. getView asks getText and getIcon for
 * each position. Both return null or 0 when their array is missing or shorter than the position,
 * and that hides the matching view.
 */
package com.gv.djc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public class ArrayTextIconAdapter extends BaseAdapter {
	protected LayoutInflater inflater;
	private Context context;
	
	private String[] texts;
	private int[] iconResIds;
	private int textViewId, iconViewId;
	private int layoutRes;
	
	
	public ArrayTextIconAdapter(Context context, int layoutRes, int textViewId, int iconViewId, String[] texts, int[] iconResIds) {
		this.context = context;
		// The inflater is fetched once here and reused for every row.
		this.inflater = (LayoutInflater)(this.context.getSystemService( Context.LAYOUT_INFLATER_SERVICE));
		
		this.layoutRes = layoutRes;
		this.textViewId = textViewId;
		this.iconViewId = iconViewId;
		this.texts = texts;
		this.iconResIds = iconResIds;
	}
	
	@Override
	public int getCount() {
		// The row count follows the text array, so icons past its end are never shown and rows
		// without an icon get 0.
		return texts.length;
	}

	@Override
	public Object getItem(int position) {
		return texts[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		if (convertView == null) {
			view = inflater.inflate(layoutRes, parent, false);
		} else {
			view = convertView;
		}
		
		String text = getText(position);
		int drawableResId = getIcon(position);
		
		TextView textView = (TextView)view.findViewById(textViewId);
		// A null text hides the TextView with GONE, for example at index 3 when only three texts
		// exist, so a reused row shows no stale label.
		if (text != null) {
			textView.setText(text);
			textView.setVisibility(View.VISIBLE);
		} else {
			textView.setVisibility(View.GONE);
		}
		
		ImageView imageView = (ImageView)view.findViewById(iconViewId);
		// Only ids above 0 are used as drawables; the 0 from getIcon hides the image.
		if (drawableResId > 0) {
			imageView.setImageDrawable(context.getResources().getDrawable(drawableResId));
			imageView.setVisibility(View.VISIBLE);
		} else {
			imageView.setVisibility(View.GONE);
		}
		
		return view;
	}
	
	public String getText(int index) {
		if (texts != null) {
			int len = texts.length;
			if (len == 0 || len <= index) {
				return null;
			}
			return texts[index];
		} else {
			return null;
		}
	}
	
	public int getIcon(int index) {
		if (iconResIds != null) {
			int len = iconResIds.length;
			if (len == 0 || len <= index) {
				return 0;
			}
			return iconResIds[index];
		} else {
			return 0;
		}
	}
}
