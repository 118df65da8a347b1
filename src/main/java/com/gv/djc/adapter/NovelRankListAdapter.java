/*
 * Builds ranked rows from Book2 items: a rounded cover, the title, the view count, the author, a
 * 1-based rank number and an update icon. Tapping a row opens NovelDetailActivity for that book.
 * Views are found once per inflated row and kept in a NovelRankItemHolder tag. Each bind then sets
 * every shown value again from the item at that position, so a reused row carries nothing over.
 */
package com.gv.djc.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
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
import com.gv.djc.model.Book2;
import com.gv.djc.ui.NovelDetailActivity;

import java.util.ArrayList;

public class NovelRankListAdapter extends BaseAdapter {

	private ArrayList<Book2> novelList;
	private Context context;
	private String picUrlPrefix;

	public NovelRankListAdapter(Context context, ArrayList<Book2> novelList) {
		this.context = context;
		this.novelList = novelList;
	}

	public void setPicUrlPrefix(String picUrlPrefix) {
		this.picUrlPrefix = picUrlPrefix;
	}

	@Override
	public int getCount() {
		return novelList.size();
	}

	@Override
	public Object getItem(int position) {
		return novelList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		NovelRankItemHolder novelRankItemHolder;
		// Only a freshly inflated row gets a new holder, filled by id and stored as the tag;
		// reused rows take it back from getTag.
		if (convertView == null) {
			novelRankItemHolder = new NovelRankItemHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.novel_rank_list_item, null);

			novelRankItemHolder.image = (SimpleDraweeView) convertView
					.findViewById(R.id.fragment_novel_rank_img_item);
			novelRankItemHolder.flagImage = (ImageView) convertView
					.findViewById(R.id.fragment_novel_rank_flag_img_item);
			novelRankItemHolder.nameText = (TextView) convertView
					.findViewById(R.id.fragment_novel_rank_name_item);
			novelRankItemHolder.describeText = (TextView) convertView
					.findViewById(R.id.fragment_novel_rank_describe_item);
			novelRankItemHolder.contentLayout = (RelativeLayout) convertView
					.findViewById(R.id.novel_rank_item_content);
			novelRankItemHolder.authorText = (TextView) convertView
					.findViewById(R.id.fragment_novel_rank_author_item);
			novelRankItemHolder.numText = (TextView) convertView
					.findViewById(R.id.rank_list_item_num);
			novelRankItemHolder.stateImage = (ImageView) convertView
					.findViewById(R.id.book_state);
			novelRankItemHolder.gxImage = (ImageView) convertView
					.findViewById(R.id.book_gx);

			convertView.setTag(novelRankItemHolder);
		} else {
			novelRankItemHolder = (NovelRankItemHolder) convertView.getTag();
		}

		// The placeholder and failure images, 5 dp corners and a 1 px frame border are set again
		// on every bind, before the cover Uri from the item's thumb is applied.
		GenericDraweeHierarchy hierarchy = novelRankItemHolder.image
				.getHierarchy();
		hierarchy.setPlaceholderImage(context.getResources().getDrawable(
				R.drawable.icon_cover_home01));
		hierarchy.setFailureImage(context.getResources().getDrawable(
				R.drawable.icon_cover_home01));

        RoundingParams roundingParams = RoundingParams.fromCornersRadius(dpToPx(context, 5));
        roundingParams.setBorder(context.getResources().getColor(R.color.new_homepage_frame_color), 1.0f);
        hierarchy.setRoundingParams(roundingParams);

		Uri uri = Uri.parse(novelList.get(position).getThumb());
		novelRankItemHolder.image.setImageURI(uri);
		novelRankItemHolder.nameText.setText(novelList.get(position).getTitle());
		// The describe line shows the item's view count as text.
		novelRankItemHolder.describeText.setText(String.valueOf(novelList
				.get(position).getViewCount()));
		novelRankItemHolder.authorText.setText(novelList.get(position)
				.getAuthor());
		// Rank numbers are 1-based, so position 0 shows "1". The first row's number gets a
		// different colour from all the others, and both branches set a colour so reused rows are
		// reset.
		novelRankItemHolder.numText.setText(String.valueOf(position + 1));

		if (position == 0) {
			novelRankItemHolder.numText.setTextColor(Color
					.parseColor("#fa5451"));
		} else {
			novelRankItemHolder.numText.setTextColor(Color
					.parseColor("#cbcbcb"));
		}

		// The update icon needs two conditions: the book must report isDownloading and have a
		// drawable id above 0. Otherwise the icon is hidden with GONE.
		if (novelList.get(position).isDownloading()) {
			int phfId_gx = novelList.get(position).getGxTypeResId();

			if (phfId_gx > 0) {
				novelRankItemHolder.gxImage.setVisibility(View.VISIBLE);
				novelRankItemHolder.gxImage.setImageDrawable(context
						.getResources().getDrawable(phfId_gx));
			} else {
				novelRankItemHolder.gxImage.setVisibility(View.GONE);
			}
		} else {
			novelRankItemHolder.gxImage.setVisibility(View.GONE);

		}

		// The listener is replaced on each bind and captures the final position, so a reused row
		// opens the book shown there now. The book id goes into the extras as a string under
		// "bookid".
		novelRankItemHolder.contentLayout
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context,
								NovelDetailActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString(
								"bookid",
								String.valueOf(novelList.get(position)
										.getBookId()));
						intent.putExtras(bundle);
						context.startActivity(intent);
					}
				});

		return convertView;
	}

	/**
	 * Caches a row's views, which are found once per inflation.
	 */
	class NovelRankItemHolder {
		SimpleDraweeView image;
		ImageView flagImage;
		TextView nameText;
		TextView describeText;
		TextView authorText;
		TextView numText;
		RelativeLayout contentLayout;
		ImageView stateImage;
		ImageView gxImage;
	}

	/**
	 * Converts dp to pixels by density with half-up rounding: 5 dp at density 2.0 gives (int)(10 +
	 * 0.5) = 10, and at 1.5 it gives 8.
	 */
	private int dpToPx(Context context, int dp){  
        final float scale = context.getResources().getDisplayMetrics().density;  
				return (int) (dp * scale + 0.5f);
    }
	
}
