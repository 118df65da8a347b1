/*
 * Shows each CountryBean as a flag image from getCountryResId() plus the getCountry() text,
 * reusing one holder per recycled row. The adapter reads the caller's list directly, so the
 * caller's changes show only after the adapter is notified.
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
import com.gv.djc.bean.CountryBean;

import java.util.ArrayList;

public class CountryAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<CountryBean> countries;

	public CountryAdapter(Context context, ArrayList<CountryBean> countries) {
		this.context = context;
		this.countries = countries;
	}

	@Override
	public int getCount() {
		return countries.size();
	}

	@Override
	public Object getItem(int position) {
		return countries.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CountryViewHolder holder;
		// A view is inflated only for a new row. Recycled rows fetch their holder from the tag.
		// Both the image and the text are set on every bind, so no stale flag or text survives
		// recycling.
		if (convertView == null) {
			holder = new CountryViewHolder();
			convertView = LayoutInflater.from(context)
					.inflate(R.layout.country_item, null);
			holder.countryNumText = (TextView) convertView.findViewById(R.id.tv_country_num);
			holder.countryImage = (ImageView) convertView.findViewById(R.id.iv_country);
			convertView.setTag(holder);
		} else
			holder = (CountryViewHolder) convertView.getTag();

		int resId = countries.get(position).getCountryResId();
		holder.countryImage.setImageResource(resId);
		holder.countryNumText.setText(countries.get(position).getCountry());
		return convertView;
	}

	class CountryViewHolder {
		ImageView countryImage;
		TextView countryNumText;
	}

}
