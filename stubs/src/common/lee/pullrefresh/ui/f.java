// Stand-in for the Lee pull-to-refresh library (not served by any registry): the view under its short name,
// with the short method names and listener the app calls; each one forwards to PullToRefreshBase.
package common.lee.pullrefresh.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public abstract class f<T extends View> extends PullToRefreshBase<T> {

    /** a = pulled down (refresh), b = pulled up (load more). */
    public interface b_2<V extends View> {
        void a(f<V> refreshView);

        void b(f<V> refreshView);
    }

    public f(Context context) {
        super(context);
    }

    public f(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnRefreshListener(final b_2<T> listener) {
        setOnRefreshListener(listener == null ? null : new OnRefreshListener<T>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<T> refreshView) {
                listener.a(f.this);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<T> refreshView) {
                listener.b(f.this);
            }
        });
    }

    public void a(boolean smoothScroll, long delayMillis) {
        doPullRefreshing(smoothScroll, delayMillis);
    }

    public void d() {
        onPullDownRefreshComplete();
    }

    public void e() {
        onPullUpRefreshComplete();
    }

    public void q() {
        init();
    }

    public boolean m() {
        return isPullRefreshing();
    }

    public boolean n() {
        return isPullLoading();
    }
}
