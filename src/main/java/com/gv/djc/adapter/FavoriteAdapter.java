/*
 * Shows PlayHistory entries in the layout given to the constructor, each with a rounded cover, a
 * name, two flags and a checkbox. getView inflates and caches the views on first use, then rebinds
 * them on each call. Each rebind reapplies the cover's placeholder, failure image and 5dp rounded
 * border. Edit mode and checked entries come from setEditMode and setCheckedMap, and checkedMap
 * must be set before any row is drawn.
 */
package com.gv.djc.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.gv.app.R;
import com.gv.djc.model.PlayHistory;
import com.gv.djc.util.AppUtils;

import java.util.List;

public class FavoriteAdapter extends BaseAdapter {

	private Context context;
	private List<PlayHistory> items;
	/**
	 * Keyed by row position; a non-null entry marks that row checked.
	 */
	private SparseArray<PlayHistory> checkedMap;
	private boolean editMode = false;

	private int layoutRes;

	public class ViewHolder {
		public TextView nameText;
		public ImageView updateFlag;
		public ImageView newFlag;
		public CheckBox checkBox;
		public SimpleDraweeView cover;

	}

	public FavoriteAdapter(List<PlayHistory> items, Context context,
			int layoutResId) {
		super();
		this.items = items;
		this.context = context;
		this.editMode = false;

		this.layoutRes = layoutResId;
	}

	public void setEditMode(boolean editMode) {
		this.editMode = editMode;
	}

	public void setCheckedMap(SparseArray<PlayHistory> checkedMap) {
		this.checkedMap = checkedMap;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the view draws no rows instead of failing.
		int count = 0;
		if (items != null)
			count = items.size();
		return count;
	}

	/**
	 * Returns the same list the adapter reads, so changes made through it show on the next redraw.
	 */
	public List<PlayHistory> getItems() {
		return items;
	}

	@Override
	public Object getItem(int position) {
		// With no items this returns Integer 0 instead of a PlayHistory; otherwise the position
		// wraps, so position 7 of 5 items gives item 2.
		return items.size() == 0 ? Integer.valueOf(0) : items.get(position
				% items.size());
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(layoutRes, null);
			holder.cover = (SimpleDraweeView) convertView
					.findViewById(R.id.item_favorimage);
			holder.nameText = (TextView) convertView
					.findViewById(R.id.item_favorname);

			holder.checkBox = (CheckBox) convertView
					.findViewById(R.id.item_favorChecked);
			holder.newFlag = (ImageView) convertView
					.findViewById(R.id.item_favornewflag);
			holder.updateFlag = (ImageView) convertView
					.findViewById(R.id.update_img);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// getView is only called while getCount is above zero, so the modulo has a nonzero
		// divisor.
		int pos = position % items.size();
		PlayHistory item = items.get(pos);

		GenericDraweeHierarchy hierarchy = holder.cover.getHierarchy();
		hierarchy.setPlaceholderImage(context.getResources().getDrawable(
				R.drawable.icon_cover_home02));
		hierarchy.setFailureImage(context.getResources().getDrawable(
				R.drawable.icon_cover_home02));

		RoundingParams vparams = RoundingParams.fromCornersRadius(AppUtils.dip2px(
				context, 5));
		vparams.setBorder(context.getResources().getColor(R.color.new_homepage_frame_color), 1.0f);
		hierarchy.setRoundingParams(vparams);

		// The cover URI is taken from getTitle() and skipped when that is empty, while the name
		// text below comes from getUrl().
		if (item != null && !TextUtils.isEmpty(item.getTitle())) {
			Uri uri = Uri.parse(item.getTitle());
			holder.cover.setImageURI(uri);
		}
		holder.nameText.setText(item.getUrl());

		// isExpired shows newFlag and a getQuality() above 0 shows updateFlag; each flag is hidden
		// with INVISIBLE otherwise, so recycled rows do not keep an earlier state.
		if (item.isExpired())
			holder.newFlag.setVisibility(View.VISIBLE);
		else
			holder.newFlag.setVisibility(View.INVISIBLE);

		if (item.getQuality() > 0) {
			holder.updateFlag.setVisibility(View.VISIBLE);
		} else {
			holder.updateFlag.setVisibility(View.INVISIBLE);
		}

		// Visibility follows editMode, but the checked state below is applied in either mode.
		if (this.editMode) {
			holder.checkBox.setVisibility(View.VISIBLE);
		} else {
			holder.checkBox.setVisibility(View.INVISIBLE);
		}
		// SparseArray.get returns null for missing keys, so only positions present in checkedMap
		// show checked.
		boolean isCheck = checkedMap.get(position) != null;
		holder.checkBox.setChecked(isCheck);

		return convertView;
	}

}
