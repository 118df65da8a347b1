/*
 * Holds references to the views of one download row and an optional ItemActionListener for its
 * left button, right button and check box. Only itemView is assigned in this class. The other view
 * fields are protected and stay null unless a subclass fills them, so their getters return null
 * here.
 */
package com.gv.djc.model;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

public class DownloadViewHolder {
	protected View itemView;
	protected ImageView coverView;
	protected TextView titleView;
	protected TextView subtitleView;
	protected TextView sizeView;
	protected ProgressBar progressBar;
	protected Button leftButton;
	protected Button rightButton;
	protected View statusView;
	protected View checkContainer;
	protected CheckBox checkBox;
	protected ItemActionListener listener = null;

	/**
	 * Each callback receives the row's DownloadTask rather than a view or position.
	 */
	public interface ItemActionListener {
		public void onLeftClick(DownloadTask task);

		public void onRightClick(DownloadTask task);

		public void onCheckChanged(DownloadTask task);
	}

	public DownloadViewHolder() {
		super();
	}

	public DownloadViewHolder(View itemView) {
		super();
		setItemView(itemView);
	}

	public void setListener(ItemActionListener listener) {
		this.listener = listener;
	}

	/**
	 * Stores the view only; no child views are looked up here.
	 */
	public void setItemView(View itemView) {
		this.itemView = itemView;
		if (this.itemView != null) {
		}
	}

	public View getItemView() {
		return itemView;
	}

	public TextView getTitleView() {
		return titleView;
	}

	public TextView getSubtitleView() {
		return subtitleView;
	}

	public TextView getSizeView() {
		return sizeView;
	}

	public ProgressBar getProgressBar() {
		return progressBar;
	}

	/**
	 * True once a non-null item view has been set.
	 */
	public boolean hasView() {
		return itemView != null;
	}

	public Button getLeftButton() {
		return leftButton;
	}

	public Button getRightButton() {
		return rightButton;
	}

	public View getStatusView() {
		return statusView;
	}

	public ImageView getCoverView() {
		return coverView;
	}

	public View getCheckContainer() {
		return checkContainer;
	}
	public CheckBox getCheckBox() {
		return checkBox;
	}
}
