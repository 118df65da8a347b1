package com.gv.utils;

import android.content.Context;

/**
 * Picks the animation for a view: type 0 fades, any other type slides; in selects the entering
 * or the leaving animation.
 */
public class GameAnimateUtil {

	public static final int FADE = 0;
	public static final int SLIDE = 1;

	private final Context mContext;

	public GameAnimateUtil(Context context) {
		this.mContext = context;
	}

	public int getAnimationResource(int type, boolean in) {
		if (type == FADE) {
			return in ? android.R.anim.fade_in : android.R.anim.fade_out;
		}
		return in ? android.R.anim.slide_in_left : android.R.anim.slide_out_right;
	}
}
