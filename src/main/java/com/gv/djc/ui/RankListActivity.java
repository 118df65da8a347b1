/*
 * Shows a paged ranking list of books. onCreate reads the rank type and label from the launching
 * intent, puts a pull-to-refresh list into the placeholder layout, and binds it to a
 * BookRankAdapter over the items list. The first load and pull-down call loadRanks with page 0 and
 * reload set, while pull-up calls it with the stored nextPage. loadRanks runs a WorkListTask whose
 * listener ends the refresh indicator, replaces or appends rows, records the next page and
 * notifies the adapter. Tapping a row opens the detail of that row's book.
 */
package com.gv.djc.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.gv.app.R;
import com.gv.djc.adapter.BookRankAdapter;
import com.garmelor.api.ApiUtils;
import com.gv.djc.model.ScoreStats;
import com.gv.djc.request.WorkListTask;
import com.gv.djc.util.AppUtils;

import common.lee.pullrefresh.ui.PullToRefreshListView;
import common.lee.pullrefresh.ui.PullToRefreshBase;

import java.util.ArrayList;
import java.util.List;

public class RankListActivity extends BaseActivity {

    public static final String RANK_TYPE_EXTRA = "rank_type";
    public static final String RANK_LABEL_EXTRA = "rank_label";
    
    /**
     * Rank type codes passed unchanged to the adapter and to WorkListTask; only PRAISE and
     * POTENTIAL have a title in getRankTitle.
     */
    public static final int RANK_TYPE_HIT = 0;
    public static final int RANK_TYPE_COMMEND = 1;
    public static final int RANK_TYPE_PRAISE = 4;
    public static final int RANK_TYPE_POTENTIAL = 5;
    public static final int RANK_TYPE_COLLECT = 6;
    
    public static final int RANK_STATE_ONE = 31;
    public static final int RANK_STATE_TWO = 32;
    public static final int RANK_STATE_THREE = 33;
    
    public static final int RANK_FLAG_ON = 1;
    public static final int RANK_FLAG_OFF = 0;
    
    /**
     * Both fall back to 0 when the intent lacks the extra, and 0 for the type is RANK_TYPE_HIT.
     */
    protected int rankType;
    protected int rankLabel;
    protected PullToRefreshListView pullRefreshList;
    protected View placeLayout;
    /**
     * Page requested by the next pull-up; it starts at 0 and is overwritten only by a nonzero page
     * from a result.
     */
    protected int nextPage;
    
    private BookRankAdapter adapter;
    /**
     * The same list instance is handed to the adapter, and the task listener changes it in place
     * and then calls notifyDataSetChanged.
     */
    private List<ScoreStats> items = new ArrayList<ScoreStats>();
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setPageName("RankListActivity");
        setContentView(R.layout.rank_list_more);
        
        this.findViewById(R.id.back_layout).setOnClickListener(AppUtils.getBackListener(this));
        
        Intent intent = getIntent();
        rankType = intent.getIntExtra(RANK_TYPE_EXTRA, RANK_TYPE_HIT);
        rankLabel = intent.getIntExtra(RANK_LABEL_EXTRA, 0);
        
        // 标题
        TextView tv = (TextView) findViewById(R.id.title_txt);
        tv.setText(getRankTitle(rankType));
        
        placeLayout = findViewById(R.id.place_layout_id);
        pullRefreshList = new PullToRefreshListView(this);
        pullRefreshList.init();
        ((LinearLayout)placeLayout).addView(pullRefreshList);
        pullRefreshList.setScrollLoadEnabled(true);
        
        adapter = new BookRankAdapter(this, items, rankType);
        ListView listView = pullRefreshList.getRefreshableView();
        listView.setAdapter(adapter);
        
        listView.setCacheColorHint(getResources().getColor(R.color.full_transparent));
        listView.setDivider(getResources().getDrawable(R.drawable.under_line));
        listView.setDividerHeight((int) getResources().getDimension(R.dimen.space_1));
        listView.setSelector(R.drawable.sel_background);
        
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position is used directly as an index into items, so rows and items must stay in
                // the same order.
                ScoreStats se = items.get(position);
                ApiUtils.openBookDetail(activity, se.getBookId());
            }
        });
        
        pullRefreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadRanks(0, true);
            }
            
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // nextPage holds whatever the last nonzero result recorded, or 0 if none has
                // arrived yet.
                loadRanks(nextPage, false);
            }
        });
        
        loadRanks(0, true);
    }
    
    /**
     * Returns the string for PRAISE or POTENTIAL; every other type leaves code1 at 0 and yields
     * null.
     */
    protected String getRankTitle(int type) {
        int code1 = 0;
        
        switch (type) {
        case RANK_TYPE_PRAISE:
            code1 = R.string.praise_rank;
            break;
        case RANK_TYPE_POTENTIAL:
            code1 = R.string.potential_rank;
            break;
        }
        
        return code1 == 0 ? null : getResources().getString(code1);
    }
    
    protected void loadRanks(int n, boolean reload) {
        int userId = AppUtils.getAppContext(this).getUserId();
        WorkListTask workTask = new WorkListTask(this, rankLabel, rankType, n, reload, new WorkListTask.WorkListListener() {
            public void onStart(Message msg, int label, int type, int n, boolean reload) {
                // For a reload only the pull-down indicator is cleared; a pull-up also gets the
                // no-more toast.
                if (reload)
                    pullRefreshList.onPullDownRefreshComplete();
                else {
                    pullRefreshList.onPullUpRefreshComplete();
                    AppUtils.showToast(activity, R.string.msg_nomore_fail);
                }
            }
            
            public void onResult(List<ScoreStats> ls, int label, int type, int n, int nextPage, boolean reload) {
                if (reload)
                    pullRefreshList.onPullDownRefreshComplete();
                else
                    pullRefreshList.onPullUpRefreshComplete();
                
                boolean changed = false;
                if (ls != null) {
                    // A nextPage of 0 drops the result: items are not cleared even on reload, the
                    // stored page stays, and the no-more toast appears. Example: a reload
                    // returning 20 rows with nextPage 0 leaves the old rows shown.
                    if (nextPage == 0) {
                        AppUtils.showToast(activity, R.string.msg_nomore_fail);
                    } else {
                        RankListActivity.this.nextPage = nextPage;
                        
                        // Clearing before appending makes the fresh page start at index 0; changed
                        // is set here so that an empty reload still redraws the emptied list.
                        if (reload) {
                            items.clear();
                            changed = true;
                        }
                        
                        if (!ls.isEmpty()) {
                            items.addAll(ls);
                            changed = true;
                        } else {
                            AppUtils.showToast(activity, R.string.msg_nomore_fail);
                        }
                        
                        if (changed)
                            adapter.notifyDataSetChanged();
                    }
                }
            }
            
            public void onError(Message msg, int label, int type, int n, boolean reload) {
                if (reload)
                    pullRefreshList.onPullDownRefreshComplete();
                else {
                    pullRefreshList.onPullUpRefreshComplete();
                    AppUtils.showToast(activity, R.string.msg_nomore_fail);
                }
            }
        }, false, userId);
        
        workTask.startTask();
    }
    
}
