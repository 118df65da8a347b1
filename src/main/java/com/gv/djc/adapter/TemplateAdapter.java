/*
 * Lists template thumbnails from an array of drawable resource ids, one row per entry, and reuses
 * rows through a ViewHolder kept in the view tag.
 */
package com.gv.djc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gv.app.R;

public class TemplateAdapter extends BaseAdapter {
	
	private int[] images;
	private Context context;

	public TemplateAdapter(Context context, int[] images) {
		this.context = context;
		this.images = images;
	}

	@Override
	public int getCount() {
		return images.length;
	}

	@Override
	public Object getItem(int position) {
		return images[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		final ViewHolder viewHolder;

		if (null == convertView) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.template_list_item, null);
			viewHolder.image = (ImageView) convertView.findViewById(R.id.template_list_item_img);
			viewHolder.content = (TextView) convertView.findViewById(R.id.template_list_item_content);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		viewHolder.image.setImageResource(images[position]);
		// Entry 0 is captioned as the blank page, and every other entry is numbered by its
		// position, so entry 3 reads "模板3".
		if(position == 0){
			viewHolder.content.setText("空白页");
		}else{
			viewHolder.content.setText("模板" + position);
		}
		
		return convertView;
	}
	
	/**
	 * Caches the views looked up once per inflated row.
	 */
	class ViewHolder {
		ImageView image;
		TextView content;
		TextView label;
	}

}
