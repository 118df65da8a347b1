// Stand-in for the Lee pull-to-refresh library (not served by any registry): the header/footer row of the views.
package common.lee.pullrefresh.ui;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/** A row with a small spinner and a hint text that follows the refresh state. */
class LoadingLayout extends LinearLayout {

    static final int STATE_RESET = 0;
    static final int STATE_PULL = 1;
    static final int STATE_RELEASE = 2;
    static final int STATE_REFRESHING = 3;
    static final int STATE_NO_MORE_DATA = 4;

    private final boolean footer;
    private final ProgressBar progress;
    private final TextView hint;
    private int state = STATE_RESET;

    LoadingLayout(Context context, boolean footer) {
        super(context);
        this.footer = footer;
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                context.getResources().getDisplayMetrics());
        setPadding(pad, pad, pad, pad);
        progress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        addView(progress, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        hint = new TextView(context);
        hint.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        hint.setPadding(pad / 2, 0, 0, 0);
        addView(hint, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        setState(STATE_RESET);
    }

    int getState() {
        return state;
    }

    void setState(int state) {
        this.state = state;
        progress.setVisibility(state == STATE_REFRESHING ? View.VISIBLE : View.GONE);
        switch (state) {
            case STATE_RELEASE:
                hint.setText(footer ? "松开后加载" : "松开后刷新");
                break;
            case STATE_REFRESHING:
                hint.setText("正在加载...");
                break;
            case STATE_NO_MORE_DATA:
                hint.setText("没有更多数据了");
                break;
            default:
                hint.setText(footer ? "上拉可以加载更多" : "下拉可以刷新");
                break;
        }
    }

    int getContentSize() {
        if (getMeasuredHeight() == 0) {
            measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        }
        return getMeasuredHeight();
    }
}
