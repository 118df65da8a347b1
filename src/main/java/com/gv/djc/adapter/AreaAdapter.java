/*
 * Binds CategoryNode entries to select_area_item rows, showing each node's class name and an arrow
 * whose visibility follows the mode field. getView inflates a row only when no recycled view is
 * given, caches its two child views in an AreaHolder kept as the view tag, and rebinds both views
 * on every call. setItems and setMode only replace fields, so the owner must call
 * notifyDataSetChanged for the list to change.
 */
package com.gv.djc.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gv.app.R;
import com.gv.djc.model.CategoryNode;
import com.gv.djc.util.AppUtils;

import java.util.List;

public class AreaAdapter extends BaseAdapter{

	protected List <CategoryNode> items;
	protected Activity activity;

	protected int mode;

	public AreaAdapter(Activity activity, List<CategoryNode> list, int mode){
		this.activity = activity;
		items = list;
		this.mode = mode;
	}

	public void setMode(int mode){
		this.mode = mode;
	}

	public void setItems(List <CategoryNode> list){
		items = list;
	}

	public List <CategoryNode> getItems(){
		return items;
	}

	@Override
	public int getCount() {
		// A null list, from the constructor or from setItems, makes this throw.
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			convertView = AppUtils.getInflater(activity).inflate(R.layout.select_area_item, null);

			AreaHolder holder = new AreaHolder();
			holder.titleView = (TextView)convertView.findViewById(R.id.title_txt);
			holder.arrowView = (ImageView)convertView.findViewById(R.id.arrow_img);

			convertView.setTag(holder);
		}

		AreaHolder holder = (AreaHolder)convertView.getTag();
		CategoryNode node = items.get(position);
		holder.titleView.setText(node.getClassName());

		// the arrow is only shown in mode 0
		if(mode == 0){
			holder.arrowView.setVisibility(View.VISIBLE);
		}else{
			// Visibility is set in both branches because a recycled row may still carry the state
			// from its previous binding.
			holder.arrowView.setVisibility(View.GONE);		
		}

		return convertView;
	}

	protected class AreaHolder{

		public TextView titleView;
		public ImageView arrowView;
	}
}
