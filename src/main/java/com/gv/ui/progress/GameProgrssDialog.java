package com.gv.ui.progress;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

/**
 * The SDK's waiting dialog: a spinner on a transparent, untitled window.
 */
public class GameProgrssDialog extends Dialog {

	public GameProgrssDialog(Context context) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
	}

	public static GameProgrssDialog createProgrssDialog(Context context) {
		GameProgrssDialog dialog = new GameProgrssDialog(context);
		LinearLayout layout = new LinearLayout(context);
		layout.setGravity(Gravity.CENTER);
		layout.addView(new ProgressBar(context));
		dialog.setContentView(layout);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}
}
