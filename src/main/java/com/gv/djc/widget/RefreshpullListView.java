/*
 * A list view that loads more rows at the end and, when enabled, refreshes on a pull-down at the
 * top. Each touch move records whether the latest drag went down. onScroll records the first
 * visible row and whether the last row is fully shown. When scrolling goes idle,
 * onScrollStateChanged picks one branch. Load-more attaches the footer and calls
 * OnLoadMoreListener, while pull-down re-adds the header and calls OnPullDownListener. isLoading
 * blocks both until resetFooter or resetHeader removes the matching view.
 */
package com.gv.djc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.ListView;

import com.gv.app.R;

public class RefreshpullListView extends ListView implements AbsListView.OnScrollListener {
	private static final String TAG = "RefreshListView";
	private View footerView;
	private boolean canLoadMore;
	private boolean bottomFlag;
	private OnLoadMoreListener loadMoreListener;
	private int footerHeight;
	private int firstVisibleItem;
	private boolean isLoading = false;
	private int downY;
	private View headerView;
	private OnPullDownListener pullDownListener;
	private boolean pullEnable;
	private int headerHeight;
	/**
	 * Rewritten on every ACTION_MOVE: true when the finger is below its down point, false
	 * otherwise.
	 */
	private boolean pullingDown;

	public RefreshpullListView(Context context) {
		super(context);
	}

	public RefreshpullListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The footer is only measured and hidden here; it is attached when a load starts and
		// detached by resetFooter.
		initFooter();
		initHeader();
		setOnScrollListener(this);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		
		super.onSizeChanged(w, h, oldw, oldh);
	}

	private void initFooter() {
		// 加载界面view
		footerView = View.inflate(getContext(), R.layout.pull_to_load_footer,
				null);
		// 主动去测量一下footer的高度
		footerView.measure(0, 0);
		// Measuring with both specs 0 (UNSPECIFIED) gives the natural height before the view has a
		// parent.
		footerHeight = footerView.getMeasuredHeight();
		// 隐藏加载界面
		footerView.setPadding(0, -footerHeight, 0, 0);
	}

	private void initHeader() {
		// 加载界面view
		headerView = View.inflate(getContext(), R.layout.pull_to_load_footer,
				null);
		// 主动去测量一下header的高度
		headerView.measure(0, 0);
		headerHeight = headerView.getMeasuredHeight();
		// 隐藏加载界面
		headerView.setPadding(0, -headerHeight, 0, 0);
		// The header joins the list collapsed by its negative padding.
		addHeaderView(headerView);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (bottomFlag) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int moveY;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = (int) ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			moveY = (int) ev.getRawY();
			int deltaY = moveY - downY;
			if (deltaY > 0) {
				// Example: down at raw Y 300 and a move to 350 give 50, so the gesture counts as a
				// pull-down.
				pullingDown = true;
				View view = getChildAt(0);
				if (view != null && getFirstVisiblePosition() == 0
						&& view.getTop() >= 0) {
					bottomFlag = false;
					getParent().requestDisallowInterceptTouchEvent(false);
				}
			}else{
				pullingDown = false;
			}
			break;
		default:
			break;
		}
		return super.onTouchEvent(ev);
	}

	public void setBottomFlag(boolean b) {
		bottomFlag = b;
		getParent().requestDisallowInterceptTouchEvent(b);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
			// Load-more needs the last row shown, no load running, the list scrolled off its first
			// row and an upward last drag. For example, firstVisibleItem 5 after an upward swipe
			// qualifies.
			if (canLoadMore && !isLoading && firstVisibleItem != 0
					&& pullingDown == false) {
				isLoading = true;
				Log.i(TAG, "加载更多数据");
				footerView.setPadding(0, 0, 0, 0);
				// Added as non-selectable. Because isLoading stays true until resetFooter removes
				// it, the footer is attached at most once per load.
				addFooterView(footerView, null, false);
				// 切换最后一个条目
				setSelection(getCount());
				// 请求更多数据
				if (loadMoreListener != null) {
					loadMoreListener.onLoadMore();
				}
			} else if (firstVisibleItem == 0 && !isLoading && pullEnable
					&& pullingDown) {
				// Pull-down refresh needs the list at its first row, pulling enabled with
				// setIsPullEnable, no load running and a downward last drag.
				isLoading = true;
				Log.i(TAG, "下拉加载更多数据");
				headerView.setPadding(0, 0, 0, 0);
				// Removing before re-adding keeps a single header entry, and the re-added header
				// is non-selectable and fully expanded.
				removeHeaderView(headerView);
				addHeaderView(headerView, null, false);
				// 请求更多数据
				if (pullDownListener != null) {
					pullDownListener.onPullDown();
				}
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// 获取最后一个条目可见条目
		this.firstVisibleItem = firstVisibleItem;
		this.canLoadMore = isLastItemVisible();
	}

	private boolean isLastItemVisible() {
		boolean foo = true;
		Adapter adapter = getAdapter();
		// A null or empty adapter skips the check and returns true. Otherwise the rule matches the
		// end check: last position at least count - 2 and its bottom inside the list.
		if (null != adapter && !adapter.isEmpty()) {
			int itemCount = adapter.getCount() - 1;
			int lastPos = getLastVisiblePosition();
			if (lastPos >= itemCount - 1) {
				View lastView = getChildAt(Math.min(lastPos
						- getFirstVisiblePosition(), getChildCount() - 1));
				if (null != lastView) {
					if (lastView.getBottom() <= getHeight()){
						foo = true;
					}else{
						foo = false;
					}
					return foo;
				}
			}
			foo = false;
		}
		return foo;
	}

	public interface OnLoadMoreListener {
		void onLoadMore();
	}

	public void setOnRefreshListener(OnLoadMoreListener loadMoreListener) {
		this.loadMoreListener = loadMoreListener;
	}

	public void setmOnpullListener(OnPullDownListener mOnpullListener) {
		this.pullDownListener = mOnpullListener;
	}

	/**
	 * Detaching the footer ends the load; the next load-more attaches it again.
	 */
	public void resetFooter() {
		removeFooterView(footerView);
		isLoading = false;
	}

	/**
	 * The header leaves the list entirely; only the next pull-down branch adds it back.
	 */
	public void resetHeader() {
		removeHeaderView(headerView);
		isLoading = false;
	}

	public interface OnPullDownListener {
		void onPullDown();
	}

	/**
	 * Pull-down refresh runs only while this is true; the field starts false.
	 */
	public void setIsPullEnable(boolean b) {
		pullEnable = b;
	}

}
