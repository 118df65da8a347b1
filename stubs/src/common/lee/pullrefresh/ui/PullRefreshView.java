// Stand-in for the Lee pull-to-refresh library (not served by any registry): the view under a third name,
// with the method names and listener the app calls under it; each one forwards to PullToRefreshBase.
package common.lee.pullrefresh.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public abstract class PullRefreshView<T extends View> extends f<T> {

    public interface OnPullRefreshListener<V extends View> {
        void onPullDownToRefresh(PullRefreshView<V> refreshView);

        void onPullUpToRefresh(PullRefreshView<V> refreshView);
    }

    public PullRefreshView(Context context) {
        super(context);
    }

    public PullRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnRefreshListener(final OnPullRefreshListener<T> listener) {
        setOnRefreshListener(listener == null ? null : new OnRefreshListener<T>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<T> refreshView) {
                listener.onPullDownToRefresh(PullRefreshView.this);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<T> refreshView) {
                listener.onPullUpToRefresh(PullRefreshView.this);
            }
        });
    }

    public void startRefreshing(boolean smoothScroll, long delayMillis) {
        doPullRefreshing(smoothScroll, delayMillis);
    }

    public void finishPullDown() {
        onPullDownRefreshComplete();
    }

    public void finishPullUp() {
        onPullUpRefreshComplete();
    }

    public void onRefreshComplete() {
        onPullDownRefreshComplete();
    }

    public void onLoadComplete() {
        onPullUpRefreshComplete();
    }

    public void initView() {
        init();
    }

    public void prepareRefresh() {
        init();
    }
}
