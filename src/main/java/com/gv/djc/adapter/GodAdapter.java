/*
 * Lists followed SquareGod entries with an avatar, nickname, post count and up to three attribute
 * labels. setCancelMode switches the rows to an unfollow mode. A row tap opens
 * SquareGodWorkActivity for the entry's concern id. In unfollow mode, tapping the cancel text
 * shows a TextLoadingDialog and calls cancelConcern, which sends a QueryIdRequest with type 1.
 * When the returned id matches, the entry is removed from the shared list and the view refreshes,
 * and onFinished closes the dialog.
 */
package com.gv.djc.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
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
import com.gv.djc.bean.SquareGod;
import com.gv.djc.model.ApiError;
import com.gv.djc.request.QueryIdRequest;
import com.gv.djc.ui.SquareGodWorkActivity;
import com.gv.djc.util.AppUtils;
import com.gv.djc.util.BaseRequest;
import com.gv.djc.widget.TextLoadingDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

public class GodAdapter extends BaseAdapter {
	private ArrayList<SquareGod> gods;
	private Context context;
	/**
	 * Replaced on each cancel tap. onFinished dismisses whichever dialog is current at that
	 * moment.
	 */
	protected TextLoadingDialog loadingDialog = null;
	/**
	 * Read on every bind. Rows already on screen keep their old mode until they are bound again,
	 * for example after notifyDataSetChanged.
	 */
	private boolean cancelMode;

	public GodAdapter(Context context, ArrayList<SquareGod> gods) {
		this.context = context;
		this.gods = gods;
	}

	public void setCancelMode(boolean cancelMode) {
		this.cancelMode = cancelMode;
	}

	@Override
	public int getCount() {
		return gods.size();
	}

	@Override
	public Object getItem(int position) {
		return gods.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		GodViewHolder holder;
		if (convertView == null) {
			holder = new GodViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.all_theme_list_item, null);
			holder.titleText = (TextView) convertView.findViewById(R.id.theme_work_title);
			holder.cancelConcernText = (TextView) convertView.findViewById(R.id.cancel_concern);
			holder.attrLayout = (LinearLayout) convertView.findViewById(R.id.theme_attr);
			holder.label1Text = (TextView) convertView.findViewById(R.id.all_theme_label1);
			holder.label2Text = (TextView) convertView.findViewById(R.id.all_theme_label2);
			holder.label3Text = (TextView) convertView.findViewById(R.id.all_theme_label3);
			holder.workNumText = (TextView) convertView.findViewById(R.id.theme_work_num);
			holder.headImage = (SimpleDraweeView) convertView.findViewById(R.id.all_theme_img);
			convertView.setTag(holder);
		} else
			holder = (GodViewHolder) convertView.getTag();
		holder.titleText.setText(gods.get(position).getNickname());
		Uri uri = Uri.parse(gods.get(position).getHead());
		holder.headImage.setImageURI(uri);
		// Both views are set in each branch, so a recycled row always matches the current mode.
		if (cancelMode) {
			holder.attrLayout.setVisibility(View.GONE);
			holder.cancelConcernText.setVisibility(View.VISIBLE);
		} else {
			holder.cancelConcernText.setVisibility(View.GONE);
			holder.attrLayout.setVisibility(View.VISIBLE);
		}
		// All three labels get the same fixed background on every bind, whatever their content.
		holder.label1Text.setBackgroundColor(Color.parseColor("#ff9d47"));
		holder.label2Text.setBackgroundColor(Color.parseColor("#ff9d47"));
		holder.label3Text.setBackgroundColor(Color.parseColor("#ff9d47"));
		holder.workNumText.setText(context.getString(R.string.current_posts) + gods.get(position).getWork_num());
		ArrayList<String> attr = gods.get(position).getAttr();
		// The attr size picks how many labels show. For example, two entries show label1 and
		// label2 and leave label3 INVISIBLE, which keeps its space. Zero entries, or more than
		// three, hide all three labels.
		int attrSize = attr.size();

		if (attrSize == 1) {
			holder.label1Text.setVisibility(View.VISIBLE);
			holder.label2Text.setVisibility(View.INVISIBLE);
			holder.label3Text.setVisibility(View.INVISIBLE);
			holder.label1Text.setText(attr.get(0));
		} else if (attrSize == 2) {
			holder.label1Text.setVisibility(View.VISIBLE);
			holder.label2Text.setVisibility(View.VISIBLE);
			holder.label3Text.setVisibility(View.INVISIBLE);
			holder.label1Text.setText(attr.get(0));
			holder.label2Text.setText(attr.get(1));
		} else if (attrSize == 3) {
			holder.label1Text.setVisibility(View.VISIBLE);
			holder.label2Text.setVisibility(View.VISIBLE);
			holder.label3Text.setVisibility(View.VISIBLE);
			holder.label1Text.setText(attr.get(0));
			holder.label2Text.setText(attr.get(1));
			holder.label3Text.setText(attr.get(2));
		} else {
			holder.label1Text.setVisibility(View.INVISIBLE);
			holder.label2Text.setVisibility(View.INVISIBLE);
			holder.label3Text.setVisibility(View.INVISIBLE);
		}
		// gods.get(position) runs at tap time, so the tap reads whatever entry sits at the bound
		// position when the user taps.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,SquareGodWorkActivity.class);
				intent.putExtra("id", gods.get(position).getConcern_id());
				intent.putExtra("name", gods.get(position).getNickname());
				intent.putExtra("type", 1);
				context.startActivity(intent);
			}
		});
		holder.cancelConcernText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				loadingDialog = new TextLoadingDialog(context, true);
				loadingDialog.show();
				// Both the id and the object are passed, so the later removal works by identity
				// and not by the tapped position.
				cancelConcern(gods.get(position).getConcern_id(),gods.get(position));

			}
		});
		return convertView;
	}

	class GodViewHolder {
		TextView titleText;
		TextView cancelConcernText;
		LinearLayout attrLayout;
		TextView label1Text;
		TextView label2Text;
		TextView label3Text;
		TextView workNumText;
		SimpleDraweeView headImage;
	}

	/**
	 * Nothing is sent when getAppContext returns null.
	 */
	private void cancelConcern(final int godId, final SquareGod god) {
		final AppContext appContext = AppUtils.getAppContext(context);
		if (appContext != null) {
			int userId = appContext.getUserId();
			// This adapter passes 1 as the last argument. ThemeAdapter sends the same request with
			// 0.
			QueryIdRequest request = new QueryIdRequest(context, userId, godId, 1); // 取消关注
			request.setListener(new BaseRequest.RequestListener() {

				@SuppressWarnings("unchecked")
				@Override
				public void onResult(Object obj, Map<String, Object> params, Map<String, File> files) {
					// The result is cast to a map, and its "id" entry is unboxed as an Integer.
					// That entry must be present and must be an Integer.
					Map<String, Object> dataMap = (Map<String, Object>) obj;
					int id = (Integer) dataMap.get("id");
					// Only a reply that echoes the requested id removes the entry. For example,
					// cancelling id 42 needs a reply whose id is 42.
					if (id == godId) {
						// Removing by object stays correct even if the list shifted after the tap.
						gods.remove(god);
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
