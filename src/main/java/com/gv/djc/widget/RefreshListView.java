/*
 * A list view that keeps a loading footer hidden and asks a listener for more rows once the user
 * has scrolled to the end. onScroll records whether the last row is fully on screen. When
 * scrolling goes idle after an upward drag, the footer is shown, the list jumps to its end and
 * OnLoadMoreListener.onLoadMore runs. isLoading blocks further requests until resetFooter hides
 * the footer again, while bottomFlag decides whether the parent may take over vertical drags.
 */
package com.gv.djc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.ListView;

import com.gv.app.R;

public class RefreshListView extends ListView implements AbsListView.OnScrollListener {
	private static final String TAG = "RefreshListView";
	/**
	 * Hidden by a negative top padding equal to its measured height, and shown again by setting
	 * that padding to zero.
	 */
	private View footerView;
	/**
	 * Recomputed on every onScroll callback and read when scrolling settles.
	 */
	private boolean canLoadMore;
	/**
	 * While true, every intercept pass asks the parent not to intercept. A downward drag with the
	 * first row at the top clears it.
	 */
	private boolean bottomFlag;
	private OnLoadMoreListener onRefreshListener;
	/**
	 * The measured height used as negative padding to hide the footer, and the header when
	 * initHeader builds one.
	 */
	private int loadingHeight;
	private int firstVisibleItem;
	/**
	 * Set when a load request fires; resetFooter or resetHeader clears it so the next request can
	 * run.
	 */
	private boolean isLoading = false;
	/**
	 * Kept as a field so onScrollStateChanged can read the direction of the last drag; a negative
	 * value means the finger moved up.
	 */
	int deltaY;
	private int downY;
	private View headerView;
	private OnPullDownListener pullDownListener;
	private boolean pullEnable;

	public RefreshListView(Context context) {
		super(context);
	}

	public RefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Building the footer and registering this view as its own scroll listener is what makes
		// onScroll and onScrollStateChanged drive loading.
		initFooter();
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
		// Measuring with both specs 0 (UNSPECIFIED) gives the footer's natural height before it
		// has a parent.
		loadingHeight = footerView.getMeasuredHeight();
		// 隐藏加载界面
		footerView.setPadding(0, -loadingHeight, 0, 0);
		addFooterView(footerView);
	}

	private void initHeader() {
		// 加载界面view
		headerView = View.inflate(getContext(), R.layout.pull_to_load_footer,
				null);
		// 主动去测量一下header的高度
		headerView.measure(0, 0);
		loadingHeight = headerView.getMeasuredHeight();
		// 隐藏加载界面
		headerView.setPadding(0, -loadingHeight, 0, 0);
		addHeaderView(headerView);
	}

		
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// bottomFlag is re-applied on each intercept, so the list keeps vertical drags for as long
		// as the flag stays set.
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
			deltaY = moveY - downY;
			// Example: down at raw Y 400 and a move to 460 give deltaY 60, a downward drag; if the
			// first row's top is already at the edge, the parent may intercept again.
			if (deltaY > 0) {
				View view = getChildAt(0);
				if (view != null && getFirstVisiblePosition() == 0
						&& view.getTop() >= 0) {
					bottomFlag = false;
					getParent().requestDisallowInterceptTouchEvent(false);
				}
			}
			break;
		default:
			break;
		}
		return super.onTouchEvent(ev);
	}
	
	/**
	 * Stores the flag and applies it to the parent at once, so the view must already have a
	 * parent.
	 */
	public void setBottomFlag( boolean b ){
		bottomFlag = b;
		getParent().requestDisallowInterceptTouchEvent(b);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Fires only when scrolling has stopped after an upward drag. For example, down at 500 and
		// the last move at 300 give deltaY -200.
		if(scrollState==OnScrollListener.SCROLL_STATE_IDLE&&deltaY<0){
			if (canLoadMore && !isLoading) {
				isLoading = true;
				// Zero padding reveals the footer, and selecting position getCount() scrolls past
				// the last data row so the footer comes into view.
				footerView.setPadding(0, 0, 0, 0);
				// 切换最后一个条目
				setSelection(getCount());
				// 请求更多数据
				if (onRefreshListener != null) {
					onRefreshListener.onLoadMore();
				}
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// 获取最后一个条目可见条目
		this.firstVisibleItem = firstVisibleItem;
		canLoadMore = isLastItemVisible();
	}

	/**
	 * A null adapter gives true. Otherwise the result is true only if the last visible position is
	 * at least count - 2 and that child's bottom lies within the list's height; with a count of
	 * 10, lastPos must be 8 or more.
	 */
	private boolean isLastItemVisible() {
		boolean foo = true;
		Adapter adapter = getAdapter();
		if (null != adapter) {
			int itemCount = adapter.getCount() - 1;
			int lastPos = getLastVisiblePosition();
			if (lastPos >= itemCount - 1) {
				// The index is the last visible child's offset from the first visible position,
				// clamped to the last attached child.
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

	public void setOnRefreshListener(OnLoadMoreListener onRefreshListener) {
		this.onRefreshListener = onRefreshListener;
	}

	public void setmOnpullListener(OnPullDownListener mOnpullListener) {
		this.pullDownListener = mOnpullListener;
	}

	/**
	 * Call when a load finishes: the footer is hidden again and a new request is allowed.
	 */
	public void resetFooter() {
		footerView.setPadding(0, -loadingHeight, 0, 0);
		isLoading = false;
	}

	/**
	 * headerView is only set by initHeader, so it is null-checked here.
	 */
	public void resetHeader() {
		if (headerView != null) {
			headerView.setPadding(0, -loadingHeight, 0, 0);
		}
		isLoading = false;
	}

	public interface OnPullDownListener {
		void onPullDown();
	}

	public void setIsPullEnable(boolean b) {
		pullEnable = b;
	}

}
