/*
 * Shows each DownloadTask as a ListView row with its name, downloaded and total size, a progress
 * bar, and a status icon for complete, paused, downloading or waiting. getView inflates the row
 * and caches its views in a ViewHolder on first use, then rebinds the row on every call. The
 * rebind stores the current task on the pause and delete areas so their click handlers can pass it
 * to the OnDownloadActionListener. It also switches those areas by edit mode and highlights the
 * row whose task matches the saved reading position. setEditMode and setCheckedStates only store
 * state, which shows on the next getView.
 */
package com.gv.djc.adapter;

import android.content.Context;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.gv.app.AppContext;
import com.gv.app.R;
import com.gv.djc.model.DownloadProgress;
import com.gv.djc.model.DownloadTask;
import com.gv.djc.util.AppUtils;
import com.gv.djc.util.FileUtils;

import java.util.List;

/**
 * 条目显示下载集的进度条
 */

public class DownloadDetailAdapter extends BaseAdapter {
	private Context context;
	private List<DownloadTask> items;
	private boolean editMode = false;
	/**
	 * Checked flags keyed by each task's getErrorCode() value, where a nonzero entry means
	 * checked; it is read only in edit mode, so it must be set before edit mode is turned on.
	 */
	private SparseIntArray checkedStates;

	/**
	 * May be null; both click handlers check it before forwarding.
	 */
	private OnDownloadActionListener listener;

	public class ViewHolder {
		public TextView nameText;
		public TextView sizeText;
		public ProgressBar progressBar;
		public LinearLayout layout;
		public CheckBox checkBox;

		public ImageView statusIcon;
		public View pauseLayout;
		public View deleteLayout;
	}

	/**
	 * 下载管理菜单的回调方法接口
	 * 
	 */
	public interface OnDownloadActionListener {
		/**
		 * 下载管理菜单删除键的响应回调事件
		 * 
		 * @param item
		 */
		public void onDeleteClick(DownloadTask item);

		/**
		 * 下载管理菜单暂停键的响应回调事件
		 * 
		 * @param item
		 */
		public void onPauseClick(DownloadTask item);
	}

	public DownloadDetailAdapter(List<DownloadTask> items, Context context,
			OnDownloadActionListener l) {
		super();
		this.items = items;
		this.context = context;
		this.editMode = false;

		this.listener = l;
	}

	public void setEditMode(boolean editMode) {
		this.editMode = editMode;
	}

	public void setCheckedStates(SparseIntArray checkedStates) {
		this.checkedStates = checkedStates;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		// With an empty list this returns Integer 0 instead of a task; otherwise the position
		// wraps by the list size, so with 4 items position 5 maps to item 1.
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
			convertView = LayoutInflater.from(context).inflate(
					R.layout.download_details_item, null);
			holder.layout = (LinearLayout) convertView
					.findViewById(R.id.dl_detail_item_layout);
			holder.nameText = (TextView) convertView
					.findViewById(R.id.ds_details_txt_name);
			holder.sizeText = (TextView) convertView
					.findViewById(R.id.ds_details_txt_size);
			holder.progressBar = (ProgressBar) convertView
					.findViewById(R.id.down_progress);

			holder.statusIcon = (ImageView) convertView
					.findViewById(R.id.dl_down_pause_wait_img);
			holder.checkBox = (CheckBox) convertView
					.findViewById(R.id.dl_details_sel_cb);

			holder.deleteLayout = convertView
					.findViewById(R.id.dl_down_del_layout);
			// The handler reads the task from the view's tag instead of capturing it, because the
			// view is reused; each getView call retags it with the task now shown.
			holder.deleteLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					DownloadTask item = (DownloadTask) v.getTag();

					if (listener != null)
						listener.onDeleteClick(item);
				}
			});

			holder.pauseLayout = convertView
					.findViewById(R.id.dl_down_pause_wait_layout);
			holder.pauseLayout
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							DownloadTask item = (DownloadTask) v.getTag();

							if (listener != null)
								listener.onPauseClick(item);
						}
					});

			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
			// A completed task swaps in a different progress drawable, so a recycled row gets the
			// ordinary download drawable back before it is rebound.
			holder.progressBar.setProgressDrawable(context.getResources()
					.getDrawable(R.drawable.download_progressbar));

		}
		// getView only runs while getCount is above zero, so the modulo never divides by zero.
		int pos = position % items.size();
		DownloadTask item = items.get(pos);

		holder.deleteLayout.setTag(item);
		holder.pauseLayout.setTag(item);

		holder.nameText.setText(item.getFileName());

		if (this.editMode) {
			holder.pauseLayout.setVisibility(View.INVISIBLE);
			holder.deleteLayout.setVisibility(View.VISIBLE);

			// SparseIntArray.get returns 0 for missing keys, so tasks absent from checkedStates
			// show unchecked.
			int state = checkedStates.get(item.getErrorCode());
			holder.checkBox.setChecked(state == 0 ? false : true);

		} else {
			holder.pauseLayout.setVisibility(View.VISIBLE);
			holder.deleteLayout.setVisibility(View.INVISIBLE);
		}
		// Starts as the downloaded size; a completed task replaces it with the total, so its text
		// reads total/total.
		String formated = FileUtils.formatSize(item.getDownloadedSize());
		if (item.isComplete()) {

			// Complete tasks are drawn full at 100 whatever getProgressPercent reports.
			holder.progressBar.setProgress(100);

			holder.progressBar.setProgressDrawable(context.getResources()
					.getDrawable(R.drawable.download_complete_progressbar));
			holder.statusIcon.setImageDrawable(context.getResources()
					.getDrawable(R.drawable.icon_download_finish));

			formated = FileUtils.formatSize(item.getTotalSize());
		} else if (item.isPaused()) {

			// Paused, downloading and waiting tasks all show getProgressPercent cast to int; they
			// differ only in the status icon.
			long percent = item.getProgressPercent();
			holder.progressBar.setProgress((int) percent);

			holder.statusIcon.setImageDrawable(context.getResources()
					.getDrawable(R.drawable.icon_download_start));
		} else if (item.isDownloading()) {

			long percent = item.getProgressPercent();
			holder.progressBar.setProgress((int) percent);

			holder.statusIcon.setImageDrawable(context.getResources()
					.getDrawable(R.drawable.icon_download_stop));
		} else if (item.isWaiting()) {
			long percent = item.getProgressPercent();
			holder.progressBar.setProgress((int) percent);

			holder.statusIcon.setImageDrawable(context.getResources()
					.getDrawable(R.drawable.icon_download_wait));
		}
		formated += "/";
		formated += FileUtils.formatSize(item.getTotalSize());
		holder.sizeText.setText(formated);
		// 判断是否是阅读记录的位置
		final AppContext appContext = AppUtils.getAppContext(context);
		// Looks up the saved reading position under this task's getPriority() key; an offset of -1
		// means none is saved, and the row is highlighted only when the offset equals the task's
		// getErrorCode().
		final DownloadProgress lastDownPro = appContext
				.getApiClient().getDownloadProgress(
						item.getPriority());
		if (lastDownPro.getOffset() != -1&&lastDownPro.getOffset()==item.getErrorCode()) {
			
			holder.layout.setBackgroundDrawable(context.getResources()
					.getDrawable(R.drawable.bookdown_readstate_drawable));
		} else {
			// Clearing the background is needed because a recycled row may still carry the
			// highlight.
			holder.layout.setBackgroundDrawable(null);
		}

		return convertView;
	}
}
