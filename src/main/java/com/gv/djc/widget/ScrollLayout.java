/*
 * Lays its children side by side horizontally, one screen wide each, and moves between them by
 * scrolling its own content rather than moving the children. onInterceptTouchEvent claims a
 * gesture once the horizontal drag passes the touch slop. onTouchEvent then drags the content and,
 * on release, picks a screen from the fling velocity or the nearest position. Every screen change
 * goes through scrollToScreen, which either animates with the Scroller (advanced in computeScroll
 * on each redraw) or jumps at once, depending on isScroll. Both paths update currentScreen and
 * notify the listener.
 */
package com.gv.djc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * 多屏水平滑动效果布局
 */
public class ScrollLayout extends ViewGroup {
	private static final String TAG = "ScrollLayout";
	/**
	 * Obtained on the first touch event of a gesture, then recycled and set back to null on up or
	 * cancel.
	 */
	private VelocityTracker velocityTracker;
	/**
	 * Measured in pixels per second, because ACTION_UP calls computeCurrentVelocity(1000); a
	 * faster release switches screens whatever the current offset.
	 */
	private static final int MIN_FLING_VELOCITY = 600;
	private static final int TOUCH_STATE_REST = 0;
	private static final int TOUCH_STATE_SCROLLING = 1;

	private Scroller scroller;
	private int currentScreen;
	private int defaultScreen = 0;
	private float downX, downY;
	/**
	 * Only onInterceptTouchEvent sets this to scrolling; onTouchEvent resets it to rest when the
	 * gesture ends.
	 */
	private int touchState = TOUCH_STATE_REST;
	private int touchSlop;
	private OnScreenChangeListener screenChangeListener;
	/**
	 * When false, both touch methods ignore input and scrollToScreen jumps without animation.
	 */
	private boolean isScroll = true;

	public void setIsScroll(boolean isScroll) {
		this.isScroll = isScroll;
	}

	public ScrollLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		scroller = new Scroller(context);
		currentScreen = defaultScreen;
		final ViewConfiguration configuration = ViewConfiguration.get(getContext());
		touchSlop = configuration.getScaledTouchSlop();
	}

	public ScrollLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {

		int cCount = getChildCount();
		// Children sit left to right with no gap, and GONE children take no space. Each child is
		// measured with the parent's exact spec, so screen i starts at i * width.
		int cLeft = 0;
		for (int i = 0; i < cCount; i++) {
			View childView = getChildAt(i);
			if (childView.getVisibility() != View.GONE) {
				final int childWidth = childView.getMeasuredWidth();
				childView.layout(cLeft, 0, cLeft + childWidth, childView.getMeasuredHeight());
				cLeft += childWidth;
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		final int width = MeasureSpec.getSize(widthMeasureSpec);
		final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		// Both modes must be EXACTLY because every child receives this same spec and so becomes
		// exactly one screen wide and high.
		if (widthMode != MeasureSpec.EXACTLY) {
			throw new IllegalStateException("ScrollLayout only canmCurScreen run at EXACTLY mode!");
		}

		final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		if (heightMode != MeasureSpec.EXACTLY) {
			throw new IllegalStateException("ScrollLayout only can run at EXACTLY mode!");
		}

		// 子view数量
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
		}
		// Re-applies the current screen's offset after a size change; for example, screen 2 at
		// width 1080 scrolls to 2160.
		scrollTo(currentScreen * width, 0);
	}

	/**
	 * 根据手指移动进行左右移动(滚动到相应的位置)
	 */
	public void snapToDestination() {
		int scrollX = getWidth();
		int moveX = getScrollX();
		// Rounds to the nearest screen. With width 1000, scrollX 1600 gives (1600 + 500) / 1000 =
		// 2, and scrollX 1400 gives 1.
		int destScreen = (moveX + scrollX / 2) / scrollX;
		scrollToScreen(destScreen);
	}

	/** 滚动到相应的位置 */
	public void scrollToScreen(int whichScreen) {
		if (!isScroll) {
			setToScreen(whichScreen);
		} else {
			smoothScrollToScreen(whichScreen);
		}
	}

	/**
	 * 可以滚动模式，同上述效果
	 */
	public void smoothScrollToScreen(int whichScreen) {
		// Clamps to a valid child index; with no children the upper bound is -1, and max turns it
		// into 0.
		whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
		// If the content is already at the target, nothing runs and the listener is not called.
		if (getScrollX() != (whichScreen * getWidth())) {
			int delta = whichScreen * getWidth() - getScrollX();
			// The duration in milliseconds equals the distance in pixels, so a 1000 px move takes
			// 1000 ms.
			scroller.startScroll(getScrollX(), 0, delta, 0, Math.abs(delta) * 1);
			currentScreen = whichScreen;
			// The redraw triggers computeScroll, which steps the animation frame by frame.
			invalidate();
			if (screenChangeListener != null) {
				screenChangeListener.onScreenChanged(currentScreen);
			}
		}
	}

	/**
	 * 不可以滚动模式，同上述效果
	 */
	public void setToScreen(int whichScreen) {
		whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
		currentScreen = whichScreen;
		// Jumps at once and notifies the listener, even when the screen did not change.
		scrollTo(currentScreen * getWidth(), 0);
		if (screenChangeListener != null) {
			screenChangeListener.onScreenChanged(currentScreen);
		}

	}

	/** 获取当前屏幕位置 */
	public int getCurScreen() {
		return currentScreen;
	}

	public void computeScroll() {
		// Returns true while the animation runs; each frame moves the content and posts another
		// redraw until the animation finishes.
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			postInvalidate();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isScroll) {
			return false;
		}

		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);

		final int action = event.getAction();
		final float x = event.getX();
		final float y = event.getY();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			// A touch during an animation stops it where it is, so the drag continues from the
			// current offset.
			if (!scroller.isFinished()) {
				scroller.abortAnimation();
			}
			downX = x;
			downY = y;
			break;
		case MotionEvent.ACTION_MOVE:
			int deltX = (int) (downX - x);
			int deltY = (int) (downY - y);

			// A mostly vertical move is ignored: for example, deltX 50 with deltY 30. The anchor
			// is kept, so horizontal distance keeps adding up until it passes 200.
			if (Math.abs(deltX) < 200 && Math.abs(deltY) > 10) {
				break;
			}

			// Moving the anchor on each consumed move makes scrollBy apply only the increment
			// since the last move.
			downY = y;
			downX = x;
			scrollBy(deltX, 0);
			break;
		case MotionEvent.ACTION_CANCEL:
			snapToDestination();
			if (this.velocityTracker != null) {
				this.velocityTracker.recycle();
				this.velocityTracker = null;
			}
			touchState = TOUCH_STATE_REST;
			break;
		case MotionEvent.ACTION_UP:
			final VelocityTracker velocityTracker = this.velocityTracker;
			velocityTracker.computeCurrentVelocity(1000);
			int velocityX = (int) velocityTracker.getXVelocity();

			// A positive velocity means the finger moved right, so the layout goes back one
			// screen; for example, 800 on screen 2 goes to screen 1. The bounds checks stop at the
			// first and last screens.
			if (velocityX > MIN_FLING_VELOCITY && currentScreen > 0) {
				scrollToScreen(currentScreen - 1);
			} else if (velocityX < -MIN_FLING_VELOCITY && currentScreen < getChildCount() - 1) {
				scrollToScreen(currentScreen + 1);
			} else {
				snapToDestination();
			}

			if (this.velocityTracker != null) {
				this.velocityTracker.recycle();
				this.velocityTracker = null;
			}
			touchState = TOUCH_STATE_REST;
			break;
		}
		return true;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!isScroll) {
			return false;
		}

		final int action = ev.getAction();
		// Once scrolling has started, every later move is intercepted without checking again.
		if ((action == MotionEvent.ACTION_MOVE) && (touchState != TOUCH_STATE_REST)) {
			return true;
		}

		final float x = ev.getX();
		final float y = ev.getY();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			downX = x;
			downY = y;
			// A down during a running animation is claimed at once, so the user catches the moving
			// content.
			touchState = scroller.isFinished() ? TOUCH_STATE_REST : TOUCH_STATE_SCROLLING;
			break;
		case MotionEvent.ACTION_MOVE:
			final int xDiff = (int) Math.abs(downX - x);
			if (xDiff > touchSlop) {
				touchState = TOUCH_STATE_SCROLLING;
			}
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			touchState = TOUCH_STATE_REST;
			break;
		}
		// Returning true sends the rest of the gesture to onTouchEvent instead of the child.
		return touchState != TOUCH_STATE_REST;
	}

	public void setOnScreenChangeListener(OnScreenChangeListener screenChangeListener) {
		this.screenChangeListener = screenChangeListener;
	}

	/**
	 * Receives the already clamped index, after currentScreen has been updated.
	 */
	public interface OnScreenChangeListener {
		public void onScreenChanged(int currentIndex);
	}

}
