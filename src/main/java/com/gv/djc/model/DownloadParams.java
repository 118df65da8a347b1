/*
 * Mutable bundle of public fields grouping a context, a DownCartoonQueue dialog, a
 * CartoonDownloadData manager and selection state.
 */
package com.gv.djc.model;

import android.content.Context;

import com.gv.djc.ui.DownCartoonQueue;

public class DownloadParams {
	public int type;
	public String title;
	public int position;
	public int selectedCount =0;
	public DownCartoonQueue dialog;
	public Context context;
	public CartoonDownloadData manager;
	public long lastUpdate;
	public boolean checked;
	
}
