/*
 * Shows the option texts of one ClassifyGroup as a list and styles the rows the group reports as
 * selected. getView reads each text through getFilterText and reads the selection state, colours
 * and selected index straight from the group. Changing the group's selection and calling
 * notifyDataSetChanged therefore restyles the rows.
 */
package com.gv.djc.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gv.app.R;
import com.gv.djc.model.ClassifyGroup;
import com.gv.djc.util.AppUtils;

public class FilterContentAdapter extends BaseAdapter {
	private Context context;
	
	// 单个参数数据类
	private ClassifyGroup group;
	
	public FilterContentAdapter(ClassifyGroup group, Context context) {
		this.group = group;
		this.context = AppUtils.getAppContext(context);
	}

	@Override
	public int getCount() {
		return group.size();
	}

	@Override
	public Object getItem(int position) {
		return  getFilterText(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		if (convertView == null) {
			view = AppUtils.getInflater(context).inflate(R.layout.pop_filter_content_text, null);
		} else {
			view = convertView;
		}
		
		TextView textView = (TextView)view.findViewById(R.id.content_text);
		textView.setText(getFilterText(position));
		// A selected row takes its text colour from the group's first colour entry. Its background
		// is picked by the selected index, with 1 to 4 mapping to four drawables; index 0 sets no
		// background here.
		if (group.isSelected(position)) {
			String color = group.getColor(0);
			if (group.getSelectedIndex() == 1) {
				textView.setBackgroundResource(R.drawable.typeline3);
			} else if (group.getSelectedIndex() == 2) {
				textView.setBackgroundResource(R.drawable.typeline4);
			} else if (group.getSelectedIndex() == 3) {
				textView.setBackgroundResource(R.drawable.typeline5);
			} else if (group.getSelectedIndex() == 4) {
				textView.setBackgroundResource(R.drawable.typeline6);
			} 
			textView.setTextColor(Color.parseColor(color));
		} else {
			// Unselected rows reset both background and colour, because a reused convertView may
			// still carry a selected row's style.
			textView.setBackgroundResource(R.drawable.typeline);
			textView.setTextColor(context.getResources().getColor(R.color.about_black));
		}
		
		return view;
	}
	
	public String getFilterText(int position) {
		return group.getItemText(position);
	}
	

}
