/*
 * Lays out share targets from two parallel arrays of resource ids, an icon drawable and a label
 * string per entry, and reports taps on an icon to OnShareClickListener with that icon id and
 * position. The row count comes from iconIds, so textIds must have at least as many entries. Views
 * are looked up on every bind and the click listener is replaced each time, so a recycled row
 * reports its current position.
 */
package com.gv.djc.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gv.app.R;
import com.gv.djc.util.AppUtils;

public class ShareAdapter extends BaseAdapter {

	protected Context context;
	protected int [] iconIds;
	protected int [] textIds;
	protected OnShareClickListener listener;

	public ShareAdapter(Context context, int [] iconIds, int []textIds, OnShareClickListener listener){
		this.context = context;
		this.iconIds = iconIds;
		this.listener = listener;
		this.textIds = textIds;
	}

	@Override
	public int getCount() {
		return iconIds.length;
	}

	@Override
	public Object getItem(int position) {
		// The item is the icon's drawable resource id, boxed as an Integer.
		return iconIds[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			convertView = AppUtils.getInflater(context).inflate(R.layout.share_item, null);
		}

		ImageView shareImgView = (ImageView)convertView.findViewById(R.id.share_img);
		final int iconId = iconIds[position]; 

		shareImgView.setImageResource(iconId);

		shareImgView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(listener != null) listener.onShareClick(iconId, position);				
			}
		});

		TextView textView = (TextView)convertView.findViewById(R.id.share_txt);
		textView.setText(textIds[position]);

		return convertView;
	}

	public interface OnShareClickListener{
		public void onShareClick(int iconId, int position);
	}
}
