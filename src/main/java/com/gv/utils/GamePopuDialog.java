/*
 * Builds and shows a full-screen confirmation popup from the gameview_alertdialog layout and sends
 * its button presses to a DialogCallback. Callers construct it, call setDialogCallback, then
 * initPopupWindow with the title and two button labels, and finally showDialog with an anchor
 * view. The PopupWindow is held in a static field, so all instances share the most recently built
 * window. One label value switches the layout into a mode with a password field, and the popup
 * closes from that button only when the entered text matches ShowButton.InfoPassword.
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
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import com.gv.bean.ShowButton;

public class GamePopuDialog {

	/**
	 * Static, so each initPopupWindow call replaces it, and showDialog or the button handlers of
	 * any instance act on the newest window.
	 */
	public static PopupWindow popupWindows;

	private View contentView;

	private LayoutInflater inflater;

	private DialogCallback dialogCallbacks;

	private Context mContext;

	public GamePopuDialog(Context context) {
		this.mContext = context;
	}

	public void initPopupWindow(String titles, String Yes, String No) {
		inflater = LayoutInflater.from(mContext);
		contentView = inflater.inflate(GameResUtils.getResId(mContext,
				"gameview_alertdialog", "layout"), null, false);
		popupWindows = new PopupWindow(contentView,
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		popupWindows.setTouchable(true);
		popupWindows.update();
		popupWindows.setAnimationStyle(android.R.style.Animation_Dialog);
		// Every dismissal runs this, including those from the close and Yes buttons, so the
		// callback must be set before the popup can close.
		popupWindows.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				dialogCallbacks.onCancle();
			}
		});
		popupWindows.setTouchInterceptor(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
		initView(contentView, titles, Yes, No);
	}

	/**
	 * Looks up views by resource name; btnYes is the view with id btn_neg and btnNo the one with
	 * id btn_pos.
	 */
	public void initView(final View view, String titles, String Yes, String No) {
		final TextView tv_title = (TextView) view.findViewById(GameResUtils
				.getResId(mContext, "txt_msg", "id"));
		tv_title.setText(titles);
		Button btnYes = (Button) view.findViewById(GameResUtils.getResId(
				mContext, "btn_neg", "id"));
		Button btnNo = (Button) view.findViewById(GameResUtils.getResId(
				mContext, "btn_pos", "id"));
		final EditText pw = (EditText) view.findViewById(GameResUtils
				.getResId(mContext, "info_pw", "id"));
		// In this mode the title and the Yes button are hidden and the password field is shown.
		// The title's gravity and padding are set now so that they apply once a correct password
		// makes the title visible again.
		if (Yes.equals("jackzpp")) {
			pw.setVisibility(View.VISIBLE);
			btnYes.setVisibility(View.GONE);
			tv_title.setVisibility(View.GONE);
			tv_title.setGravity(Gravity.LEFT);
			tv_title.setPadding(10, 0, 0, 0);
		}
		btnYes.setText(Yes);
		Button btnClose = (Button) view.findViewById(GameResUtils.getResId(
				mContext, "guest_close", "id"));
		btnNo.setText(No);
		btnClose.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindows.dismiss();
			}
		});
		btnYes.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindows.dismiss();
				dialogCallbacks.Yes(null);
			}
		});
		// If the entered text matches ShowButton.InfoPassword, the field is reset and hidden, the
		// title is shown, the container is resized to wrap its content and the popup is dismissed,
		// which still fires onCancle. Any other text reports No and leaves the popup open.
		btnNo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String pws = pw.getEditableText().toString();
				if (pws.equals(ShowButton.InfoPassword)) {
					pw.setText("123");
					pw.setVisibility(View.GONE);
					tv_title.setVisibility(View.VISIBLE);
					LinearLayout relafr = (LinearLayout) view
							.findViewById(GameResUtils.getResId(mContext,
									"myDilaogs", "id"));
					relafr.setLayoutParams(new LinearLayout.LayoutParams(
							LayoutParams.MATCH_PARENT,
							LayoutParams.WRAP_CONTENT));
					popupWindows.dismiss();
				} else {
					dialogCallbacks.No(null);
				}
			}
		});

	}

	/**
	 * initPopupWindow must have run first, or the static window is still null or belongs to
	 * another instance.
	 */
	public void showDialog(View Parent) {
		popupWindows.showAtLocation(Parent, Gravity.CENTER, 0, 0);
	}

	public void setDialogCallback(DialogCallback dialogCallbacks) {
		this.dialogCallbacks = dialogCallbacks;
	}
}
