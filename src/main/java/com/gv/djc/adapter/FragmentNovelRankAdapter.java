/*
 * Builds the rows of a rank list from MainRankInfo entries. Each row shows a rounded cover loaded
 * through Fresco, the rank name and a fixed tagline chosen by position, and tapping it opens
 * NovelRankDetailActivity for that rank. The cover address is picUrlPrefix followed by the entry's
 * picture path, so setPicUrlPrefix has to be called before the list is shown. Row views are cached
 * in a RankItemHolder kept as the row's tag.
 */
package com.gv.djc.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.gv.app.R;
import com.gv.djc.qcbean.MainRankInfo;
import com.gv.djc.ui.NovelRankDetailActivity;
import com.gv.djc.util.AppUtils;

import java.util.ArrayList;

public class FragmentNovelRankAdapter extends BaseAdapter {

	private ArrayList<MainRankInfo> rankList;
	private Context context;
	/**
	 * Prepended to each entry's pic url when the cover Uri is built; it stays null until
	 * setPicUrlPrefix is called.
	 */
	private String picUrlPrefix;

	public FragmentNovelRankAdapter(Context context,
			ArrayList<MainRankInfo> rankList) {
		this.context = context;
		this.rankList = rankList;
	}
	
	public void setPicUrlPrefix(String picUrlPrefix) {
		this.picUrlPrefix = picUrlPrefix;
	}

	@Override
	public int getCount() {
		return rankList.size();
	}

	@Override
	public Object getItem(int position) {
		return rankList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		RankItemHolder rankItemHolder;
		// The holder is created only when a row is freshly inflated and is stored as its tag, so
		// each view is looked up once; reused rows get the holder back from getTag.
		if (convertView == null) {
			rankItemHolder = new RankItemHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.fragment_novel_rank_list_item, null);
			rankItemHolder.image = (SimpleDraweeView) convertView
					.findViewById(R.id.fragment_novel_rank_img_item);
			rankItemHolder.flagImage = (ImageView) convertView
					.findViewById(R.id.fragment_novel_rank_flag_img_item);
			rankItemHolder.nameText = (TextView) convertView
					.findViewById(R.id.fragment_novel_rank_name_item);
			rankItemHolder.describeText = (TextView) convertView
					.findViewById(R.id.fragment_novel_rank_describe_item);
			rankItemHolder.contentLayout = (RelativeLayout) convertView
					.findViewById(R.id.novel_rank_item_content);

			convertView.setTag(rankItemHolder);
		} else {
			rankItemHolder = (RankItemHolder) convertView.getTag();
		}

		// The hierarchy is set up again on every bind: the failure image, a 5 dp corner radius
		// converted by AppUtils.dpToPx, and a 1 px border in the frame colour.
		GenericDraweeHierarchy hierarchy = rankItemHolder.image.getHierarchy();
		hierarchy.setFailureImage(context.getResources().getDrawable(
				R.drawable.icon_cover_home01));
		
		RoundingParams roundingParams = RoundingParams.fromCornersRadius(AppUtils.dpToPx(context, 5));
		roundingParams.setBorder(context.getResources().getColor(R.color.new_homepage_frame_color), 1.0f);
		hierarchy.setRoundingParams(roundingParams);

		Uri uri = Uri.parse(picUrlPrefix + rankList.get(position).getPic_url());
		rankItemHolder.image.setImageURI(uri);
		
		rankItemHolder.nameText.setText(rankList.get(position).getRank_name());
		// Rows 0, 1 and 2 each get their own tagline; every later row shares the fourth one.
		if (position == 0) {
			rankItemHolder.describeText.setText("全是突破天际的神作~天际好可怜 (´・ω・｀)");
		} else if(position == 1) {
			rankItemHolder.describeText.setText("大大们请务必收下我的膝盖~(シ_ _)シ");
		} else if(position == 2) {
			rankItemHolder.describeText.setText("入坑是件幸福又痛苦的事啊!ㄟ(▔,▔)ㄏ");
		} else {
			rankItemHolder.describeText.setText("少女心收割机运作开始!嗡~嗡~嗡٩( º﹃º٩ )");
		}

		// A new listener replaces the old one on each bind, so a reused row opens the rank now at
		// its position. The rank id goes into the extras under "id".
		rankItemHolder.contentLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,
						NovelRankDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("id", rankList.get(position).getRank_id());
				intent.putExtras(bundle);
				context.startActivity(intent);
			}
		});

		return convertView;
	}

	/**
	 * Caches a row's views so findViewById runs only once per inflated row.
	 */
	class RankItemHolder {
		SimpleDraweeView image;
		ImageView flagImage;
		TextView nameText;
		TextView describeText;
		RelativeLayout contentLayout;
	}
}
