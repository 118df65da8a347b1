package com.gv.djc.widget;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

/**
 * Spins a progress image: show starts an endless rotation around the view's centre, hide stops
 * it. Visibility is left to the caller.
 */
public class ProgressAnimation {

	public static void show(View view) {
		if (view == null)
			return;
		RotateAnimation rotate = new RotateAnimation(0, 360,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		rotate.setDuration(800);
		rotate.setRepeatCount(Animation.INFINITE);
		rotate.setInterpolator(new LinearInterpolator());
		view.startAnimation(rotate);
	}

	public static void hide(View view) {
		if (view == null)
			return;
		view.clearAnimation();
	}
}
