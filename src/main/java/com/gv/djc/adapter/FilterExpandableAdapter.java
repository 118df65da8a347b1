package com.gv.djc.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gv.app.R;
import com.gv.djc.model.ClassifyGroup;
import com.gv.djc.util.AppUtils;
import com.gv.djc.widget.FollowListView;

import java.util.List;

/**
 * Expandable filter list. Each ClassifyGroup is a header with exactly one child, and that child
 * holds a list of all the group's options.
 */
public class FilterExpandableAdapter extends BaseExpandableListAdapter {
	private Context context;
	private List<ClassifyGroup> groups;
	
	public FilterExpandableAdapter(List<ClassifyGroup> groups, Context context) {
		this.groups = groups;
		this.context = AppUtils.getAppContext(context);
	}
	
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return getFilterGroup(groupPosition).getItemText(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	// 在有组的情况下，如果不是isChildSelectable返回true，不会触发onChildClick事件
	 @Override
	 public boolean isChildSelectable(int groupPosition, int childPosition) {
		 return true;
	 }

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup viewGroup) {
		// The view is inflated once; the option list and listener are bound to the current group
		// every time, so a reused view always shows the right group.
		if (view == null) {
			LayoutInflater inflater = AppUtils.getInflater(context);
			view = inflater.inflate(R.layout.big_grid_view, null);
		}
		final ClassifyGroup group = getFilterGroup(groupPosition);
			
		FollowListView listView = (FollowListView)view.findViewById(R.id.GridView_toolbar);
		final FilterContentAdapter adapter = new FilterContentAdapter(group, context);
		listView.setAdapter(adapter);
		// The first option is selected only while the group has no selection; a chosen option is
		// kept when this child view is rebuilt.
		if (!group.hasSelection()) {
			group.select(0); // 选中第一个
		}
		listView.setItemChecked(group.getSelectedIndex(), true);
			
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Records the choice in the group, then redraws so FilterContentAdapter
				// repaints the highlight.
				group.select(position);
				adapter.notifyDataSetChanged();
				FilterExpandableAdapter.this.notifyDataSetChanged();
			}
		});
		
		return view;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// There is always exactly one child per group: the whole option list.
		return 1;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}
	
	public ClassifyGroup getFilterGroup(int groupPosition) {
		return (ClassifyGroup)getGroup(groupPosition);
	}
	
	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup viewGroup) {
		ClassifyGroup group = getFilterGroup(groupPosition);
		
		// The title and its colours are set every time the view is bound, using the current
		// selected index.
		if (view == null) {
			LayoutInflater inflater = AppUtils.getInflater(context);
			view = inflater.inflate(R.layout.pop_filter_title_text, null);
		}
			
		TextView titleText = (TextView)view.findViewById(R.id.title_text);
		ImageView clipImage = (ImageView) view.findViewById(R.id.title_clip_img);
			
		titleText.setText(group.getTitle());
		// Color.parseColor throws IllegalArgumentException unless the group's colour string is
		// a valid colour such as "#RRGGBB".
		String bgColor  = group.getColor(group.getSelectedIndex());
		clipImage.setBackgroundColor(Color.parseColor(bgColor));
		titleText.setTextColor(Color.parseColor(bgColor));
			
		return view;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

}
