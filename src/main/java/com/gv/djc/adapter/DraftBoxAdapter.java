/*
 * Shows saved drafts in a two-column grid, where each entry of paths is a list of file paths and
 * only its first path is used. For that path, getView shows a square thumbnail loaded from the
 * file, the draft count of its folder from the app's API client, and the file's last-modified
 * date. In edit mode it also shows a checkbox whose state comes from checkedMap by position.
 */
package com.gv.djc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gv.app.AppContext;
import com.gv.app.R;
import com.gv.djc.util.AppUtils;
import com.gv.djc.util.ScreenUtils2;
import com.gv.djc.util.StringUtils;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class DraftBoxAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<ArrayList<String>> paths;
	private boolean editMode;
	private HashMap<Integer, Integer> checkedMap;
	/**
	 * Full screen width in pixels, read once in the constructor; cell images are sized from it.
	 */
	private float itemWidth;
	private AppContext appContext;

	public DraftBoxAdapter(Context context,
			ArrayList<ArrayList<String>> paths) {
		super();
		this.context = context;
		this.paths = paths;
		itemWidth = ScreenUtils2.getScreenWidth(context);
		appContext =AppUtils.getAppContext(context);
	}

	public void setEditMode(boolean editMode) {
		this.editMode = editMode;
	}

	public void setCheckedMap(HashMap<Integer, Integer> checkedMap) {
		this.checkedMap = checkedMap;
	}

	@Override
	public int getCount() {
		return paths.size();
	}

	@Override
	public Object getItem(int position) {
		return paths.get(position);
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

			convertView = LayoutInflater.from(context).inflate(
					R.layout.draft_box_item, null);

			holder.image = (ImageView) convertView
					.findViewById(R.id.draft_box_img_item);
			holder.checkBox = (CheckBox) convertView
					.findViewById(R.id.draft_box_check_item);
			holder.numText = (TextView) convertView
					.findViewById(R.id.draft_num_item);
			holder.timeText = (TextView) convertView
					.findViewById(R.id.draft_time_item);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Two square images share the screen width minus a 5dp gap: on a 1080-pixel screen at
		// density 3, (1080 - 15) / 2 = 532.5, cast to 532 pixels.
		float imgWidth = (itemWidth - com.gv.djc.util.DensityUtil.dip2px(
				context, 5.0f)) / 2.0f;
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) imgWidth, (int) imgWidth);
		holder.image.setLayoutParams(params);

		// Each inner list must hold at least one element, since get(0) is called on it.
		if (paths.get(position).get(0) != null) {
			// The draft folder is the first path up to its last '/', so "/a/b/c.jpg" gives "/a/b";
			// a path without '/' makes substring(0, -1) throw.
			int start = paths.get(position).get(0).lastIndexOf("/");
			String draftPath = paths.get(position).get(0).substring(0, start);

			String text = context.getString(R.string.draft) + appContext
					.getApiClient().getDraftCount(draftPath);
			holder.numText.setText(text);

			// File.lastModified returns 0 when the file is missing, and that 0 is what gets
			// formatted as the date.
			String date = StringUtils
					.formatDate(new File(paths.get(position).get(
							0))
							.lastModified());
			holder.timeText.setText(date);
			// ImageLoader takes a URI, so the local path is prefixed with the file scheme.
			ImageLoader.getInstance().displayImage(
					"file://" + paths.get(position).get(0), holder.image);

			if (editMode) {
				holder.checkBox.setVisibility(View.VISIBLE);
			} else {
				holder.checkBox.setVisibility(View.INVISIBLE);
			}
			// checkedMap must be set before the first bind; a null value for this position means
			// unchecked.
			boolean isCheck = checkedMap.get(position) != null;
			holder.checkBox.setChecked(isCheck);
		}

		return convertView;
	}

	class ViewHolder {
		ImageView image;
		TextView numText;
		TextView timeText;
		CheckBox checkBox;
	}
}
