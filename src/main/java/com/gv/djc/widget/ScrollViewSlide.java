/*
 * A scroll view that reports when a drag or fling has come to rest and when the bottom is reached.
 * ACTION_UP starts polling: checkScrollStopped compares scrollY with the last sample and re-posts
 * itself through the handler every 5 ms until two samples match, then calls onScrollStopped.
 * onScrollChanged separately fires onReachBottom and forwards raw changes.
 */
package com.gv.djc.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class ScrollViewSlide extends ScrollView {

    public interface OnScrollViewSlideListener {
        public void onScrollStopped(int scrollY);
        public void onReachBottom();
    }

    public interface OnScrollChangeListener {
        public void onScrollChanged(int l, int t, int oldl, int oldt);
    }

    /**
     * The scrollY seen by the previous poll.
     */
    private int lastScrollY = 0;

    private OnScrollViewSlideListener slideListener;

    private OnScrollChangeListener scrollChangeListener;

    /**
     * Tags the polling messages so handleMessage can pick them out.
     */
    private int scrollCheckWhat = -9983761;
    private Handler scrollHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            if (msg.what == scrollCheckWhat) {
                checkScrollStopped();
            }
        };
    };

    public ScrollViewSlide(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ScrollViewSlide(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollViewSlide(Context context) {
        super(context);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        if (slideListener != null) {
            // Example: height 800, range 2000 and t 1200 fire the callback; it fires again on
            // every change while at the bottom.
            if ((t + getHeight()) >= computeVerticalScrollRange()) {
                this.slideListener.onReachBottom();
            }
        }
        if (scrollChangeListener != null) {
            scrollChangeListener.onScrollChanged(l, t, oldl, oldt);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        // Only finger release starts polling.
        if (action == MotionEvent.ACTION_UP) {
            checkScrollStopped();
        }
        return super.onTouchEvent(event);
    }

    private void checkScrollStopped() {
        // Example: after release scrollY is 350 and the last sample is 0, so it re-polls and
        // stores 350; 5 ms later a matching 350 reports the stop.
        if (lastScrollY == this.getScrollY()) {
            this.notifyScrollStopped();
        } else {
            scrollHandler.sendMessageDelayed(scrollHandler.obtainMessage(scrollCheckWhat), 5);
            lastScrollY = this.getScrollY();
        }
    }

    private void notifyScrollStopped() {
        if (this.slideListener != null) {
            this.slideListener.onScrollStopped(this.getScrollY());
        }
    }

    public void setOnScrollViewSlideListener(OnScrollViewSlideListener l) {
        this.slideListener = l;
    }

    public void setOnScrollChangeListener(OnScrollChangeListener l) {
        this.scrollChangeListener = l;
    }
}
