// Stand-in for common.viewpagerindicator.TouchViewPager (not served by any registry): only the members the
// app calls. A ViewPager that reports vertical swipes (to show or hide a bottom bar) and the end of each
// horizontal slide (with the app's TouchGestureTracker) to its listeners.
package common.viewpagerindicator;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.gv.djc.dispatch.TouchGestureTracker;

public class TouchViewPager extends ViewPager {

    public interface OnShowHiddenBottomBarListener {
        /** True when the finger swiped down (show the bar), false when it swiped up (hide it). */
        void onShowHiddenBottomBar(Boolean isNeedShow);
    }

    public interface OnScrollImageListener {
        /** Called when a horizontal slide ends; the tracker still holds its direction. */
        void onScrollImage(TouchGestureTracker tracker);
    }

    private OnShowHiddenBottomBarListener bottomBarListener;
    private OnScrollImageListener scrollImageListener;
    private TouchGestureTracker tracker;
    private int touchSlop;
    private float downX, downY;
    private boolean barReported;

    public TouchViewPager(Context context) {
        super(context);
        init(context);
    }

    public TouchViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        tracker = new TouchGestureTracker(context, false, new TouchGestureTracker.TouchCallback() {
            @Override
            public void onReset() {
                if (scrollImageListener != null)
                    scrollImageListener.onScrollImage(tracker);
            }

            @Override
            public int adjustSlop(int slop) {
                return -1;
            }
        });
    }

    public void setOnShowHiddenBottomBarListerner(OnShowHiddenBottomBarListener listener) {
        this.bottomBarListener = listener;
    }

    public void setOnScorllImageListener(OnScrollImageListener listener) {
        this.scrollImageListener = listener;
    }

    private void checkBottomBar(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                barReported = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                float dy = ev.getY() - downY;
                if (!barReported && bottomBarListener != null && Math.abs(dy) > touchSlop
                        && Math.abs(dy) > Math.abs(dx)) {
                    barReported = true;
                    bottomBarListener.onShowHiddenBottomBar(dy > 0);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        checkBottomBar(ev);
        tracker.interceptTouchEvent(ev);
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            // pointer index out of range on multi-touch, as with zoomable pages
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        tracker.handleTouchEvent(ev);
        try {
            return super.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}
