/*
 * Shows a paged book ranking list with a search bar. onCreate wires the back button and a
 * SearchController over the search views, reads the rank type from the intent, and places a
 * pull-to-refresh list bound to a BookStatAdapter over the items list. The first load and
 * pull-down call loadRanks with page 0 and reload set; pull-up calls it with the stored nextPage
 * unless that is 0 and rows already exist. loadRanks runs a WorkPageTask whose listener ends the
 * refresh indicator, stores the next page, replaces or appends rows and notifies the adapter.
 */
package com.gv.djc.ui;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.gv.app.R;
import com.gv.djc.adapter.BookStatAdapter;
import com.garmelor.api.ApiUtils;
import com.gv.djc.dispatch.SearchController;
import com.gv.djc.model.Book2;
import com.gv.djc.model.ScoreStats;
import com.gv.djc.request.WorkPageTask;
import com.gv.djc.sortlist.ClearAutoCompleteTextView;
import com.gv.djc.util.AppUtils;

import common.lee.pullrefresh.ui.PullToRefreshListView;
import common.lee.pullrefresh.ui.PullToRefreshBase;

import java.util.ArrayList;
import java.util.List;

public class RankListMoreActivity extends BaseActivity {

    public static final String RANK_TYPE_EXTRA = "rank_type";
    
    /**
     * RANK_HIT, RANK_COMMEND and RANK_COLLECT have titles in getRankTitle; RANK_TYPE_LAST equals
     * RANK_TYPE_OTHER, which is 3.
     */
    public static final int RANK_HIT = 0;
    public static final int RANK_COMMEND = 1;
    public static final int RANK_COLLECT = 2;
    public static final int RANK_TYPE_OTHER = 3;
    public static final int RANK_TYPE_LAST = RANK_TYPE_OTHER;
    
    protected View backLayout, mainSearchButton, popSearchView, popSearchButton;
    protected ClearAutoCompleteTextView searchEdit;
    protected SearchController searchHelper;
    protected int rankType;
    protected PullToRefreshListView pullRefreshList;
    protected View placeLayout;
    /**
     * Page requested by the next pull-up; it is 0 before the first result, and a 0 together with
     * non-empty items blocks further pull-up requests.
     */
    protected int nextPage;
    
    private BookStatAdapter adapter;
    private List<ScoreStats> items = new ArrayList<ScoreStats>();
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        this.setPageName("RankListMoreActivity");
        setContentView(R.layout.rank_list_more);
        
        backLayout = findViewById(R.id.back_layout);
        backLayout.setOnClickListener(AppUtils.getBackListener(this));
        
        mainSearchButton = findViewById(R.id.main_search_btn);
        popSearchView = findViewById(R.id.pop_search);
        searchEdit = (ClearAutoCompleteTextView) findViewById(R.id.search_edit);
        popSearchButton = findViewById(R.id.pop_search_btn);
        View backSearchButton = findViewById(R.id.back_btn);
        
        // The listener acts only on query changes, launching a search through searchHelper itself;
        // submit, cancel, open, results and close do nothing here.
        searchHelper = new SearchController(RankListMoreActivity.this, mainSearchButton, popSearchView, searchEdit,
                popSearchButton, backSearchButton, 1, SearchController.MODE_DEFAULT, 0, new SearchController.SearchListener() {
                    public void onQueryChanged(String query, boolean fromSuggest) {
                        SearchController.launchSearch(searchHelper, query, true, false, fromSuggest);
                    }
                    public void onSubmit(View view, String query) { }
                    public void onCancel() { }
                    public void onOpen(View relatedView) { }
                    public void onResults(List<Book2> results) { }
                    public void onClose() { }
                });
        
        // A missing extra falls back to RANK_HIT, which is 0.
        rankType = getIntent().getIntExtra(RANK_TYPE_EXTRA, RANK_HIT);
        
        // 标题
        TextView tv = (TextView) findViewById(R.id.title_txt);
        tv.setText(getRankTitle(rankType));
        
        placeLayout = findViewById(R.id.place_layout_id);
        pullRefreshList = new PullToRefreshListView(this);
        pullRefreshList.init();
        ((LinearLayout)placeLayout).addView(pullRefreshList);
        pullRefreshList.setScrollLoadEnabled(true);
        
        // The adapter receives the same items list and the rank type, and learns of changes
        // through notifyDataSetChanged in the task listener.
        adapter = new BookStatAdapter(this, items, rankType);
        ListView listView = pullRefreshList.getRefreshableView();
        listView.setAdapter(adapter);
        
        listView.setCacheColorHint(getResources().getColor(R.color.full_transparent));
        listView.setDivider(getResources().getDrawable(R.drawable.icon_line_a));
        listView.setDividerHeight((int) getResources().getDimension(R.dimen.space_2));
        listView.setSelector(R.drawable.sel_background);
        
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position is used as an index into items, so the two must stay in step.
                ScoreStats se = items.get(position);
                ApiUtils.openBookDetail(RankListMoreActivity.this, se.getBookId());
            }
        });
        
        pullRefreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadRanks(rankType, 0, true);
            }
            
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Example: after a result with nextPage 0 and 15 rows, pull-up ends at once with
                // the no-more toast; with no rows yet it still requests page 0 as an append.
                if (nextPage == 0 && !items.isEmpty()) {
                    pullRefreshList.onPullUpRefreshComplete();
                    AppUtils.showToast(RankListMoreActivity.this, R.string.msg_nomore_fail);
                    return;
                }
                loadRanks(rankType, nextPage, false);
            }
        });
        
        loadRanks(rankType, 0, true);
    }
    
    /**
     * Maps the three titled types to strings; RANK_TYPE_OTHER or any unknown type leaves code1 at
     * 0 and returns null.
     */
    protected String getRankTitle(int type) {
        int code1 = 0;
        switch (type) {
        case RANK_HIT:
            code1 = R.string.hit_rank;
            break;
        case RANK_COMMEND:
            code1 = R.string.commend_rank;
            break;
        case RANK_COLLECT:
            code1 = R.string.collect_rank;
            break;
        }
        return code1 == 0 ? null : getResources().getString(code1);
    }
    
    /**
     * The rankType parameter shadows the field; callers pass the field, and the listener's own
     * rankType parameter shadows it again.
     */
    protected void loadRanks(int rankType, int n, boolean reload) {
        WorkPageTask wpt = new WorkPageTask(this, rankType, n, reload, new WorkPageTask.WorkPageListener() {
            public void onStart(Message msg, int rankType, boolean reload) {
                // onStart clears whichever indicator belongs to the request kind, and on a pull-up
                // also shows the no-more toast.
                if (reload)
                    pullRefreshList.onPullDownRefreshComplete();
                else {
                    pullRefreshList.onPullUpRefreshComplete();
                    AppUtils.showToast(RankListMoreActivity.this, R.string.msg_nomore_fail);
                }
            }
            
            public void onResult(List<ScoreStats> ls, int rankType, int n, int nextPage, boolean reload) {
                if (reload)
                    pullRefreshList.onPullDownRefreshComplete();
                else
                    pullRefreshList.onPullUpRefreshComplete();
                
                boolean changed = false;
                if (ls != null) {
                    // Unlike RankListActivity, nextPage is stored whatever its value, including 0;
                    // a scroll load with 0 and a non-empty list stops without requesting.
                    RankListMoreActivity.this.nextPage = nextPage;
                    
                    // Clearing on reload before appending makes the new page replace the old rows;
                    // changed is set here so an empty reload still redraws the emptied list.
                    if (reload) {
                        items.clear();
                        changed = true;
                    }
                    
                    if (!ls.isEmpty()) {
                        items.addAll(ls);
                        changed = true;
                    } else {
                        // An empty page keeps the rows and only shows the toast; on a non-reload
                        // nothing changed, so the adapter is not notified.
                        AppUtils.showToast(RankListMoreActivity.this, R.string.msg_nomore_fail);
                    }
                    
                    if (changed)
                        adapter.notifyDataSetChanged();
                }
            }
            
            public void onError(Message msg, int rankType, boolean reload) {
                // On error the indicator is cleared without a toast for either kind of request,
                // and items and nextPage are left as they were.
                if (reload)
                    pullRefreshList.onPullDownRefreshComplete();
                else {
                    pullRefreshList.onPullUpRefreshComplete();
                }
            }
        });
        wpt.startTask();
    }
    
}
