/*
 * A scroll view that reads three view ids from its ScrollViewNT styleable attributes and resolves
 * the top and content views after inflation. It reports scroll and layout changes to a
 * ScrollViewListener. Each scroll change updates atTop by comparing scrollY with the top view's
 * top edge and the content's bottom, then passes scrollY on. Touch events are also fed to a
 * TouchGestureTracker before normal ScrollView handling.
 */
package com.gv.djc.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

import com.gv.app.R;
import com.gv.djc.dispatch.TouchGestureTracker;

public class ScrollViewNT extends ScrollView {

	/**
	 * Sees every intercepted and handled touch event; its callback returns 0 from adjustSlop.
	 */
	protected TouchGestureTracker touchHelper;
	protected int contentViewId;
	protected int topViewId;
	protected View topView;
	protected int stickyViewId;
	protected ScrollViewListener scrollListener;
	protected View contentView;
	/**
	 * Set by onReachTop and cleared by onLeaveTop during scroll changes.
	 */
	protected boolean atTop;

	public ScrollViewNT(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.init(context, attrs);
	}

	public ScrollViewNT(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.init(context, attrs);
	}
	
	public ScrollViewNT(Context context) {
		super(context);
		this.init(context, null);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		
		super.onSizeChanged(w, h, oldw, oldh);
	}
	
	private void init(Context context, AttributeSet attrs) {

		touchHelper = new TouchGestureTracker(context, true, new TouchGestureTracker.TouchCallback() {
			@Override
			public void onReset() {

			}

			@Override
			public int adjustSlop(int slop) {
				return 0;
			}
		});

		// Indices 0, 1 and 2 follow the order of the ScrollViewNT styleable, and a missing
		// attribute yields 0. Recycling releases the array.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ScrollViewNT);
		topViewId = a.getResourceId(0, 0);
		contentViewId = a.getResourceId(1, 0);
		stickyViewId = a.getResourceId(2, 0);
		a.recycle();
	}
	
	@Override
	protected void onFinishInflate() {
		
		super.onFinishInflate();
		// The ids resolve only once children exist; a view that is not found leaves the field
		// null, and the getters then return 0.
		topView = findViewById(topViewId);
		contentView = findViewById(contentViewId);
	}

	public static interface ScrollViewListener {
		
		// Called with the new vertical scroll position
		public void onScrollYChanged(int l);

		// Called after layout while the content view exists
		public void onLayoutChanged(boolean changed, int left, int top, int right, int bottom);
		
	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);

		// The listener hears about layout only when the content view was found.
		if (contentView != null) {
			if (scrollListener != null) {
				this.scrollListener.onLayoutChanged(changed, left, top, right, bottom);
			}
		}
	}
	
	public void setOnScrollListener(ScrollViewListener l) {
		scrollListener = l;
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// The tracker only observes here; super alone decides interception.
		touchHelper.interceptTouchEvent(ev);
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getAction() & MotionEvent.ACTION_MASK;
		touchHelper.handleTouchEvent(ev);
		return super.onTouchEvent(ev);
	}

	/**
	 * Judge if reach the bottom of the child view of Scrollview
	 *
	 * @param scrollY
	 */
	public boolean isAtBottom(int scrollY) {
		// We take the only child in the scrollview
		View child = this.getChildAt(0);
		// Needs a child at index 0. Example: height 800, child 2000 tall, scrollY 1200 gives 2000
		// >= 2000, which is true.
		int bottom = child.getMeasuredHeight();
		
		return ((scrollY + getHeight()) >= bottom);
	}
	
	public boolean isBottomReached(int scrollY) {
		return (isAtBottom(scrollY));
	}
	
	@Override
	protected void onScrollChanged(int l, int scrollY, int oldl, int oldScrollY) {
		super.onScrollChanged(l, scrollY, oldl, oldScrollY);
		
		
		onScrolled(scrollY);
		// Example: top view at 300 and content 500 tall give a bottom of 800. scrollY 400 reaches
		// top, scrollY 200 leaves it, and any scrollY of 300 or more counts as reaching top.
		if (isBelowTop(scrollY)) {
			onReachTop();
		} else if (isAboveBottom(scrollY)) {
			onLeaveTop();
		}
		
		if (scrollListener != null) {
			this.scrollListener.onScrollYChanged(scrollY);
		}
	}
	
	protected void onReachTop() {
		if (!atTop) {
			atTop = true;
		}
	}
	
	protected void onLeaveTop() {
		atTop = false;
	}
	

	/**
	 * Subclass hook called before the top check on each scroll change.
	 */
	protected void onScrolled(int scrollY) {

	}
	

	/**
	 * The top view's top edge in its parent, or 0 without one.
	 */
	protected int getRefrenceTop() {
		

		return topView != null ? topView.getTop() : 0;
	}

	protected int getRefrenceWidth() {
		return contentView != null ? contentView.getWidth() : 0;
	}

	protected int getRefrenceHeight() {
		return contentView != null ? contentView.getHeight() : 0;
	}

	/**
	 * 获取到底部Y值为：
	 * top + height
	 */
	public int getRefrenceBottom() {
		// Example: top 300 plus content height 500 gives 800.
		return getRefrenceTop() + getRefrenceHeight();
	}
	
	public boolean isAtTop() {
		return this.atTop;
	}
	
	public boolean isBelowTop(int scrollY) {
		return (scrollY >= getRefrenceTop());
	}
	
	public boolean isAboveBottom(int scrollY) {
		return (scrollY <= getRefrenceBottom());
	}

}
