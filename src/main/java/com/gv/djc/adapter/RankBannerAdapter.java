/*
 * Feeds a GridImageTxtView with at most the first three Book2 items, each showing a cover, a
 * title, a rank number and a rank background drawable. getView caches views in a RankBannerHolder
 * kept as the row's tag. getImageView and getTitleView let the grid find the cover and the title
 * in a view by id. getDescriptionView returns null, so no description view is offered.
 */
package com.gv.djc.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.gv.app.R;
import com.gv.djc.model.Book2;
import com.gv.djc.widget.GridImageTxtView;

import java.util.List;

public class RankBannerAdapter extends GridImageTxtView.BaseGridItemAdapter {
	
	private List<Book2> novelList;
	private Context context;
	private int layoutRes;
	
	public RankBannerAdapter(List<Book2> novelList, Context context, int layoutRes) {
		this.novelList = novelList;
		this.context = context;
		this.layoutRes = layoutRes;
	}
	
	@Override
	public int getCount() {
		// Caps the count at three: a list of 5 gives 3, and a list of 2 gives 2.
		if (novelList.size() <= 3) {
			return novelList.size();
		} 
		return 3;
	}

	@Override
	public Object getItem(int position) {
		// Positions wrap around the list size, so position 4 in a 3-item list returns item 1. An
		// empty list yields 0 instead of an item.
		if (novelList.size() != 0) {
			return novelList.get(position % novelList.size());
		}
		return 0;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RankBannerHolder rankBannerHolder;
		if (convertView == null) {
			rankBannerHolder = new RankBannerHolder();
			convertView = LayoutInflater.from(context).inflate(layoutRes, null);
			
			rankBannerHolder.image = (SimpleDraweeView) convertView.findViewById(R.id.item_rankimage);
			rankBannerHolder.nameText = (TextView) convertView.findViewById(R.id.item_rankname);
			rankBannerHolder.rankText = (TextView) convertView.findViewById(R.id.item_ranktxt);
			rankBannerHolder.bgIcon = (ImageView) convertView.findViewById(R.id.rkBGIcon);
			
			convertView.setTag(rankBannerHolder);
		} else {
			rankBannerHolder = (RankBannerHolder) convertView.getTag();
		}
		
		// The cover is set to centre-crop on every bind.
		rankBannerHolder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
		
		// For positions below getCount the modulo leaves the position unchanged, because the count
		// never exceeds the list size.
		int curPosition = position % novelList.size();
		
		Uri uri = Uri.parse(novelList.get(curPosition).getThumb());
		rankBannerHolder.image.setImageURI(uri);
		
		rankBannerHolder.nameText.setText(novelList.get(curPosition).getTitle());
		
		// The rank is 1-based, and ranks 1, 2 and 3 each get their own background drawable.
		int rank = curPosition + 1;
		rankBannerHolder.rankText.setText(rank + "");
		
		if (rank == 1) {
			rankBannerHolder.bgIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_rankbg_1st));
		} else if(rank == 2) {
			rankBannerHolder.bgIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_rankbg_2nd));
		} else if(rank == 3) {
			rankBannerHolder.bgIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_rankbg_3rd));
		}

		return convertView;
	}
	
	public class RankBannerHolder {
		public SimpleDraweeView image;
		public TextView nameText;
		public TextView rankText;
		public ImageView bgIcon;
	}

	@Override
	public ImageView getImageView(View view) {
		return (ImageView)view.findViewById(R.id.item_rankimage);
	}

	@Override
	public TextView getTitleView(View view) {
		return (TextView)view.findViewById(R.id.item_rankname);
	}

	@Override
	public TextView getDescriptionView(View view) {
		return null;
	}
}
