// Stand-in for XRecyclerView (not served by any registry): only the members the app calls.
// A RecyclerView with a pull-down refresh header, extra header views and a load-more footer.
package common.jcodecraeer.xrecyclerview;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class XRecyclerView extends RecyclerView {

    public interface LoadingListener {
        void onRefresh();

        void onLoadMore();
    }

    private static final int TYPE_REFRESH_HEADER = 10000;
    private static final int TYPE_FOOTER = 10001;
    private static final int HEADER_INIT_INDEX = 10002;
    private static final float DRAG_RATE = 3;

    private final List<View> mHeaderViews = new ArrayList<View>();
    private LinearLayout mRefreshHeader;
    private TextView mRefreshHint;
    private ProgressBar mRefreshProgress;
    private LinearLayout mFootView;
    private TextView mFootHint;
    private WrapAdapter mWrapAdapter;
    private LoadingListener mLoadingListener;
    private boolean pullRefreshEnabled = true;
    private boolean loadingMoreEnabled = true;
    private boolean isLoadingData = false;
    private boolean isRefreshing = false;
    private boolean isNoMore = false;
    private int mRefreshContentHeight;
    private float mLastY = -1;

    private final AdapterDataObserver mDataObserver = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            if (mWrapAdapter != null)
                mWrapAdapter.notifyDataSetChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            mWrapAdapter.notifyItemRangeChanged(positionStart + mWrapAdapter.headersCount(), itemCount);
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            mWrapAdapter.notifyItemRangeInserted(positionStart + mWrapAdapter.headersCount(), itemCount);
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            mWrapAdapter.notifyItemRangeRemoved(positionStart + mWrapAdapter.headersCount(), itemCount);
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            mWrapAdapter.notifyDataSetChanged();
        }
    };

    public XRecyclerView(Context context) {
        this(context, null);
    }

    public XRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public XRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private int dp(int v) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getResources().getDisplayMetrics());
    }

    private void init(Context context) {
        mRefreshContentHeight = dp(56);
        mRefreshHeader = new LinearLayout(context);
        mRefreshHeader.setGravity(Gravity.CENTER);
        mRefreshProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        mRefreshProgress.setVisibility(View.GONE);
        mRefreshHint = new TextView(context);
        mRefreshHeader.addView(mRefreshProgress);
        mRefreshHeader.addView(mRefreshHint);
        mRefreshHeader.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        setRefreshHint(false);

        mFootView = new LinearLayout(context);
        mFootView.setGravity(Gravity.CENTER);
        mFootView.setPadding(0, dp(10), 0, dp(10));
        mFootHint = new TextView(context);
        mFootView.addView(new ProgressBar(context, null, android.R.attr.progressBarStyleSmall));
        mFootView.addView(mFootHint);
        mFootHint.setText("正在加载...");
        mFootView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        mFootView.setVisibility(View.GONE);
    }

    public void addHeaderView(View view) {
        mHeaderViews.add(view);
        if (mWrapAdapter != null)
            mWrapAdapter.notifyDataSetChanged();
    }

    public void setPullRefreshEnabled(boolean enabled) {
        pullRefreshEnabled = enabled;
    }

    public void setLoadingMoreEnabled(boolean enabled) {
        loadingMoreEnabled = enabled;
        if (!enabled)
            mFootView.setVisibility(View.GONE);
    }

    public void setNoMore(boolean noMore) {
        isLoadingData = false;
        isNoMore = noMore;
        mFootHint.setText(noMore ? "没有更多了" : "正在加载...");
        mFootView.setVisibility(noMore ? View.VISIBLE : View.GONE);
    }

    public void setLoadingListener(LoadingListener listener) {
        mLoadingListener = listener;
    }

    /** Ends a refresh: the refresh header closes. */
    public void refreshComplete() {
        isRefreshing = false;
        mRefreshProgress.setVisibility(View.GONE);
        setRefreshHint(false);
        setRefreshVisibleHeight(0);
        setNoMore(false);
    }

    /** Ends a load: the footer hides again. */
    public void loadMoreComplete() {
        isLoadingData = false;
        if (!isNoMore)
            mFootView.setVisibility(View.GONE);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        Adapter old = mWrapAdapter != null ? mWrapAdapter.inner : null;
        if (old != null)
            old.unregisterAdapterDataObserver(mDataObserver);
        mWrapAdapter = new WrapAdapter(adapter);
        super.setAdapter(mWrapAdapter);
        if (adapter != null)
            adapter.registerAdapterDataObserver(mDataObserver);
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state != SCROLL_STATE_IDLE || mLoadingListener == null || isLoadingData || !loadingMoreEnabled
                || isNoMore || isRefreshing)
            return;
        LayoutManager layoutManager = getLayoutManager();
        if (layoutManager == null)
            return;
        int lastVisibleItemPosition;
        if (layoutManager instanceof GridLayoutManager) {
            lastVisibleItemPosition = ((GridLayoutManager) layoutManager).findLastVisibleItemPosition();
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            int[] into = new int[((StaggeredGridLayoutManager) layoutManager).getSpanCount()];
            ((StaggeredGridLayoutManager) layoutManager).findLastVisibleItemPositions(into);
            lastVisibleItemPosition = into[0];
            for (int value : into) {
                lastVisibleItemPosition = Math.max(lastVisibleItemPosition, value);
            }
        } else if (layoutManager instanceof LinearLayoutManager) {
            lastVisibleItemPosition = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        } else {
            return;
        }
        if (layoutManager.getChildCount() > 0 && lastVisibleItemPosition >= layoutManager.getItemCount() - 2
                && layoutManager.getItemCount() > layoutManager.getChildCount()) {
            isLoadingData = true;
            mFootHint.setText("正在加载...");
            mFootView.setVisibility(View.VISIBLE);
            mLoadingListener.onLoadMore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mLastY == -1)
            mLastY = ev.getRawY();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaY = ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                if (pullRefreshEnabled && isOnTop() && !isRefreshing) {
                    int height = getRefreshVisibleHeight() + (int) (deltaY / DRAG_RATE);
                    if (height > 0 || getRefreshVisibleHeight() > 0) {
                        setRefreshVisibleHeight(height);
                        setRefreshHint(height > mRefreshContentHeight);
                        if (height > 0)
                            return false;
                    }
                }
                break;
            default:
                mLastY = -1;
                if (pullRefreshEnabled && !isRefreshing && getRefreshVisibleHeight() > 0) {
                    if (getRefreshVisibleHeight() > mRefreshContentHeight) {
                        isRefreshing = true;
                        mRefreshProgress.setVisibility(View.VISIBLE);
                        mRefreshHint.setText("正在刷新...");
                        setRefreshVisibleHeight(mRefreshContentHeight);
                        if (mLoadingListener != null)
                            mLoadingListener.onRefresh();
                    } else {
                        setRefreshVisibleHeight(0);
                    }
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    private boolean isOnTop() {
        ViewParent parent = mRefreshHeader.getParent();
        return parent != null && mRefreshHeader.getTop() >= 0 || getChildCount() == 0;
    }

    private void setRefreshHint(boolean release) {
        mRefreshHint.setText(release ? "松开刷新" : "下拉刷新");
    }

    private int getRefreshVisibleHeight() {
        ViewGroup.LayoutParams lp = mRefreshHeader.getLayoutParams();
        return lp == null ? 0 : lp.height;
    }

    private void setRefreshVisibleHeight(int height) {
        ViewGroup.LayoutParams lp = mRefreshHeader.getLayoutParams();
        if (lp == null)
            return;
        lp.height = Math.max(0, height);
        mRefreshHeader.setLayoutParams(lp);
    }

    /** Puts the refresh header, the added headers and the footer around the app's adapter. */
    private class WrapAdapter extends Adapter<ViewHolder> {

        final Adapter inner;

        WrapAdapter(Adapter inner) {
            this.inner = inner;
        }

        int headersCount() {
            return 1 + mHeaderViews.size();
        }

        private int innerCount() {
            return inner == null ? 0 : inner.getItemCount();
        }

        boolean isHeader(int position) {
            return position < headersCount();
        }

        boolean isFooter(int position) {
            return loadingMoreEnabled && position == getItemCount() - 1;
        }

        @Override
        public int getItemCount() {
            return headersCount() + innerCount() + (loadingMoreEnabled ? 1 : 0);
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0)
                return TYPE_REFRESH_HEADER;
            if (isHeader(position))
                return HEADER_INIT_INDEX + position - 1;
            if (isFooter(position))
                return TYPE_FOOTER;
            return inner.getItemViewType(position - headersCount());
        }

        @Override
        public long getItemId(int position) {
            int adjPosition = position - headersCount();
            if (inner != null && adjPosition >= 0 && adjPosition < innerCount())
                return inner.getItemId(adjPosition);
            return -1;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == TYPE_REFRESH_HEADER)
                return new SimpleViewHolder(detach(mRefreshHeader));
            if (viewType == TYPE_FOOTER)
                return new SimpleViewHolder(detach(mFootView));
            if (viewType >= HEADER_INIT_INDEX && viewType - HEADER_INIT_INDEX < mHeaderViews.size())
                return new SimpleViewHolder(detach(mHeaderViews.get(viewType - HEADER_INIT_INDEX)));
            return inner.onCreateViewHolder(parent, viewType);
        }

        private View detach(View view) {
            if (view.getParent() instanceof ViewGroup)
                ((ViewGroup) view.getParent()).removeView(view);
            return view;
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            if (isHeader(position) || isFooter(position))
                return;
            inner.onBindViewHolder(holder, position - headersCount());
        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
            LayoutManager manager = recyclerView.getLayoutManager();
            if (manager instanceof GridLayoutManager) {
                final GridLayoutManager gridManager = (GridLayoutManager) manager;
                gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        return (isHeader(position) || isFooter(position)) ? gridManager.getSpanCount() : 1;
                    }
                });
            }
        }

        @Override
        public void onViewAttachedToWindow(ViewHolder holder) {
            super.onViewAttachedToWindow(holder);
            ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
            int position = holder.getLayoutPosition();
            if (lp instanceof StaggeredGridLayoutManager.LayoutParams && (isHeader(position) || isFooter(position))) {
                ((StaggeredGridLayoutManager.LayoutParams) lp).setFullSpan(true);
            }
        }
    }

    private static class SimpleViewHolder extends ViewHolder {
        SimpleViewHolder(View itemView) {
            super(itemView);
        }
    }
}
