/*
 * Shows the weekly popularity ranking in a pull-to-refresh list. Pulling down, and the first load
 * in setupViews, requests from offset 0 and replaces the rows; pulling up requests from nextPage
 * and appends. Each result stops the matching spinner, merges the returned books, and uses the
 * server's end value either to store the next offset and keep scroll loading on, or, when it is 0,
 * to show a no-more message and turn scroll loading off. The rank type passed to the task is
 * always 0 here.
 */
package com.gv.djc.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.gv.app.ApiException;
import com.gv.app.AppContext;
import com.gv.app.R;
import com.gv.djc.adapter.NovelRankListAdapter;
import com.gv.djc.model.ApiError;
import com.gv.djc.model.Book2;
import com.gv.djc.request.HomeListTask;
import com.gv.djc.util.AppUtils;
import com.gv.djc.util.BaseRequest;

import common.lee.pullrefresh.ui.PullToRefreshBase;
import common.lee.pullrefresh.ui.PullToRefreshListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

public class NovelWeekRankActivity extends Activity {
    private PullToRefreshListView rankListView;
    private NovelRankListAdapter rankAdapter;
    /**
     * Offset for the next pull-up, copied from the last non-zero end in a result.
     */
    private int nextPage;
    /**
     * Rows behind rankAdapter; onResult clears or extends it and then notifies the adapter.
     */
    private ArrayList<Book2> rankItems = new ArrayList<Book2>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_novel_week_rank);
        setupViews();
    }

    private void setupViews() {
        View backView = this.findViewById(R.id.back_layout);
        backView.setOnClickListener(AppUtils.getBackListener(this));
        TextView titleText = (TextView) findViewById(R.id.title_txt);
        titleText.setText("一周人气(*^__^*)");
        rankListView = (PullToRefreshListView) findViewById(R.id.refresh_week_rank);
        rankListView.init();
        rankListView.setScrollLoadEnabled(true);
        ListView listView = rankListView.getRefreshableView();
        rankAdapter = new NovelRankListAdapter(this, rankItems);
        listView.setAdapter(rankAdapter);
        // The first load runs as a refresh, so it clears any rows and ends the pull-down spinner
        // state.
        loadRank(0, 0, true);
        rankListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> view) {
                loadRank(0, 0, true);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadRank(nextPage, 0, false);
            }
        });
    }

    /**
     * start is the server offset and refresh picks between replacing and appending; when there is
     * no app context nothing is requested and no spinner is ended.
     */
    private void loadRank(int start, int type, boolean refresh) {
        AppContext context = AppUtils.getAppContext(this);
        if (context != null) {
            int userId = context.getUserId();
            HomeListTask task = new HomeListTask(this,
                    userId, 0, type, start, 0);
            task.setListener(new BaseRequest.RequestListener() {
                @Override
                public void onSuccess(ApiError result, Map<String, Object> params, Map<String, File> files) {

                }

                @Override
                public void onResult(Object result, Map<String, Object> params, Map<String, File> files) {
                    // The spinner is ended first, whatever the result holds.
                    if (refresh) {
                        rankListView.onPullDownRefreshComplete();
                    } else {
                        rankListView.onPullUpRefreshComplete();
                    }
                    boolean hasChange = false;
                    // The result must be a map with an ArrayList under "list" and an Integer under
                    // "end"; unboxing a missing "end" would throw.
                    Map<String, Object> resultMap = (Map<String, Object>) result;
                    ArrayList<Book2> books = (ArrayList<Book2>) resultMap.get("list");
                    int end = (int) resultMap.get("end");
                    // A refresh clears the rows before the new page is checked, so a refresh that
                    // returns no books leaves the list empty and still notifies the adapter.
                    if (refresh) {
                        rankItems.clear();
                        hasChange = true;
                    }
                    if (books == null || books.size() <= 0) {
                        AppUtils.showToast(NovelWeekRankActivity.this, R.string.msg_nomore_fail);
                    } else {
                        rankItems.addAll(books);
                        hasChange = true;
                    }
                    if (hasChange) {
                        rankAdapter.notifyDataSetChanged();
                    }
                    // An end of 0 marks the last page: scroll loading is disabled and nextPage
                    // keeps its old value; a non-zero end, say 20, becomes the next pull-up
                    // offset.
                    if (end == 0) {
                        AppUtils.showToast(NovelWeekRankActivity.this, R.string.msg_nomore_fail);
                        rankListView.setScrollLoadEnabled(false);
                    } else {
                        nextPage = end;
                        rankListView.setScrollLoadEnabled(true);
                    }
                }

                @Override
                public void onFailure(ApiException apiException, Map<String, Object> params, Map<String, File> files) {
                    // A failure only ends the spinner; rows, nextPage and the scroll-load setting
                    // stay as they were.
                    if (refresh) {
                        rankListView.onPullDownRefreshComplete();
                    } else {
                        rankListView.onPullUpRefreshComplete();
                    }
                }

                @Override
                public void onFinished() {

                }
            });
            task.startTask();
        }
    }
}
