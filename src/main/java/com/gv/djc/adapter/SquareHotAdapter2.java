/*
 * Binds SquareThemeWork items to rows inflated from infos_list, and reuses each row's child views
 * through a ViewHolder stored as the view tag. The constructor computes one item width from the
 * screen width. getView uses that width to size every thumbnail so the height keeps the work's own
 * width-to-height ratio. Tapping a row opens SquareDetailNewActivity for that work's id with
 * request code 1.
 */
package com.gv.djc.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.gv.app.R;
import com.garmelor.api.ApiUtils;
import com.gv.djc.bean.SquareThemeWork;
import com.gv.djc.model.AppUrls;
import com.gv.djc.ui.SquareDetailNewActivity;
import com.gv.djc.util.DensityUtil;
import com.gv.djc.util.ScreenUtils2;

import java.util.ArrayList;

public class SquareHotAdapter2 extends BaseAdapter{
	
	private Context context;
	private ArrayList<SquareThemeWork> works = new ArrayList<SquareThemeWork>();
	private String from;
	private float screenWidth = 0;
	private int itemWidth = 0;
	
	public SquareHotAdapter2(Context context, ArrayList<SquareThemeWork> works){
		this.context = context;
		this.works = works;
		this.screenWidth = ScreenUtils2.getScreenWidth(context);
		// Example: a 1080px screen at density 3 loses 90px for 30dp, leaving 990px, so each
		// thumbnail is 495px wide; this value is set only here.
		this.itemWidth = (int)((screenWidth - DensityUtil.dp2px(context, 30)) / 2);
	}
	
	public void setFrom(String from){
		this.from = from;
	}
	
	@Override
	public int getCount() {
		return works.size();
	}

	@Override
	public Object getItem(int position) {
		return works.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		final ViewHolder viewHolder;

		// A new row is inflated and its views are looked up once. A recycled row gets the cached
		// holder back from its tag, so every field below is refilled on each bind to replace the
		// previous item's data.
		if (null == convertView) {
			convertView = LayoutInflater.from(context).inflate(R.layout.infos_list, null);
			viewHolder = new ViewHolder();
			viewHolder.item = (LinearLayout) convertView.findViewById(R.id.news_list);
			viewHolder.picture = (SimpleDraweeView) convertView.findViewById(R.id.news_pic);
			
			viewHolder.headerImage = (SimpleDraweeView) convertView.findViewById(R.id.square_hot_item_headerimg);
			viewHolder.author = (TextView) convertView.findViewById(R.id.square_hot_item_author);
			viewHolder.content = (TextView) convertView.findViewById(R.id.square_hot_item_content);
			viewHolder.danmuCount = (CheckedTextView) convertView.findViewById(R.id.square_hot_item_danmu);
			viewHolder.praiseCount = (CheckedTextView) convertView.findViewById(R.id.square_hot_item_praise);
			viewHolder.commentCount = (CheckedTextView) convertView.findViewById(R.id.square_hot_item_comment);
			viewHolder.from = (TextView) convertView.findViewById(R.id.square_hot_item_from);
			viewHolder.pageCount = (TextView) convertView.findViewById(R.id.tv_square_works_pages);
			
			
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		Uri headerUri = Uri.parse(works.get(position).getHead());
		viewHolder.headerImage.setImageURI(headerUri);
		viewHolder.author.setText(works.get(position).getAuthor());
		// The label is the fixed prefix followed by the value from setFrom, read at bind time.
		viewHolder.from.setText(context.getString(R.string.square_work_item_from) + from);
		
		// Null or empty text hides the content view so the row collapses.
		if(works.get(position).getContent() != null && !works.get(position).getContent().isEmpty()){
			viewHolder.content.setVisibility(View.VISIBLE);
			viewHolder.content.setText(works.get(position).getContent());
		}else{
			viewHolder.content.setVisibility(View.GONE);
		}
		
		// Counts up to 998 are shown as digits, and 999 or more all read "999+"; the danmu view
		// carries the share count.
		if(works.get(position).getShare_count() < 999){
			viewHolder.danmuCount.setText(String.valueOf(works.get(position).getShare_count()));
		}else{
			viewHolder.danmuCount.setText("999+");
		}
		
		if(works.get(position).getComment_num() < 999){
			viewHolder.commentCount.setText(String.valueOf(works.get(position).getComment_num()));
		}else{
			viewHolder.commentCount.setText("999+");
		}
		
		if(works.get(position).getPraise() < 999){
			viewHolder.praiseCount.setText(String.valueOf(works.get(position).getPraise()));
		}else{
			viewHolder.praiseCount.setText("999+");
		}
		
		viewHolder.pageCount.setText(String.valueOf(works.get(position).getPage_count()));
		
		// A fresh listener is set on every bind, so the captured position is the row's current one
		// and not the one the recycled view was built for.
		viewHolder.item.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, SquareDetailNewActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("id", works.get(position).getId());
				intent.putExtras(bundle);
				((Activity) context).startActivityForResult(intent, 1);
			}
		});
		
		/**
		 * 计算图片显示的比例
		 */
		float workWidth = works.get(position).getW();
		// Example: a 600x900 work at 495px wide gives 495/600*900 = 742.5, truncated to 742px.
		float s = (float)itemWidth / workWidth;
		float height = s * (works.get(position).getH());
		
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(itemWidth, (int)height);
		viewHolder.picture.setLayoutParams(lp);
		// FIT_XY stretches the image to these bounds, which already follow the work's ratio.
		viewHolder.picture.setScaleType(ImageView.ScaleType.FIT_XY);
		
		// The server base resolved from the work's server id is joined with its thumb path, then
		// passed to insertFileSuffix with "_s".
		Uri uri = Uri.parse(ApiUtils.insertFileSuffix(AppUrls.parse(works.get(position).getSrc_server_id()) + works.get(position).getThumb(), "_s"));
		viewHolder.picture.setImageURI(uri);
		
		return convertView;
	}
	
	/**
	 * Caches one inflated row's child views so that recycled rows skip findViewById.
	 */
	class ViewHolder {
		SimpleDraweeView picture;
		LinearLayout item;
		SimpleDraweeView headerImage;
		TextView author;
		TextView content;
		CheckedTextView danmuCount;
		CheckedTextView praiseCount;
		CheckedTextView commentCount;
		TextView from;
		TextView pageCount;
	}

}
