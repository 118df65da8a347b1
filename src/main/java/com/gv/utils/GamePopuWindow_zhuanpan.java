/*
 * Shows a full-screen popup from the gameview_zhuanpan layout that holds a ZhuanpanView and a
 * button that starts and stops it. The constructor builds the window and stores it in a static
 * field that all instances share, so showBanner shows the most recently built one. On each click
 * the button reads the view's state and swaps its own background to match.
 */
package com.gv.utils;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;

import com.gv.ui.ZhuanpanView;

public class GamePopuWindow_zhuanpan {

	public static PopupWindow popupWindows;

	private LayoutInflater inflater;

	private Context mContext;

	public GamePopuWindow_zhuanpan(Context context) {
		this.mContext = context;
		initPopupWindow();
	}

	private void initPopupWindow() {
		inflater = LayoutInflater.from(mContext);
		View contentView = inflater.inflate(
				GameResUtils.getResId(mContext, "gameview_zhuanpan", "layout"),
				null, false);
		popupWindows = new PopupWindow(contentView,
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		popupWindows.setTouchable(true);
		popupWindows.update();
		popupWindows.setAnimationStyle(GameResUtils.getResId(mContext,
				"PopuWindow", "style"));
		// Left empty, so closing the popup neither stops the view nor resets the button's
		// background.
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
		popupWindows.setBackgroundDrawable(new BitmapDrawable());

		final ZhuanpanView zview = (ZhuanpanView) contentView
				.findViewById(GameResUtils.getResId(mContext, "zview", "id"));

		final Button zhanButton = (Button) contentView.findViewById(
				GameResUtils.getResId(mContext, "btn_zhan", "id"));
		// State 0 starts the view with argument 1 and switches the button to the icon_end
		// background. State 1 ends it and restores icon_bengin. Any other state leaves both
		// unchanged.
		zhanButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (zview.getState() == 0) {
					zview.StartZhuan(1);
					zhanButton.setBackgroundResource(GameResUtils
							.getResId(mContext, "icon_end", "drawable"));
				} else if (zview.getState() == 1) {
					zview.EndZhuan();
					zhanButton.setBackgroundResource(GameResUtils
							.getResId(mContext, "icon_bengin", "drawable"));
				}
			}
		});
	}

	public void showBanner(View Parent) {
		popupWindows.showAtLocation(Parent, Gravity.CENTER, 0, 0);
	}

}
