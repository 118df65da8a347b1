/*
 * Shows a full-screen banner popup, built from the gameview_banner layout around a supplied
 * bitmap, and reports user choices through a GameViewSdkCallback. The constructor builds the
 * window at once, so showBanner can be called right after construction. Tapping the image reports
 * onSucess without closing. Tapping the background or the close icon dismisses the popup and
 * reports onCancel, and the checkbox dismisses it and reports onFial. The dismiss listener does
 * nothing, so callbacks come only from these handlers.
 */
package com.gv.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;

import com.gv.sdk.GameViewSdkCallback;
import com.gv.sdk.LangConfig;

public class GamePopuWindow {

	public PopupWindow popupWindows;

	private LayoutInflater inflater;

	private Context mContext;

	private GameViewSdkCallback gameViewSdkCallback;

	private Bitmap mBitmap;

	public GamePopuWindow(Context context, Bitmap mbitmap,
			GameViewSdkCallback callback) {
		this.gameViewSdkCallback = callback;
		this.mContext = context;
		this.mBitmap = mbitmap;
		initPopupWindow();
	}

	private void initPopupWindow() {
		inflater = LayoutInflater.from(mContext);
		View contentView = inflater.inflate(
				GameResUtils.getResId(mContext, "gameview_banner", "layout"),
				null, false);
		popupWindows = new PopupWindow(contentView,
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		popupWindows.setTouchable(true);
		popupWindows.update();
		popupWindows.setAnimationStyle(GameResUtils.getResId(mContext,
				"PopuWindow", "style"));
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
		// Sets an empty BitmapDrawable as the background. On older platform versions PopupWindow
		// only handles back-key and outside-touch dismissal when a background is set.
		popupWindows.setBackgroundDrawable(new BitmapDrawable());
		RelativeLayout relalay = (RelativeLayout) contentView
				.findViewById(GameResUtils.getResId(mContext, "popuback", "id"));
		relalay.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindows.dismiss();
				gameViewSdkCallback.onCancel();
			}
		});
		final CheckBox checkBox = (CheckBox) contentView
				.findViewById(GameResUtils.getResId(mContext,
						"checkBox", "id"));
		checkBox.setText(LangConfig.getInstance().findMessage("banner_display"));
		// A tap toggles the box before this listener runs. From unchecked, the toggle fires onFial
		// through the change listener and then this reports onCancel. From checked, the toggle
		// unchecks it and setChecked(true) here re-checks it, so onFial and then onCancel are
		// reported in either case.
		checkBox.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View clicked) {
				checkBox.setChecked(true);
				popupWindows.dismiss();
				gameViewSdkCallback.onCancel();
			}
		});
		// Only a change to checked dismisses the popup and reports onFial; unchecking does
		// nothing.
		checkBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton button, boolean isChecked) {
				if (isChecked) {
					popupWindows.dismiss();
					gameViewSdkCallback.onFial();
				}
			}
		});

		ImageView iconimg = (ImageView) contentView
				.findViewById(GameResUtils.getResId(mContext, "banner_img",
						"id"));
		iconimg.setImageBitmap(mBitmap);
		// Reports onSucess with null and leaves the banner open.
		iconimg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View clicked) {
				gameViewSdkCallback.onSucess(null);
			}
		});
		ImageView closebtn = (ImageView) contentView
				.findViewById(GameResUtils.getResId(mContext, "banner_close",
						"id"));
		closebtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindows.dismiss();
				gameViewSdkCallback.onCancel();
			}
		});

	}

	/**
	 * The window already exists from the constructor and is centred over the window that holds the
	 * anchor view.
	 */
	public void showBanner(View Parent) {
		popupWindows.showAtLocation(Parent, Gravity.CENTER, 0, 0);
	}

}
