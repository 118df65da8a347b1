/*
 * Shows AttrItem entries as checkboxes and keeps each item's check state in step with its box,
 * with a single-choice rule or a cap of three checked items depending on mode. Each bind detaches
 * the old change listener, draws the stored state, then attaches a listener that writes the new
 * state to the item, applies the mode rule across the whole list, redraws through
 * notifyDataSetChanged and informs the optional OnAttrCheckedListener.
 */
package com.gv.djc.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.gv.app.R;
import com.gv.djc.model.AttrItem;
import com.gv.djc.util.AppUtils;

import java.util.List;

public class AttrAdapter extends BaseAdapter{

	protected List <AttrItem> items;
	protected Activity activity;
	protected OnAttrCheckedListener listener;

	// 1: single choice; 0 and 2: at most three items
	protected int mode;

	public AttrAdapter(Activity activity, List <AttrItem> list){
		this.activity = activity;
		items = list;
	}

	public void setMode(int mode){
		this.mode = mode;
	}

	public int getMode(){
		return mode;
	}

	@Override
	public int getCount() {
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

	public void setListener(OnAttrCheckedListener listener){
		this.listener = listener;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			LayoutInflater inflater = AppUtils.getInflater(activity);
			AttrHolder holder = new AttrHolder();
			convertView = inflater.inflate(R.layout.select_attr_item, null);
			holder.checkBox = (CheckBox)convertView.findViewById(R.id.check_item);
			convertView.setTag(holder);
		}

		AttrHolder holder = (AttrHolder)convertView.getTag();

		final AttrItem item = items.get(position);
		// Detaching first stops setChecked on a recycled box from firing the listener bound for
		// another row, which would change that row's item.
		holder.checkBox.setOnCheckedChangeListener(null);
		holder.checkBox.setChecked(item.isChecked());
		holder.checkBox.setText(item.getName());

		holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton checkBox, boolean isChecked) {
				
				int checked = isChecked ? 1 : 0; 
				item.setCheckState(checked);
				
				if (getMode()==1){
					if(checkBox.isChecked()){
						// In single choice every other item is cleared; unchecking the only
						// checked box leaves none checked.
						for(int i=0;i<items.size();i++){
							if(i!=position){
								AttrItem item = items.get(i);
								item.setCheckState(0);
							}
						}
					}	
				}else if(getMode() == 0 || getMode() == 2){
					// countChecked sums the states, which this code sets only to 0 or 1. With
					// three already checked, checking a fourth gives 4, so this item is set back
					// to 0 and notifyDataSetChanged redraws its box unchecked.
					if(countChecked() > 3){
						item.setCheckState(0);
						AppUtils.showMessage(activity, "最多选择3个...");
					}
				}
				
				notifyDataSetChanged();

				if(listener != null) listener.onChecked(item, true);				
				
			}
		});

		return convertView;
	}

	private int countChecked(){
		int checked = 0;
		for(int i=0;i<items.size();i++){
			checked += items.get(i).getCheckState();
		}
		return checked;
	}

	public interface OnAttrCheckedListener{
		public void onChecked(AttrItem item, boolean isChecked);
	}

	protected class AttrHolder{
		CheckBox checkBox;
	}
}
