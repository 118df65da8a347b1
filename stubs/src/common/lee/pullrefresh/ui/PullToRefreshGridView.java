// Stand-in for the Lee pull-to-refresh library (not served by any registry): the pull-to-refresh GridView.
package common.lee.pullrefresh.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.GridView;

public class PullToRefreshGridView extends PullToRefreshBase<GridView> {

    public PullToRefreshGridView(Context context) {
        super(context);
    }

    public PullToRefreshGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected GridView createRefreshableView(Context context, AttributeSet attrs) {
        GridView gridView = new GridView(context) {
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
                outer = l;
            }
        };
        return gridView;
    }

    @Override
    protected boolean isReadyForPullDown() {
        GridView grid = mRefreshableView;
        Adapter adapter = grid.getAdapter();
        if (adapter == null || adapter.isEmpty())
            return true;
        if (grid.getFirstVisiblePosition() <= 0) {
            View first = grid.getChildAt(0);
            return first == null || first.getTop() >= grid.getPaddingTop();
        }
        return false;
    }

    @Override
    protected boolean isReadyForPullUp() {
        return isLastItemVisible();
    }

    private boolean isLastItemVisible() {
        GridView grid = mRefreshableView;
        Adapter adapter = grid.getAdapter();
        if (adapter == null || adapter.isEmpty())
            return true;
        if (grid.getLastVisiblePosition() >= adapter.getCount() - 1) {
            View last = grid.getChildAt(grid.getChildCount() - 1);
            return last == null || last.getBottom() <= grid.getBottom();
        }
        return false;
    }
}
