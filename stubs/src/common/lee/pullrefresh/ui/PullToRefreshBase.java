// Stand-in for the Lee pull-to-refresh library (not served by any registry): only the members the app calls.
// A vertical LinearLayout holding a hidden header, the refreshable view and a hidden footer: pulling the
// view down past the header's height and releasing starts a refresh, pulling it up at the end starts a load.
package common.lee.pullrefresh.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public interface OnRefreshListener<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private static final float OFFSET_RADIO = 2.5f;
    private static final int SCROLL_DURATION = 150;

    protected T mRefreshableView;
    private FrameLayout mRefreshableViewWrapper;
    private LoadingLayout mHeaderLayout;
    private LoadingLayout mFooterLayout;
    private OnRefreshListener<T> mRefreshListener;
    private boolean mPullRefreshEnabled = true;
    private boolean mPullLoadEnabled = false;
    private boolean mScrollLoadEnabled = false;
    private boolean mHasMoreData = true;
    private boolean mInterceptEventEnable = true;
    private boolean mIsHandledTouchEvent = false;
    private int mPullDownState = LoadingLayout.STATE_RESET;
    private int mPullUpState = LoadingLayout.STATE_RESET;
    private int mTouchSlop;
    private float mLastMotionY = -1;
    private ValueAnimator mScrollAnimator;
    // Posts run even while the view is not attached yet (View.postDelayed would hold them until then).
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public PullToRefreshBase(Context context) {
        super(context);
        init(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        setOrientation(LinearLayout.VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mHeaderLayout = new LoadingLayout(context, false);
        mFooterLayout = new LoadingLayout(context, true);
        mRefreshableView = createRefreshableView(context, attrs);
        mRefreshableViewWrapper = new FrameLayout(context);
        mRefreshableViewWrapper.addView(mRefreshableView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        addView(mHeaderLayout, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(mRefreshableViewWrapper, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));
        addView(mFooterLayout, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        refreshLoadingViewsSize();
    }

    /** Creates the view that is pulled (list, grid, scroll view, web view). */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** True when the refreshable view shows its top, so a pull down may start. */
    protected abstract boolean isReadyForPullDown();

    /** True when the refreshable view shows its end, so a pull up may start. */
    protected abstract boolean isReadyForPullUp();

    /** The row that shows the load state: the container's footer unless a subclass has its own. */
    protected LoadingLayout getFooterLoadingLayout() {
        return mFooterLayout;
    }

    /** Hides header and footer outside the view and puts both back to their rest state. */
    public void init() {
        if (mScrollAnimator != null)
            mScrollAnimator.cancel();
        mPullDownState = LoadingLayout.STATE_RESET;
        mHeaderLayout.setState(mPullDownState);
        if (mPullUpState != LoadingLayout.STATE_NO_MORE_DATA) {
            mPullUpState = LoadingLayout.STATE_RESET;
            getFooterLoadingLayout().setState(mPullUpState);
        }
        refreshLoadingViewsSize();
        scrollTo(0, 0);
    }

    public T getRefreshableView() {
        return mRefreshableView;
    }

    public void setOnRefreshListener(OnRefreshListener<T> refreshListener) {
        mRefreshListener = refreshListener;
    }

    public void setPullRefreshEnabled(boolean pullRefreshEnabled) {
        mPullRefreshEnabled = pullRefreshEnabled;
    }

    public void setPullLoadEnabled(boolean pullLoadEnabled) {
        mPullLoadEnabled = pullLoadEnabled;
    }

    public void setScrollLoadEnabled(boolean scrollLoadEnabled) {
        mScrollLoadEnabled = scrollLoadEnabled;
    }

    public boolean isPullRefreshEnabled() {
        return mPullRefreshEnabled;
    }

    public boolean isPullLoadEnabled() {
        return mPullLoadEnabled;
    }

    public boolean isScrollLoadEnabled() {
        return mScrollLoadEnabled;
    }

    public boolean isPullRefreshing() {
        return mPullDownState == LoadingLayout.STATE_REFRESHING;
    }

    public boolean isPullLoading() {
        return mPullUpState == LoadingLayout.STATE_REFRESHING;
    }

    public boolean hasMoreData() {
        return mHasMoreData;
    }

    /** False shows "no more data" in the footer and stops loads by scrolling; true puts it back. */
    public void setHasMoreData(boolean hasMoreData) {
        mHasMoreData = hasMoreData;
        mPullUpState = hasMoreData ? LoadingLayout.STATE_RESET : LoadingLayout.STATE_NO_MORE_DATA;
        getFooterLoadingLayout().setState(mPullUpState);
    }

    /**
     * After delayMillis shows the header in its refreshing state and calls the listener's
     * onPullDownToRefresh, as if the user had pulled; smoothScroll animates the header in.
     */
    public void doPullRefreshing(final boolean smoothScroll, final long delayMillis) {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLoadingViewsSize();
                startRefreshing();
                smoothScrollTo(-mHeaderLayout.getContentSize(), smoothScroll ? SCROLL_DURATION : 0);
            }
        }, delayMillis);
    }

    /** Ends a refresh: the header goes back to its rest state and out of sight. */
    public void onPullDownRefreshComplete() {
        if (isPullRefreshing()) {
            mPullDownState = LoadingLayout.STATE_RESET;
            mHeaderLayout.setState(mPullDownState);
            resetHeaderLayout();
        }
    }

    /** Ends a load: the footer goes back to its rest state (or keeps "no more data"). */
    public void onPullUpRefreshComplete() {
        if (isPullLoading()) {
            mPullUpState = mHasMoreData ? LoadingLayout.STATE_RESET : LoadingLayout.STATE_NO_MORE_DATA;
            getFooterLoadingLayout().setState(mPullUpState);
            resetFooterLayout();
        }
    }

    protected void startRefreshing() {
        if (isPullRefreshing())
            return;
        mPullDownState = LoadingLayout.STATE_REFRESHING;
        mHeaderLayout.setState(mPullDownState);
        if (mRefreshListener != null) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mRefreshListener != null)
                        mRefreshListener.onPullDownToRefresh(PullToRefreshBase.this);
                }
            }, SCROLL_DURATION);
        }
    }

    /** Starts a load (from a pull up or from scrolling to the end) unless one runs or no data is left. */
    protected void startLoading() {
        if (isPullLoading() || !mHasMoreData)
            return;
        mPullUpState = LoadingLayout.STATE_REFRESHING;
        getFooterLoadingLayout().setState(mPullUpState);
        if (getFooterLoadingLayout() == mFooterLayout && getScrollY() < mFooterLayout.getContentSize())
            smoothScrollTo(mFooterLayout.getContentSize(), SCROLL_DURATION);
        if (mRefreshListener != null)
            mRefreshListener.onPullUpToRefresh(this);
    }

    private void refreshLoadingViewsSize() {
        int headerHeight = mHeaderLayout.getContentSize();
        int footerHeight = mFooterLayout.getContentSize();
        setPadding(getPaddingLeft(), -headerHeight, getPaddingRight(), -footerHeight);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        refreshLoadingViewsSize();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!mInterceptEventEnable || (!mPullLoadEnabled && !mPullRefreshEnabled))
            return false;
        int action = event.getAction();
        if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
            mIsHandledTouchEvent = false;
            return false;
        }
        if (action != MotionEvent.ACTION_DOWN && mIsHandledTouchEvent)
            return true;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mLastMotionY = event.getY();
                mIsHandledTouchEvent = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaY = event.getY() - mLastMotionY;
                float absDiff = Math.abs(deltaY);
                if (absDiff > mTouchSlop || isPullRefreshing() || isPullLoading()) {
                    mLastMotionY = event.getY();
                    if (mPullRefreshEnabled && isReadyForPullDown()) {
                        mIsHandledTouchEvent = (Math.abs(getScrollY()) > 0 || deltaY > 0.5f);
                        if (mIsHandledTouchEvent)
                            mRefreshableView.onTouchEvent(MotionEvent.obtain(event.getDownTime(),
                                    event.getEventTime(), MotionEvent.ACTION_CANCEL, event.getX(), event.getY(), 0));
                    } else if (mPullLoadEnabled && isReadyForPullUp()) {
                        mIsHandledTouchEvent = (Math.abs(getScrollY()) > 0 || deltaY < -0.5f);
                    }
                }
                break;
            default:
                break;
        }
        return mIsHandledTouchEvent;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean handled = false;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastMotionY = ev.getY();
                mIsHandledTouchEvent = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaY = ev.getY() - mLastMotionY;
                mLastMotionY = ev.getY();
                if (mPullRefreshEnabled && isReadyForPullDown()) {
                    pullHeaderLayout(deltaY / OFFSET_RADIO);
                    handled = true;
                } else if (mPullLoadEnabled && isReadyForPullUp()) {
                    pullFooterLayout(deltaY / OFFSET_RADIO);
                    handled = true;
                } else {
                    mIsHandledTouchEvent = false;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if (mIsHandledTouchEvent) {
                    mIsHandledTouchEvent = false;
                    if (isReadyForPullDown()) {
                        if (mPullRefreshEnabled && mPullDownState == LoadingLayout.STATE_RELEASE) {
                            startRefreshing();
                            handled = true;
                        } else if (!isPullRefreshing()) {
                            mPullDownState = LoadingLayout.STATE_RESET;
                            mHeaderLayout.setState(mPullDownState);
                        }
                        resetHeaderLayout();
                    } else if (isReadyForPullUp()) {
                        if (mPullLoadEnabled && mPullUpState == LoadingLayout.STATE_RELEASE) {
                            startLoading();
                            handled = true;
                        } else if (!isPullLoading() && mPullUpState != LoadingLayout.STATE_NO_MORE_DATA) {
                            mPullUpState = LoadingLayout.STATE_RESET;
                            getFooterLoadingLayout().setState(mPullUpState);
                        }
                        resetFooterLayout();
                    }
                }
                break;
            default:
                break;
        }
        return handled;
    }

    private void pullHeaderLayout(float delta) {
        int oldScrollY = getScrollY();
        if (delta < 0 && (oldScrollY - delta) >= 0) {
            scrollTo(0, 0);
            return;
        }
        scrollBy(0, -(int) delta);
        if (!isPullRefreshing()) {
            int headerHeight = mHeaderLayout.getContentSize();
            mPullDownState = Math.abs(getScrollY()) > headerHeight ? LoadingLayout.STATE_RELEASE
                    : LoadingLayout.STATE_PULL;
            mHeaderLayout.setState(mPullDownState);
        }
    }

    private void pullFooterLayout(float delta) {
        int oldScrollY = getScrollY();
        if (delta > 0 && (oldScrollY - delta) <= 0) {
            scrollTo(0, 0);
            return;
        }
        scrollBy(0, -(int) delta);
        if (!isPullLoading() && mPullUpState != LoadingLayout.STATE_NO_MORE_DATA) {
            int footerHeight = mFooterLayout.getContentSize();
            mPullUpState = Math.abs(getScrollY()) > footerHeight ? LoadingLayout.STATE_RELEASE
                    : LoadingLayout.STATE_PULL;
            mFooterLayout.setState(mPullUpState);
        }
    }

    private void resetHeaderLayout() {
        int scrollY = Math.abs(getScrollY());
        boolean refreshing = isPullRefreshing();
        int headerHeight = mHeaderLayout.getContentSize();
        if (refreshing && scrollY <= headerHeight) {
            smoothScrollTo(-headerHeight, SCROLL_DURATION);
            return;
        }
        smoothScrollTo(refreshing ? -headerHeight : 0, SCROLL_DURATION);
    }

    private void resetFooterLayout() {
        boolean showFooter = isPullLoading() && getFooterLoadingLayout() == mFooterLayout;
        smoothScrollTo(showFooter ? mFooterLayout.getContentSize() : 0, SCROLL_DURATION);
    }

    private void smoothScrollTo(int newScrollY, long duration) {
        if (mScrollAnimator != null)
            mScrollAnimator.cancel();
        int oldScrollY = getScrollY();
        if (duration <= 0 || oldScrollY == newScrollY) {
            scrollTo(0, newScrollY);
            return;
        }
        mScrollAnimator = ValueAnimator.ofInt(oldScrollY, newScrollY);
        mScrollAnimator.setDuration(duration);
        mScrollAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scrollTo(0, (Integer) animation.getAnimatedValue());
            }
        });
        mScrollAnimator.start();
    }
}
