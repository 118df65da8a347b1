// Stand-in for the Lee pull-to-refresh library (not served by any registry): PullToRefreshWebView under another name.
package common.lee.pullrefresh.ui;

import android.content.Context;
import android.util.AttributeSet;

public class PullRefreshView2 extends PullToRefreshWebView {

    public PullRefreshView2(Context context) {
        super(context);
    }

    public PullRefreshView2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
