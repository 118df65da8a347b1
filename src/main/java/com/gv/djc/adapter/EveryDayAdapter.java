/*
 * Lists DanmuStats entries in a ListView, each row showing a cover from its thumbnail URI, a
 * title, an optional update icon, a popularity count and a danmu count. Tapping a row's content
 * area passes the entry to openBook, which opens the book detail screen for its book id;
 * subclasses can override openBook to change that.
 */
package com.gv.djc.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.gv.app.R;
import com.garmelor.api.ApiUtils;
import com.gv.djc.model.Book2;
import com.gv.djc.model.DanmuStats;
import com.gv.djc.util.AppUtils;

import java.util.List;

/**
 * 本类是一个 ADAPTER，绑定ListView的样式。
 */
public class EveryDayAdapter extends BaseAdapter {

	Context context;
	/**
	 * Protected so subclasses can read it; getView indexes it directly, so positions must fall
	 * within its size.
	 */
	protected List<DanmuStats> items;

	public EveryDayAdapter(Context context,
			List<DanmuStats> items) {
		this.context = context;
		this.items = items;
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

	protected class ViewHolder {

		SimpleDraweeView cover;
		TextView nameText;
		TextView danmuText;
		TextView viewsText;
		View contentLayout;
		ImageView updateIcon;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			view = AppUtils.getInflater(context).inflate(
					R.layout.every_day_item, null);
			ViewHolder holder = new ViewHolder();
			holder.cover = (SimpleDraweeView) view.findViewById(R.id.img_view);
			holder.nameText = (TextView) view.findViewById(R.id.name_txt);
			holder.updateIcon = (ImageView) view
					.findViewById(R.id.updateTime_Img);
			holder.contentLayout = view.findViewById(R.id.content_layout);
			holder.danmuText = (TextView) view.findViewById(R.id.danmu_txt);
			holder.viewsText = (TextView) view.findViewById(R.id.views_txt);
			view.setTag(holder);
		}
		// Both fresh and recycled views carry their ViewHolder in the tag set above.
		ViewHolder holder = (ViewHolder) view.getTag();
		final DanmuStats stats = items.get(position);
		Uri uri = Uri.parse(stats.getThumb());
		holder.cover.setImageURI(uri);

		holder.nameText.setText(stats.getTitle());

		// A positive resource id selects the update icon; zero or less hides it with INVISIBLE,
		// which keeps its space in the layout.
		int resId = stats.getGxTypeResId();
		if (resId > 0) {
			holder.updateIcon.setVisibility(View.VISIBLE);
			holder.updateIcon.setImageDrawable(context.getResources()
					.getDrawable(resId));
		} else {
			holder.updateIcon.setVisibility(View.INVISIBLE);
		}

		String format = context.getResources().getString(R.string.popularity);
		holder.viewsText.setText(format + stats.getViewCount());

		String danmuFormat = context.getResources().getString(R.string.danma);
		// With 12 danmu the text is the danma label followed by ":12".
		holder.danmuText.setText(danmuFormat + ":" + stats.getDanmuNum());

		// A new listener is set on each bind, so a recycled row opens the entry it now shows
		// rather than an earlier one.
		holder.contentLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				openBook(stats);
			}
		});

		return view;
	}

	/**
	 * 功能说明： 跳转
	 */
	protected void openBook(Book2 book) {
		// DanmuStats entries arrive here as Book2, and only getBookId() decides which detail
		// screen opens.
		ApiUtils.openBookDetail(context, book.getBookId());
	}

}
