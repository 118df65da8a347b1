/*
 * Adds list awareness to PullToRefreshHeader. It listens to the ListView's scrolling and allows a
 * pull only while the first visible row is position 0. It also jumps to the top before a refresh
 * starts.
 */
package com.gv.djc.dispatch;

import android.app.Activity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

public class ListScrollHelper extends PullToRefreshHeader implements AbsListView.OnScrollListener {

    protected int scrollState;
    protected int firstVisibleItem;
    private ListView listView;

    public ListScrollHelper(Activity activity, ListView listView) {
        super(activity, listView);
    }

    @Override
    protected void initView(Activity activity, View rootView) {
        super.initView(activity, rootView);

        // listView is set only here, so startRefresh needs initView to have run.
        listView = (ListView) rootView;
        listView.setOnScrollListener(this);
    }

    @Override
    public void startRefresh() {
        listView.setSelection(0);
        super.startRefresh();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        this.firstVisibleItem = firstVisibleItem;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        this.scrollState = scrollState;
    }

    @Override
    protected boolean isReadyForPull() {
        // Position 0 counts even when that row is partly scrolled off.
        return firstVisibleItem == 0;
    }
}
