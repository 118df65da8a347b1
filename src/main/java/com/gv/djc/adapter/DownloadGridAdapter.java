/*
 * Shows TransferStats entries as GridView cells, each with a cover, a name, a chapter or size
 * line, a checkbox and a progress bar. getView rebinds a whole cell. refreshProgress redraws the
 * bar and text of one cell in place by finding its child view in the GridView, so setGridView must
 * be called first. The chapter count comes from a DownloadTaskList fetched through the app's API
 * client with item.getRetryCount() as the key. Edit mode switches the text to the current size and
 * shows the checkbox.
 */
package com.gv.djc.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.gv.app.AppContext;
import com.gv.app.R;
import com.gv.djc.model.DownloadTaskList;
import com.gv.djc.model.TransferStats;
import com.gv.djc.util.AppUtils;
import com.gv.djc.util.FileUtils;

import java.util.HashMap;
import java.util.List;

/**
 * 条目显示下载的进度条
 */

public class DownloadGridAdapter extends BaseAdapter {
	private Context context;
	private List<TransferStats> items;
	private boolean editMode = false;

	private GridView gridView;
	/**
	 * Keys are grid positions; any non-null value marks that cell checked, and getView reads it on
	 * every bind, so it must be set first.
	 */
	private HashMap<Integer, Integer> checkedMap;

	public class ViewHolder {
		public TextView nameText;
		public TextView extraText;
		public ProgressBar progressBar;
		public CheckBox checkBox;
		public SimpleDraweeView cover;
	}

	public DownloadGridAdapter(List<TransferStats> items, Context context,
			int layoutResId) {
		super();
		this.items = items;
		this.context = context;
		this.editMode = false;
		this.itemLayoutId = layoutResId;
	}

	private int itemLayoutId;

	public void setGridView(GridView gridView) {
		this.gridView = gridView;
	}

	public void setEditMode(boolean editMode) {
		this.editMode = editMode;
	}

	public void setCheckedMap(HashMap<Integer, Integer> checkedMap) {
		this.checkedMap = checkedMap;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	/**
	 * Updates one cell without notifyDataSetChanged. Positions outside the visible range return at
	 * once since they have no child view; inside it, the child index is position minus the first
	 * visible position, so with positions 10 to 17 visible, position 12 is child 2.
	 */
	public void refreshProgress(int position) {
		int start = gridView.getFirstVisiblePosition();
		int end = gridView.getLastVisiblePosition();

		if (position < start || position > end)
			return;

		View view = gridView.getChildAt(position - start);

		if (view != null) {
			ViewHolder holder = (ViewHolder) view.getTag();

			int pos = position % items.size();
			TransferStats item = items.get(pos);

			long downloaded = item.getCompletedSize();
			long totalSize = item.getTotalSize();

			// A completed task counts as fully downloaded even if its completed size lags behind
			// the total.
			if (item.isCompleted())
				downloaded = totalSize;

			// The bar shows the share not yet downloaded: with a total of 200 and 50 downloaded,
			// (200 - 50) * 100 / 200 = 75. The guard means the division runs only when the total
			// exceeds the downloaded size, and otherwise the bar stays 0.
			long percentage = 0L;
			if (totalSize - downloaded > 0)
				percentage = (totalSize - downloaded) * 100L / totalSize;

			holder.progressBar.setProgress((int) percentage);

			if (editMode) {
				String text = context.getResources().getString(
						R.string.current_size)
						+ FileUtils
								.formatSize(item.getCompletedSize());
				holder.extraText.setText(text);
			} else {
				// When nothing remains, the text shows getDownloadedChapter() + 1 chapters and the
				// bar is reset to 0; otherwise it shows getSizeNow().
				if (downloaded == totalSize) {
					final AppContext appContext = AppUtils
							.getAppContext(context);
					DownloadTaskList dtl = appContext
							.getApiClient().getDownloadTaskList(item.getRetryCount());

					String text = context.getResources()
							.getString(R.string.downloaded)
							+ (dtl.getDownloadedChapter() + 1);

					text += context.getResources().getString(
							R.string.chapter_2);

					holder.extraText.setText(text);
					holder.progressBar.setProgress(0);
				} else {
					String text = context.getResources()
							.getString(R.string.downloaded)
							+ item.getSizeNow();
					text += context.getResources().getString(
							R.string.chapter_2);

					holder.extraText.setText(text);
				}
			}
		}
	}

	@Override
	public Object getItem(int position) {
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
			convertView = LayoutInflater.from(context).inflate(itemLayoutId,
					null);
			holder.cover = (SimpleDraweeView) convertView
					.findViewById(R.id.item_downloadimage);
			holder.nameText = (TextView) convertView
					.findViewById(R.id.item_downloadname);
			holder.extraText = (TextView) convertView
					.findViewById(R.id.item_downloadextra);
			holder.checkBox = (CheckBox) convertView
					.findViewById(R.id.item_downloadChecked);
			holder.progressBar = (ProgressBar) convertView
					.findViewById(R.id.item_downloadprog);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The cover's placeholder, failure image and rounded 5dp border are reapplied on every
		// bind, not once per cell.
		GenericDraweeHierarchy hierarchy = holder.cover.getHierarchy();
		hierarchy.setPlaceholderImage(context.getResources().getDrawable(
				R.drawable.icon_cover_home02));
		hierarchy.setFailureImage(context.getResources().getDrawable(
				R.drawable.icon_cover_home02));

		RoundingParams vparams = RoundingParams.fromCornersRadius(AppUtils.dip2px(
				context, 5));
		vparams.setBorder(context.getResources().getColor(R.color.new_homepage_frame_color), 1.0f);
		hierarchy.setRoundingParams(vparams);

		holder.cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
		int pos = position % items.size();
		TransferStats item = items.get(pos);

		Uri uri = Uri.parse(item.getUrl());
		holder.cover.setImageURI(uri);
		holder.nameText.setText(items.get(pos).getName());

		if (this.editMode) {
			holder.checkBox.setVisibility(View.VISIBLE);

			// This label is a literal string, whereas refreshProgress builds the same line from
			// R.string.current_size.
			String text = "当前大小" + FileUtils.formatSize(item.getCompletedSize());

			holder.extraText.setText(text);
		} else {
			final AppContext appContext = AppUtils
					.getAppContext(context);
			DownloadTaskList dtl = appContext
					.getApiClient().getDownloadTaskList(item.getRetryCount());

			// Either branch shows the downloaded chapter count followed by the chapter label and
			// hides the checkbox.
			int chaptersDownloaded = dtl.getDownloadedChapter();
			if (chaptersDownloaded == item.getSizeNow()) {
				String text = context.getString(R.string.downloaded)
						+ item.getSizeNow();
				text += context.getString(R.string.chapter_2);

				holder.extraText.setText(text);
				holder.checkBox.setVisibility(View.INVISIBLE);
			} else {
				String text = context.getString(R.string.downloaded)
						+ chaptersDownloaded;
				text += context.getString(R.string.chapter_2);

				holder.extraText.setText(text);
				holder.checkBox.setVisibility(View.INVISIBLE);
			}
		}
		// HashMap.get returns null for missing positions, so unchecked cells need no entry; the
		// map itself must be non-null here even outside edit mode.
		holder.checkBox.setChecked(checkedMap.get(position) != null);

		// Same remaining-share calculation as refreshProgress, so both paths draw the bar alike.
		long downloaded = item.getCompletedSize();
		long totalSize = item.getTotalSize();

		if (item.isCompleted())
			downloaded = totalSize;

		long percentage = 0L;
		if (totalSize - downloaded > 0)
			percentage = (totalSize - downloaded) * 100L / totalSize;
		holder.progressBar.setProgress((int) percentage);

		return convertView;
	}

}
