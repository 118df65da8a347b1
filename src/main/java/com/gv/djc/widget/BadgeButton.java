package com.gv.djc.widget;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A small badge drawn over a corner of a target view. The target is wrapped in a FrameLayout in
 * its parent (same place and layout params) so the badge can sit on top of it; the badge starts
 * hidden.
 */
public class BadgeButton extends TextView {

	public static final int POSITION_TOP_LEFT = 1;
	public static final int POSITION_TOP_RIGHT = 2;
	public static final int POSITION_BOTTOM_LEFT = 3;
	public static final int POSITION_BOTTOM_RIGHT = 4;
	public static final int POSITION_CENTER = 5;

	private View target;
	private int badgePosition = POSITION_TOP_RIGHT;
	private int horizontalOffset;
	private int verticalOffset;

	public BadgeButton(Context context) {
		this(context, null);
	}

	public BadgeButton(Context context, View target) {
		super(context);
		this.target = target;
		int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2,
				context.getResources().getDisplayMetrics());
		setPadding(pad * 2, 0, pad * 2, 0);
		setGravity(Gravity.CENTER);
		setVisibility(View.GONE);
		if (target != null)
			applyTo(target);
	}

	private void applyTo(View target) {
		ViewParent parent = target.getParent();
		if (!(parent instanceof ViewGroup))
			return;
		ViewGroup group = (ViewGroup) parent;
		ViewGroup.LayoutParams lp = target.getLayoutParams();
		int index = group.indexOfChild(target);
		group.removeView(target);
		FrameLayout container = new FrameLayout(getContext());
		group.addView(container, index, lp);
		container.addView(target, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		container.addView(this);
		applyLayoutParams();
	}

	public View getTarget() {
		return target;
	}

	public void setBadgePosition(int position) {
		this.badgePosition = position;
		applyLayoutParams();
	}

	public int getBadgePosition() {
		return badgePosition;
	}

	public void setBadgeOffset(int horizontal, int vertical) {
		this.horizontalOffset = horizontal;
		this.verticalOffset = vertical;
		applyLayoutParams();
	}

	private void applyLayoutParams() {
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		switch (badgePosition) {
		case POSITION_TOP_LEFT:
			lp.gravity = Gravity.LEFT | Gravity.TOP;
			lp.setMargins(horizontalOffset, verticalOffset, 0, 0);
			break;
		case POSITION_BOTTOM_LEFT:
			lp.gravity = Gravity.LEFT | Gravity.BOTTOM;
			lp.setMargins(horizontalOffset, 0, 0, verticalOffset);
			break;
		case POSITION_BOTTOM_RIGHT:
			lp.gravity = Gravity.RIGHT | Gravity.BOTTOM;
			lp.setMargins(0, 0, horizontalOffset, verticalOffset);
			break;
		case POSITION_CENTER:
			lp.gravity = Gravity.CENTER;
			break;
		case POSITION_TOP_RIGHT:
		default:
			lp.gravity = Gravity.RIGHT | Gravity.TOP;
			lp.setMargins(0, verticalOffset, horizontalOffset, 0);
			break;
		}
		setLayoutParams(lp);
	}

	public void showBadge() {
		setVisibility(View.VISIBLE);
	}

	public void hideBadge() {
		setVisibility(View.GONE);
	}
}
