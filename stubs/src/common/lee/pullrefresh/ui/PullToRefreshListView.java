// Stand-in for the Lee pull-to-refresh library (not served by any registry): the pull-to-refresh ListView.
package common.lee.pullrefresh.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    /** Footer row inside the list, used while loading by scrolling is on. */
    private LoadingLayout mLoadMoreFooter;

    public PullToRefreshListView(Context context) {
        super(context);
        setPullLoadEnabled(false);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setPullLoadEnabled(false);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        ListView listView = new ListView(context) {
            private OnScrollListener outer;

            {
                super.setOnScrollListener(new OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {
                        if (isScrollLoadEnabled() && hasMoreData()
                                && (scrollState == SCROLL_STATE_IDLE || scrollState == SCROLL_STATE_FLING)
                                && isLastItemVisible()) {
                            startLoading();
                        }
                        if (outer != null)
                            outer.onScrollStateChanged(view, scrollState);
                    }

                    @Override
                    public void onScroll(AbsListView view, int first, int visible, int total) {
                        if (outer != null)
                            outer.onScroll(view, first, visible, total);
                    }
                });
            }

            @Override
            public void setOnScrollListener(OnScrollListener l) {
                outer = l; // the app's listener still gets every call
            }
        };
        return listView;
    }

    @Override
    public void setScrollLoadEnabled(boolean scrollLoadEnabled) {
        super.setScrollLoadEnabled(scrollLoadEnabled);
        if (scrollLoadEnabled) {
            if (mLoadMoreFooter == null) {
                mLoadMoreFooter = new LoadingLayout(getContext(), true);
                mLoadMoreFooter.setState(hasMoreData() ? LoadingLayout.STATE_RESET : LoadingLayout.STATE_NO_MORE_DATA);
                mRefreshableView.addFooterView(mLoadMoreFooter, null, false);
            }
            mLoadMoreFooter.setVisibility(View.VISIBLE);
        } else if (mLoadMoreFooter != null) {
            mLoadMoreFooter.setVisibility(View.GONE);
        }
    }

    @Override
    protected LoadingLayout getFooterLoadingLayout() {
        if (isScrollLoadEnabled() && mLoadMoreFooter != null)
            return mLoadMoreFooter;
        return super.getFooterLoadingLayout();
    }

    @Override
    protected boolean isReadyForPullDown() {
        return isFirstItemVisible();
    }

    @Override
    protected boolean isReadyForPullUp() {
        return !isScrollLoadEnabled() && isLastItemVisible();
    }

    private boolean isFirstItemVisible() {
        ListView list = mRefreshableView;
        Adapter adapter = list.getAdapter();
        if (adapter == null || adapter.isEmpty())
            return true;
        if (list.getFirstVisiblePosition() <= 0) {
            View first = list.getChildAt(0);
            return first == null || first.getTop() >= list.getPaddingTop();
        }
        return false;
    }

    private boolean isLastItemVisible() {
        ListView list = mRefreshableView;
        Adapter adapter = list.getAdapter();
        if (adapter == null || adapter.isEmpty())
            return true;
        int lastItemPosition = adapter.getCount() - 1;
        int lastVisiblePosition = list.getLastVisiblePosition();
        // The footer row counts as the last item, so the row before it is enough.
        if (lastVisiblePosition >= lastItemPosition - 1) {
            int childIndex = Math.min(lastVisiblePosition - list.getFirstVisiblePosition(), list.getChildCount() - 1);
            View last = list.getChildAt(childIndex);
            return last == null || last.getBottom() <= list.getBottom();
        }
        return false;
    }
}
