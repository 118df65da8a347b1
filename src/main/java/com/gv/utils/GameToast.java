/*
 * Shows a custom toast at the top of the screen using the gameview_toast layout, a logo and white
 * text. A lazily created single instance keeps one Toast object that later calls reuse. Each call
 * inflates a fresh view and sets the gravity, duration and view again. Before showing, it sets the
 * dialog window animation through the Toast's hidden fields by reflection. Any failure there is
 * caught and printed, and the toast is shown anyway.
 */
package com.gv.utils;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.reflect.Field;

public class GameToast {
	private static GameToast toastCommom;
	private Toast toast;

	private GameToast() {
	}

	public static GameToast getInstence() {
		// Created on first use; the instance holds no Context of its own.
		if (toastCommom == null) {
			toastCommom = new GameToast();
		}
		return toastCommom;
	}

	public void ToastShow(Context context, String text) {
		ToastShow(context, text, Toast.LENGTH_LONG);

	}

	public void ToastShow(Context context, String text, int duration) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(GameResUtils.getResId(context,
				"gameview_toast", "layout"), null, false);
		TextView textView = (TextView) view.findViewById(GameResUtils
				.getResId(context, "text", "id"));
		ImageView imageView = (ImageView) view.findViewById(GameResUtils
				.getResId(context, "iv", "id"));
		imageView.setBackgroundResource(GameResUtils.getResId(context,
				"gameview_logo", "drawable"));
		textView.setText(text);
		textView.setTextColor(Color.parseColor("#FFFFFF"));

		// Created once with the first caller's context and reused afterwards, so a new message
		// replaces the view of the same Toast.
		if (toast == null)
			toast = new Toast(context);
		toast.setGravity(Gravity.TOP, 0, 0);
		toast.setDuration(duration);
		toast.setView(view);

		// Swap the toast's window animation through its hidden fields
		try {
			Object mTN = getField(toast, "mTN");
			if (mTN != null) {
				Object mParams = getField(mTN, "mParams");
				if (mParams != null
						&& mParams instanceof WindowManager.LayoutParams) {
					WindowManager.LayoutParams params = (WindowManager.LayoutParams) mParams;
					params.windowAnimations = android.R.style.Animation_Dialog;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		toast.show();

	}

	/**
	 * getDeclaredField searches only the object's own class, not its superclasses. It throws
	 * NoSuchFieldException when the name is absent, which the caller catches.
	 */
	private static Object getField(Object object, String name)
			throws NoSuchFieldException, IllegalAccessException {
		Field field = object.getClass().getDeclaredField(name);
		Object out = null;
		if (field != null) {
			field.setAccessible(true);
			out = field.get(object);
		}
		return out;
	}
}
