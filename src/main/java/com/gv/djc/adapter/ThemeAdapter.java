/*
 * Lists followed themes held as DownloadRecord objects, reading its fields for theme data.
 * getTitle() supplies the name, getSortIndex() the post count, getThumb() the image path after
 * imageBaseUrl, getSavePath() a bracketed label list and getState() the theme id. setCancelMode
 * switches the rows to an unfollow mode. A row tap opens SquareThemeActivity. Tapping the cancel
 * text shows a TextLoadingDialog and calls cancelConcern, which sends a QueryIdRequest with type
 * 0. When the returned id matches, the record is removed from the shared list and the view
 * refreshes, and onFinished closes the dialog.
 */
package com.gv.djc.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.gv.app.ApiException;
import com.gv.app.AppContext;
import com.gv.app.R;
import com.gv.djc.model.ApiError;
import com.gv.djc.model.DownloadRecord;
import com.gv.djc.request.QueryIdRequest;
import com.gv.djc.ui.SquareThemeActivity;
import com.gv.djc.util.AppUtils;
import com.gv.djc.util.BaseRequest;
import com.gv.djc.widget.TextLoadingDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

public class ThemeAdapter extends BaseAdapter {
	private ArrayList<DownloadRecord> themes;
	private Context context;
	/**
	 * Prefixed as-is to each thumb path. If it is never set, Java string joining turns the null
	 * base into the text "null" in front of the path.
	 */
	private String imageBaseUrl;
	/**
	 * Replaced on each cancel tap. onFinished dismisses whichever dialog is current at that
	 * moment.
	 */
	protected TextLoadingDialog loadingDialog = null;
	/**
	 * Read on every bind. Rows already on screen keep their old mode until they are bound again.
	 */
	private boolean cancelMode;

	public ThemeAdapter(Context context, ArrayList<DownloadRecord> themes) {
		this.context = context;
		this.themes = themes;
	}

	public void setImageBaseUrl(String imageBaseUrl) {
		this.imageBaseUrl = imageBaseUrl;
	}

	public void setCancelMode(boolean cancelMode) {
		this.cancelMode = cancelMode;
	}

	@Override
	public int getCount() {
		return themes.size();
	}

	@Override
	public Object getItem(int position) {
		return themes.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ThemeViewHolder holder;
		if (convertView == null) {
			holder = new ThemeViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.all_theme_list_item, null);
			holder.titleText = (TextView) convertView.findViewById(R.id.theme_work_title);
			holder.cancelConcernText = (TextView) convertView.findViewById(R.id.cancel_concern);
			holder.attrLayout = (LinearLayout) convertView.findViewById(R.id.theme_attr);
			holder.label1Text = (TextView) convertView.findViewById(R.id.all_theme_label1);
			holder.label2Text = (TextView) convertView.findViewById(R.id.all_theme_label2);
			holder.label3Text = (TextView) convertView.findViewById(R.id.all_theme_label3);
			holder.workNumText = (TextView) convertView.findViewById(R.id.theme_work_num);
			holder.themeImage = (SimpleDraweeView) convertView.findViewById(R.id.all_theme_img);
			convertView.setTag(holder);
		} else
			holder = (ThemeViewHolder) convertView.getTag();
		holder.titleText.setText(themes.get(position).getTitle());
		// The post count shown here comes from getSortIndex().
		holder.workNumText.setText(context.getString(R.string.current_posts) + themes.get(position).getSortIndex());
		Uri uri = Uri.parse(imageBaseUrl + themes.get(position).getThumb());
		holder.themeImage.setImageURI(uri);
		// Brackets and double quotes are stripped, then the text is split on commas. For example,
		// ["a","b"] becomes a,b and gives two labels. An empty value still splits into one empty
		// string, so label1 shows blank. Spaces after commas are kept.
		String savePath = themes.get(position).getSavePath().replace("[", "").replace("]", "").replace("\"", "");
		String[] types = savePath.split(",");
		int typeCount = types.length;
		// More than three parts hides all three labels, just as zero would. INVISIBLE keeps the
		// space of unused labels.
		if (typeCount == 1) {
			holder.label1Text.setVisibility(View.VISIBLE);
			holder.label2Text.setVisibility(View.INVISIBLE);
			holder.label3Text.setVisibility(View.INVISIBLE);
			holder.label1Text.setText(types[0]);
		} else if (typeCount == 2) {
			holder.label1Text.setVisibility(View.VISIBLE);
			holder.label2Text.setVisibility(View.VISIBLE);
			holder.label3Text.setVisibility(View.INVISIBLE);
			holder.label1Text.setText(types[0]);
			holder.label2Text.setText(types[1]);
		} else if (typeCount == 3) {
			holder.label1Text.setVisibility(View.VISIBLE);
			holder.label2Text.setVisibility(View.VISIBLE);
			holder.label3Text.setVisibility(View.VISIBLE);
			holder.label1Text.setText(types[0]);
			holder.label2Text.setText(types[1]);
			holder.label3Text.setText(types[2]);
		} else {
			holder.label1Text.setVisibility(View.INVISIBLE);
			holder.label2Text.setVisibility(View.INVISIBLE);
			holder.label3Text.setVisibility(View.INVISIBLE);
		}

		// Both views are set in each branch, so a recycled row always matches the current mode.
		if (cancelMode) {
			holder.attrLayout.setVisibility(View.GONE);
			holder.cancelConcernText.setVisibility(View.VISIBLE);
		} else {
			holder.cancelConcernText.setVisibility(View.GONE);
			holder.attrLayout.setVisibility(View.VISIBLE);
		}
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,SquareThemeActivity.class);
				// getState() serves as the theme id here and again in cancelConcern.
				intent.putExtra("id", themes.get(position).getState());
				intent.putExtra("name", themes.get(position).getTitle());
				intent.putExtra("type",1);
				context.startActivity(intent);
			}
		});
		holder.cancelConcernText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				loadingDialog = new TextLoadingDialog(context, true);
				loadingDialog.show();
				// Both the id and the record are passed, so the later removal works by identity
				// and not by the tapped position.
				cancelConcern(themes.get(position).getState(), themes.get(position));

			}
		});
		return convertView;
	}

	class ThemeViewHolder {
		TextView titleText;
		TextView cancelConcernText;
		LinearLayout attrLayout;
		TextView label1Text;
		TextView label2Text;
		TextView label3Text;
		TextView workNumText;
		SimpleDraweeView themeImage;
	}

	/**
	 * Nothing is sent when getAppContext returns null.
	 */
	private void cancelConcern(final int themeId, final DownloadRecord theme) {
		final AppContext appContext = AppUtils.getAppContext(context);
		if (appContext != null) {
			int userId = appContext.getUserId();
			// This adapter passes 0 as the last argument. GodAdapter sends the same request with
			// 1.
			QueryIdRequest request = new QueryIdRequest(context, userId, themeId, 0); // 取消关注
			request.setListener(new BaseRequest.RequestListener() {

				@SuppressWarnings("unchecked")
				@Override
				public void onResult(Object obj, Map<String, Object> params, Map<String, File> files) {
					// The result is cast to a map, and its "id" entry is unboxed as an Integer.
					// That entry must be present and must be an Integer.
					Map<String, Object> dataMap = (Map<String, Object>) obj;
					int id = (Integer) dataMap.get("id");
					// Only a reply that echoes the requested theme id removes the record.
					if (id == themeId) {
						// Removing by object stays correct even if the list shifted after the tap.
						themes.remove(theme);
						notifyDataSetChanged();
					}
				}

				@Override
				public void onSuccess(ApiError error, Map<String, Object> params, Map<String, File> files) {
				}

				@Override
				public void onFailure(ApiException e, Map<String, Object> params, Map<String, File> files) {
				}

				// Closing the loading dialog happens only here, since onSuccess and onFailure are
				// empty.
				@Override
				public void onFinished() {
					if (loadingDialog != null && loadingDialog.isShowing()) {
						loadingDialog.dismiss();
					}
				}
			});
			request.startTask();
		}
	}
}
