/*
 * Drives a pull-to-refresh header from raw touch events passed in by a subclass, which decides
 * through isReadyForPull when its content is at the top. The header is hidden by a top padding of
 * minus its measured height and is revealed by raising that padding as the finger moves down.
 * onTouchEvent moves the state among pull, release, refreshing and done, and updateHeaderByState
 * redraws the arrow, progress bar and labels for each new state. Entering refreshing calls the
 * OnRefreshListener. The caller ends a refresh with completeRefresh or resetHeader, which hide the
 * header again.
 */
package com.gv.djc.dispatch;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gv.app.R;

public abstract class PullToRefreshHeader {
    /**
    * 下拉状态
    */
    protected static final int STATE_PULL = 0;

    /**
     * 释放立即刷新状态
     */
    protected static final int STATE_RELEASE = 1;

    /**
     * 正在刷新状态
     */
    protected static final int STATE_REFRESHING = 2;

    /**
     * 刷新完成，返回状态
     */
    protected static final int STATE_DONE = 3;
    protected LayoutInflater inflater;

    protected RelativeLayout headView;

    protected TextView tipsTextView;

    protected TextView lastUpdatedTextView;

    protected ImageView arrowImageView;

    protected ProgressBar progressBar;
    protected RotateAnimation flipAnimation;
    protected RotateAnimation reverseFlipAnimation;
    /**
     * True while a drag is being followed that began with the content ready for pulling.
     * touchStartY holds the y where that drag is measured from.
     */
    protected boolean tracking;
    protected int headWidth;
    protected int headHeight;
    protected int initialPaddingTop;
    protected int touchStartY;
    /**
     * Set on every down event and cleared on lift. The move into release requires it.
     */
    protected boolean touchDown;
    /**
     * Starts at 0, which is STATE_PULL, before any touch arrives.
     */
    protected int state;
    /**
     * Set when the arrow has been flipped for the release state, so that pull knows to play the
     * reverse flip.
     */
    protected boolean flipped;
    public OnRefreshListener refreshListener;

    public PullToRefreshHeader(Activity context, View layoutView){
        initView(context, layoutView);
    }

    protected void initView(Activity context, View layoutView){
        // Both flips take 100 ms and keep their end angle, so the arrow stays pointing the new way
        // until the next animation or clearAnimation.
        flipAnimation = new RotateAnimation(0, -180,
                                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        flipAnimation.setInterpolator(new LinearInterpolator());
        flipAnimation.setDuration(100);
        flipAnimation.setFillAfter(true);
        reverseFlipAnimation = new RotateAnimation(-180, 0,
                                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        reverseFlipAnimation.setInterpolator(new LinearInterpolator());
        reverseFlipAnimation.setDuration(100);
        reverseFlipAnimation.setFillAfter(true);

        // The header is looked up in the activity by id, not inside layoutView. If it is missing,
        // the method logs and returns with the child views and headHeight unset, so the activity's
        // layout must contain it before any touch reaches this header.
        headView = (RelativeLayout) context.findViewById(com.gv.app.R.id.head_contentLayout);
        if(headView == null) {
            Log.e("PullMethod", "headView == null");
            return;
        }

        arrowImageView = (ImageView)headView.findViewById(com.gv.app.R.id.head_arrowImageView);
        arrowImageView.setMinimumWidth(50);
        arrowImageView.setMinimumHeight(50);
        progressBar = (ProgressBar) headView.findViewById(com.gv.app.R.id.head_progressBar);
        tipsTextView = (TextView) headView.findViewById(com.gv.app.R.id.head_tipsTextView);
        lastUpdatedTextView = (TextView) headView.findViewById(com.gv.app.R.id.head_lastUpdatedTextView);
        // The layout's own top padding is kept so that the refreshing state can restore it.
        initialPaddingTop = headView.getPaddingTop();

        // The header has not been laid out yet, so it is measured by hand to learn its height.
        measureView(headView);
        headHeight = headView.getMeasuredHeight();
        headWidth = headView.getMeasuredWidth();
        Log.d("Init", "headContentHeight=" + headHeight);
        Log.d("Init", "headContentWidth=" + headWidth);

        // A top padding of minus the header height pushes the whole header above its visible area.
        headView.setPadding(
                headView.getPaddingLeft(),
                -1 * headHeight,
                headView.getPaddingRight(),
                headView.getPaddingBottom());
        headView.invalidate();
    }

    /**
     * Subclasses return true when their content is scrolled to the top, so that a downward drag
     * pulls the header instead of scrolling.
     */
    protected abstract boolean isReadyForPull();

    public boolean onTouchEvent(MotionEvent event) {

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A drag is tracked from a down event only if the content is ready at that moment;
                // touchDown is set either way.
                if (isReadyForPull() && !tracking) {
                    touchStartY = (int)event.getY();
                    tracking = true;
                }
                touchDown = true;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // On lift, a header still in pull snaps back hidden, and one in release starts
                // refreshing and notifies the listener. A refreshing or done header is left as it
                // is.
                if(state != STATE_REFRESHING && state != STATE_DONE){
                    if(state == STATE_PULL) {
                        state  = STATE_DONE;
                        updateHeaderByState();
                    }
                    else if(state == STATE_RELEASE) {
                        state  = STATE_REFRESHING;
                        updateHeaderByState();
                        notifyRefresh();
                    }
                }
                tracking = false;
                flipped = false;
                touchDown = false;
                break;
            case MotionEvent.ACTION_MOVE:
                int curTouchY = (int)event.getY();
                // A drag that began while the content was not at its top starts tracking from the
                // first move at which it is, and distance is measured from that point.
                if (!tracking && isReadyForPull()) {
                    //触摸可以下拉刷新的view
                    tracking = true;
                    touchStartY = curTouchY;
                }

                if(state == STATE_REFRESHING || !tracking)
                    break;   //正在刷新或未跟踪 直接跳过后续

                // Transitions use the drag distance d = curTouchY - touchStartY against the
                // threshold headHeight + 20. With headHeight 60, release needs d of at least 80,
                // and in release, dropping below 80 returns to pull. A d of 0 or less in pull or
                // release hides the header by moving to done.
                if(state == STATE_RELEASE) {
                    if (curTouchY - this.touchStartY < headHeight + 20 && (curTouchY - this.touchStartY > 0)){
                        state = STATE_PULL;
                        updateHeaderByState();
                    }else if (curTouchY - this.touchStartY <= 0){
                        state = STATE_DONE; //已经没有上拉空间
                        updateHeaderByState();
                    }
                }else if(state == STATE_PULL){
                    if (curTouchY - this.touchStartY >= headHeight + 20 && touchDown) {
                        //由下拉刷新状态，转变成释放刷新状态
                        state = STATE_RELEASE;
                        flipped = true;
                        updateHeaderByState();
                    } else if (curTouchY - this.touchStartY <= 0){
                        state = STATE_DONE; //已经没有上拉空间
                        updateHeaderByState();
                    }
                }else if(state == STATE_DONE){
                    // From done, any downward distance enters pull again.
                    if((curTouchY - this.touchStartY > 0)){
                        state = STATE_PULL;
                        updateHeaderByState();
                    }
                }

                // The header follows the finger with a top padding of d minus headHeight. With
                // headHeight 60 and d 90 the padding is 30, so the header is fully shown with 30
                // px of space above it.
                if(state == STATE_PULL) {
                    int topPadding = curTouchY - this.touchStartY - headHeight;
                    headView.setPadding(headView.getPaddingLeft(), topPadding, headView.getPaddingRight(), headView.getPaddingBottom());
                    headView.invalidate();
                }

                // 头部随手指下拉距离移动
                if(state == STATE_RELEASE) {
                    int topPadding = curTouchY - this.touchStartY - headHeight;
                    headView.setPadding(headView.getPaddingLeft(), topPadding, headView.getPaddingRight(), headView.getPaddingBottom());
                    headView.invalidate();
                }
                break;
        }
        // Always returns false, so the event is never consumed here and the caller's own handling
        // continues.
        return false;
    }

    /**
     * Only updates the views and never changes state, so callers set state first.
     */
    protected void updateHeaderByState() {
        switch (state) {
            case STATE_RELEASE:
                arrowImageView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                tipsTextView.setVisibility(View.VISIBLE);
                lastUpdatedTextView.setVisibility(View.VISIBLE);
                arrowImageView.clearAnimation();
                arrowImageView.startAnimation(flipAnimation);
                tipsTextView.setText(R.string.pull_to_refresh_release_label);
                break;
            case STATE_PULL:
                progressBar.setVisibility(View.GONE);
                tipsTextView.setVisibility(View.VISIBLE);
                lastUpdatedTextView.setVisibility(View.VISIBLE);
                arrowImageView.clearAnimation();
                arrowImageView.setVisibility(View.VISIBLE);
                // 是由RELEASE_To_REFRESH状态转变来的
                if (flipped) {
                    flipped = false;
                    arrowImageView.clearAnimation();
                    arrowImageView.startAnimation(reverseFlipAnimation);
                }
                tipsTextView.setText(R.string.pull_to_refresh_pull_label);
                break;

            case STATE_REFRESHING:
                // Refreshing restores the layout's original top padding, so the header stays fully
                // shown while the listener works.
                headView.setPadding(
                        headView.getPaddingLeft(),
                        initialPaddingTop,
                        headView.getPaddingRight(),
                        headView.getPaddingBottom());
                headView.invalidate();
                progressBar.setVisibility(View.VISIBLE);
                arrowImageView.clearAnimation();
                arrowImageView.setVisibility(View.GONE);
                tipsTextView.setText(R.string.pull_to_refresh_refreshing_label);
                lastUpdatedTextView.setVisibility(View.GONE);
                break;

            case STATE_DONE:
                headView.setPadding(
                    headView.getPaddingLeft(),
                    -1 * headHeight,
                    headView.getPaddingRight(),
                    headView.getPaddingBottom());
                headView.invalidate();

                progressBar.setVisibility(View.GONE);
                arrowImageView.clearAnimation();
                // Done resets the arrow image and the label, so the next pull starts from the
                // plain pull look.
                arrowImageView.setImageResource(R.drawable.ic_pulltorefresh_arrow);
                tipsTextView.setText(R.string.pull_to_refresh_pull_label);
                lastUpdatedTextView.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Starts a refresh without a gesture: the header is shown and the listener is called at once.
     */
    public void startRefresh(){
        state = STATE_REFRESHING;
        updateHeaderByState();
        notifyRefresh();
    }



    // 实现OnRefreshListener接口，用于刷新响应
    public interface OnRefreshListener {

        /**
         * 开始刷新时回调
         */
        public void onRefresh();
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.refreshListener = listener;
    }

    /**
     * Sets the last-updated label first, then hides the header.
     */
    public void completeRefresh(String text) {
        lastUpdatedTextView.setText(text);
        resetHeader();
    }

    public void resetHeader(){
        state = STATE_DONE;
        updateHeaderByState();
    }

    protected void notifyRefresh(){
        if(refreshListener != null) {
            refreshListener.onRefresh();
        }
    }

    // 调用view.measure(int hspc,int vspc)方法，之后可读取其测量宽高
    protected void measureView(View view) {
                // Measures the view with no parent limits. A null LayoutParams is treated as wrap
                // content in both directions.
                ViewGroup.LayoutParams p = view.getLayoutParams();
                if (p == null) {
                        p = new ViewGroup.LayoutParams(
                                        ViewGroup.LayoutParams.WRAP_CONTENT,
                                        ViewGroup.LayoutParams.WRAP_CONTENT);
                }
                // A parent spec of 0 has mode UNSPECIFIED. A wrap or match width therefore gets no
                // limit, and a fixed width is measured at exactly that size.
                int hspc = ViewGroup.getChildMeasureSpec(0,
                                0,
                                p.width);
                Log.d("measureView", "childWidthSpec=" + hspc);
                int lpHeight = p.height;
                Log.d("measureView", "lpHeight=" + lpHeight);
                int vspc;
                // A positive height is measured exactly. Zero, and the negative wrap and match
                // constants, are measured with no limit, which gives the content's natural height.
                if (lpHeight > 0) {
                        vspc = View.MeasureSpec.makeMeasureSpec(lpHeight,
                                        View.MeasureSpec.EXACTLY);
                } else {
                        vspc = View.MeasureSpec.makeMeasureSpec(0,
                                        View.MeasureSpec.UNSPECIFIED);
                }
                view.measure(hspc, vspc);
        }
}
