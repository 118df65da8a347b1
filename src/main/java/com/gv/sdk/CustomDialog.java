/*
 * Builds a themed dialog from a layout looked up by name at runtime, with a title, optional
 * positive and negative buttons, an optional clickable image and a close control. Callers chain
 * the Builder setters, which only store values, then call create. Create inflates the layout,
 * fills or hides each view according to what was stored, and wires the clicks. Button clicks
 * forward to the stored DialogInterface listeners with this dialog and the matching button
 * constant, while the close control cancels the dialog and then notifies an optional cancel
 * callback.
 */
package com.gv.sdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.gv.utils.GameResUtils;

/**
 * 自定义对话框
 */
public class CustomDialog extends Dialog {

	/**
	 * The theme is a style resource id; create passes one looked up by name.
	 */
	public CustomDialog(Context context, int theme) {
		super(context, theme);
	}

	public CustomDialog(Context context) {
		super(context);
	}

	/**
	 * Helper class for creating a custom dialog
	 */
	public static class Builder {

		/**
		 * Used both to resolve string resources in the int setters and as the dialog's context in
		 * create, so it must be non-null before either runs.
		 */
		private Activity activity;
		private String title;
		private String positiveButtonText;
		private String negativeButtonText;
		private Bitmap bitmap;
		private View.OnClickListener imageClickListener;
		private int width;
		private DialogInterface.OnClickListener positiveButtonClickListener, negativeButtonClickListener;

		public Builder(Activity activity) {
			this.activity = activity;
		}
		/**
		 * Set the Dialog title from resource
		 * 
		 * @param title
		 * @return
		 */
		public Builder setTitle(int title) {
			// The resource is resolved through the activity when this is called, so the title is
			// fixed before create runs.
			this.title = (String) activity.getText(title);
			return this;
		}
		/**
		 * Set the Dialog title from String
		 * 
		 * @param title
		 * @return
		 */
		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}
		/**
		 * Set the positive button resource and it's listener
		 * 
		 * @param positiveButtonText
		 * @param listener
		 * @return
		 */
		public Builder setPositiveButton(int positiveButtonText, DialogInterface.OnClickListener listener) {
			this.positiveButtonText = (String) activity.getText(positiveButtonText);
			this.positiveButtonClickListener = listener;
			return this;
		}

		public Builder setPositiveButton(String positiveButtonText,
				DialogInterface.OnClickListener listener) {
			this.positiveButtonText = positiveButtonText;
			this.positiveButtonClickListener = listener;
			return this;
		}
		/**
		 * Set the negative button resource and it's listener
		 * 
		 * @param negativeButtonText
		 * @param listener
		 * @return
		 */
		public Builder setNegativeButton(int negativeButtonText, DialogInterface.OnClickListener listener) {
			this.negativeButtonText = (String) activity.getText(negativeButtonText);
			this.negativeButtonClickListener = listener;
			return this;
		}

		public Builder setNegativeButton(String negativeButtonText,
				DialogInterface.OnClickListener listener) {
			this.negativeButtonText = negativeButtonText;
			this.negativeButtonClickListener = listener;
			return this;
		}
		/**
		 * Set the image shown in the Dialog and its click listener
		 * 
		 * @param bm
		 * @param listener
		 * @param width
		 * @return
		 */
		public Builder setImageContent(Bitmap bm, View.OnClickListener listener, int width) {
			// A null bitmap makes create hide the image view, and the click listener is attached
			// only when a bitmap is set.
			this.bitmap = bm;
			this.imageClickListener = listener;
			this.width = width;
			return this;
		}
		/**
		 * Create the custom dialog
		 */
		public CustomDialog create(final CannelCallback cannelCallback) {
			// Every view is found by resource name through GameResUtils, so the layout must define
			// the title, positiveButton, negativeButton, adImg and click1 ids for create to work.
			LayoutInflater inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			Log.d("CustomDialog","cannelCallback =========== status:"+cannelCallback);
			// instantiate the dialog with the custom Theme
			final CustomDialog dialog = new CustomDialog(activity,
					GameResUtils.getResId(activity, "MyDialogStyle", "style"));
			// The layout is inflated with a null parent, so its size comes from the params given
			// to addContentView below.
			View layout = inflater.inflate(GameResUtils.getResId(activity, "gameview_dialog_normal", "layout"), null);

			dialog.addContentView(layout, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			// set the dialog title
			((TextView) layout.findViewById(GameResUtils.getResId(activity, "title", "id"))).setText(title);
			// set the confirm button
			if (positiveButtonText != null) {
				((Button) layout.findViewById(GameResUtils.getResId(activity, "positiveButton", "id")))
						.setText(positiveButtonText);

				// Without a listener the button still shows its text, but a click does nothing
				// because no handler is attached.
				if (positiveButtonClickListener != null) {
					((Button) layout.findViewById(GameResUtils.getResId(activity, "positiveButton", "id")))
							.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									// The dialog is passed to the listener and is not closed
									// automatically, so the listener must dismiss it if needed.
									positiveButtonClickListener.onClick(
											dialog,
											DialogInterface.BUTTON_POSITIVE);
								}
							});
				}
			} else {
				// A null text hides the button entirely, whether or not a listener was set.
				layout.findViewById(GameResUtils.getResId(activity, "positiveButton", "id")).setVisibility(View.GONE);
			}
			// set the cancel button
			if (negativeButtonText != null) {
				((Button) layout.findViewById(GameResUtils.getResId(activity, "negativeButton", "id")))
						.setText(negativeButtonText);
				if (negativeButtonClickListener != null) {
					((Button) layout.findViewById(GameResUtils.getResId(activity, "negativeButton", "id")))
							.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									// Same as the positive button, but reports BUTTON_NEGATIVE.
									negativeButtonClickListener.onClick(
											dialog,
											DialogInterface.BUTTON_NEGATIVE);
								}
							});
				}
			} else {
				layout.findViewById(GameResUtils.getResId(activity, "negativeButton", "id")).setVisibility(View.GONE);
			}

			// set the image
			if (bitmap != null) {
				ImageView adImg = ((ImageView) layout.findViewById(GameResUtils.getResId(activity, "adImg", "id")));
				adImg.setImageBitmap(bitmap);
				adImg.setOnClickListener(imageClickListener);
				// FIT_XY stretches the bitmap to the view's bounds without keeping its aspect
				// ratio.
				adImg.setScaleType(ImageView.ScaleType.FIT_XY);
			} else {
				((ImageView) layout.findViewById(GameResUtils.getResId(activity, "adImg", "id"))).setVisibility(View.GONE);
			}

			// 点击后关闭弹框
			layout.findViewById(GameResUtils.getResId(activity, "click1", "id")).setOnClickListener(
					new View.OnClickListener() {
						public void onClick(View v) {
							// The cancel happens before the callback runs, so the dialog is
							// already closing when the callback receives the activity; with a null
							// callback the click only closes the dialog.
							dialog.cancel();
							if(cannelCallback!=null){
								cannelCallback.cannel(activity);
							}

						}
					});

			// The same inflated layout is set again as the content, and the dialog is returned
			// unshown, so callers must call show.
			dialog.setContentView(layout);
			return dialog;
		}

	}
}
