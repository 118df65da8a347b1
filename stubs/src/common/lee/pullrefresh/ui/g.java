// Stand-in for the Lee pull-to-refresh library (not served by any registry): PullToRefreshScrollView under another name.
package common.lee.pullrefresh.ui;

import android.content.Context;
import android.util.AttributeSet;

public class g extends PullToRefreshScrollView {

    public g(Context context) {
        super(context);
    }

    public g(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
