/*
 * Shows a payment-choice popup built from the gv_select_pay layout, with its texts taken from
 * LangConfig. The constructor builds the window, so callers only need to set a DialogCallback and
 * call showBanner. The Google button dismisses the popup and reports Yes, and the other button
 * dismisses it and reports No. The close button only dismisses, and because the dismiss listener
 * is empty, nothing is reported.
 */
package com.gv.utils;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import com.gv.bean.ShowButton;
import com.gv.sdk.LangConfig;

public class GameSelectPay {

	/**
	 * Package-private and held per instance, unlike the static window in GamePopuDialog; calling
	 * initPopupWindow again replaces it.
	 */
	PopupWindow popupWindows;

	private LayoutInflater inflater;

	private DialogCallback dialogCallbacks;

	private Context mContext;

	public GameSelectPay(Context context) {
		this.mContext = context;
		initPopupWindow();
	}

	public void initPopupWindow() {
		inflater = LayoutInflater.from(mContext);
		View contentView = inflater.inflate(
				GameResUtils.getResId(mContext, "gv_select_pay", "layout"),
				null, false);
		// WRAP_CONTENT in both directions, so the popup is only as large as its layout, and
		// showBanner centres it.
		popupWindows = new PopupWindow(contentView, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, true);
		popupWindows.setTouchable(true);
		popupWindows.update();
		popupWindows.setAnimationStyle(android.R.style.Animation_Dialog);

		popupWindows.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {

			}
		});
		popupWindows.setTouchInterceptor(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
		initView(contentView);
	}

	public void initView(View view) {

		Button btnClose = (Button) view.findViewById(GameResUtils.getResId(
				mContext, "pay_close", "id"));
		TextView title = (TextView) view.findViewById(GameResUtils.getResId(
				mContext, "title", "id"));
		title.setText(LangConfig.getInstance().findMessage("selectpay"));
		Button btnGoogle = (Button) view.findViewById(GameResUtils.getResId(
				mContext, "google", "id"));
		btnGoogle.setText(LangConfig.getInstance().findMessage("googlepay"));
		Button btnOther = (Button) view.findViewById(GameResUtils.getResId(
				mContext, "other", "id"));
		btnOther.setText(LangConfig.getInstance().findMessage("otherpay"));
		ImageView logo = (ImageView) view.findViewById(GameResUtils.getResId(
				mContext, "gv_logo_3", "id"));
		// The logo keeps its layout visibility unless ShowButton.iconVisitable is false, which
		// removes it from the layout.
		if (ShowButton.iconVisitable == false) {
			logo.setVisibility(View.GONE);
		}
		btnClose.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindows.dismiss();
			}
		});
		// setDialogCallback must be called before this button or btnOther is tapped, since both
		// call the callback directly.
		btnGoogle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindows.dismiss();
				dialogCallbacks.Yes(null);
			}
		});
		btnOther.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindows.dismiss();
				dialogCallbacks.No(null);
			}
		});

	}

	public void showBanner(View Parent) {
		popupWindows.showAtLocation(Parent, Gravity.CENTER, 0, 0);
	}

	public void setDialogCallback(DialogCallback dialogCallbacks) {
		this.dialogCallbacks = dialogCallbacks;
	}
}
