/*
 * Scroll view whose header image (scrollImage) stretches while the user drags down from the top,
 * and which triggers a refresh callback when released after a long enough pull. The header, the
 * progress view and the refresh listener come from setters and are used in onTouchEvent without
 * null checks, so they must be set before touches arrive. dispatchTouchEvent records where each
 * gesture starts. onTouchEvent grows the header during a pull and animates it back to width
 * targetWidth and a 16:9 height on release or cancel.
 */
package com.gv.djc.widget;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;

public class PullDownScrollView extends ScrollView {

	/**
	 * This is recorded in dispatchTouchEvent so it is captured even when a child consumes the down
	 * event.
	 */
	private float downY;
	/**
	 * Y where the current pull began, which is the first move seen while scrolled to the top.
	 */
	private float moveStartY = 0;
	private Boolean pulling = false;

	private Context context;
	ScrollImage scrollImage; // 实现下滑改变图片大小的类
	ImageView progressView;
	private OnRefreshListener refreshListener;
	/**
	 * Set only by the width/height constructor. The other constructors leave both at 0.
	 */
	int targetWidth, targetHeight;

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		final float y = ev.getY();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = y;
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * 
	 * @param context
	 * @param width
	 *            以像素为单位的ScrollImage的最终宽度
	 * @param height
	 *            以像素为单位的ScrollImage的最终高度
	 */
	public PullDownScrollView(Context context, int width, int height) {
		super(context);
		this.context = context;
		targetWidth = width;
		targetHeight = height;
	}

	/**
	 * 设置 ScrollImage 对象
	 */

	public void setScrollImage(ScrollImage scrollImage) {
		this.scrollImage = scrollImage;
	}

	/**
	 * 设置下拉刷新监听
	 */
	public void setOnRefreshListener(OnRefreshListener listener) {
		this.refreshListener = listener;
	}

	/**
	 * 设置 progressView
	 */

	public void setProgressView(ImageView progressView) {
		this.progressView = progressView;
	}

	public PullDownScrollView(Context context) {
		super(context);

	}

	public PullDownScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	public PullDownScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

	}

	/**
	 * 回调接口，当用户松手并下拉操作时.将被执行.
	 * 
	 */
	public interface OnRefreshListener {
		void onRefresh(View view);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean flag = true;
		ViewGroup.LayoutParams params = scrollImage.getLayoutParams();
		final float y = ev.getY();

		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			// A pull can begin only at scroll position 0. Otherwise the move goes to normal
			// scrolling.
			if (!pulling) {
				if (getScrollY() == 0) {
					moveStartY = ev.getY();
				} else {
					break;
				}
			}
			// Finger travel is damped to 60%. With targetWidth 720 and a 100 px move, dy is 60 and
			// the height becomes 780*9/16=438, against 405 at rest.
			int dy = (int) ((ev.getY() - moveStartY) * 0.6);
			if (dy >= 0) {
				pulling = true;
				params.width = targetWidth;
				params.height = (dy + targetWidth) * 9 / 16;
				scrollImage.setLayoutParams(params);
				// Consuming the move skips super.onTouchEvent, so the content does not scroll
				// while the header grows. An upward move (dy < 0) falls through to normal
				// scrolling.
				return flag;
			}
			break;

		case MotionEvent.ACTION_UP:
			// 判断下滑距离是否足够刷新，否则回到原来大小
			if (getScrollY() == 0 && (y - downY) > dpToPx(getContext(), 200)
					&& pulling == true && progressView.getVisibility() == View.GONE) {
				progressView.setVisibility(View.VISIBLE);
				showProgress();
				notifyRefresh(progressView, System.currentTimeMillis());

			}
			// The header animates back on every release, whether or not a refresh started.
			pulling = false;
			animateBack();
			break;

		case MotionEvent.ACTION_CANCEL:
			pulling = false;
			animateBack();
			break;
		}
		flag = super.onTouchEvent(ev);
		return flag;
	}

	private void notifyRefresh(View view, long refreshTime) {
		refreshListener.onRefresh(view);
	}
	private void showProgress(){
		ProgressAnimation.show(progressView);
	}

	// convert dp into pixels，以便后面设置正确的刷新距离（200dp）
	private int dpToPx(Context context, int dp) {
		float density = context.getResources().getDisplayMetrics().density;
		// At density 2.0, 200dp becomes 400 px; the +0.5 rounds to the nearest pixel.
		return (int) (dp * density + 0.5f);
	}

	// 松手后回到原来大小
	@SuppressLint("NewApi")
	public void animateBack() {
		final ViewGroup.LayoutParams layoutParams = scrollImage.getLayoutParams();
		final float startWidth = scrollImage.getLayoutParams().width;
		final float startHeight = scrollImage.getLayoutParams().height;

		final float endWidth = targetWidth;
		// targetWidth * 9 / 16 is computed in int arithmetic before widening to float.
		final float endHeight = targetWidth * 9 / 16;

		ValueAnimator animator = ObjectAnimator.ofFloat(new float[] { 0f, 1f })
				.setDuration(200L);

		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			public void onAnimationUpdate(ValueAnimator a) {

				float animatedValue = (Float) a.getAnimatedValue();

				// Linear interpolation over 200 ms from the current size to the rest size; at 0.5
				// the size is halfway.
				int width = (int) (startWidth - (startWidth - endWidth)
						* animatedValue);
				int height = (int) (startHeight - (startHeight - endHeight)
						* animatedValue);
				layoutParams.width = width;
				layoutParams.height = height;
				scrollImage.setLayoutParams(layoutParams);
			}
		});
		animator.start();
	}
}
