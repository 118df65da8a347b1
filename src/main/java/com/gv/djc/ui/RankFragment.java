/*
 * Shows three ranked book grids inside a pull-to-refresh scroll view, with one "more" button per
 * grid and a no-network layout that can take the screen's place. Views are built in
 * onActivityCreated. The first time the fragment becomes visible, any cached JSON is parsed and
 * shown, and then a pull-down refresh asks HitCommentCollectRequest for fresh data. Both paths
 * refill the shared lists hitItems, conItems and comItems that back the adapters: column 0 goes to
 * hitItems, column 1 to comItems and column 2 to conItems. For its lifetime the fragment sits in
 * NetBroadcastReceiver's static listener list and refreshes when the network changes.
 */
package com.gv.djc.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.gv.app.R;
import com.gv.djc.adapter.RankBannerAdapter;
import com.garmelor.api.ApiUtils;
import com.garmelor.api.CacheDbHelper;
import com.garmelor.api.NetBroadcastReceiver;
import com.gv.djc.model.Book2;
import com.gv.djc.request.HitCommentCollectRequest;
import com.gv.djc.util.AppUtils;
import com.gv.djc.widget.GridImageTxtView;

import common.lee.pullrefresh.ui.PullToRefreshScrollView;
import common.lee.pullrefresh.ui.PullToRefreshBase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RankFragment extends BaseFragment implements NetBroadcastReceiver.NetworkListener {
    /**
     * Rank type codes sent as the rank_type extra to the more page; per openRankListMore, 0 is the
     * click list, 1 the comment list and 2 the collect list.
     */
    public static final int TAB_TYPE_0 = 0;
    public static final int TAB_TYPE_1 = 1;
    public static final int TAB_TYPE_2 = 2;
    public static final int TAB_TYPE_3 = 3;

    private View hitMoreButton = null;
    private GridImageTxtView hitGridView = null;
    private RankBannerAdapter hitAdapter = null;
    /**
     * Backs hitAdapter; both the cache and network paths clear and refill it in place, so the
     * adapter keeps seeing the same list object.
     */
    private List<Book2> hitItems = new ArrayList<Book2>();

    private View conMoreButton = null;
    private GridImageTxtView conGridView = null;
    private RankBannerAdapter conAdapter = null;
    /**
     * Collect grid, filled from column 2 of the parsed data and opened with TAB_TYPE_2.
     */
    private List<Book2> conItems = new ArrayList<Book2>();

    private View comMoreButton = null;
    private GridImageTxtView comGridView = null;
    private RankBannerAdapter comAdapter = null;
    /**
     * Comment grid, filled from column 1 of the parsed data and opened with TAB_TYPE_1.
     */
    private List<Book2> comItems = new ArrayList<Book2>();


    /**
     * Container from the inflated layout; initViews adds the refresh view to it, and it is hidden
     * while noNetLayout is shown.
     */
    private View rankLayout = null;
    private View noNetLayout = null;
    /**
     * Null until initViews runs; onNetworkChanged and refreshData test it to tell whether the
     * views exist yet.
     */
    private PullToRefreshScrollView refreshLayout = null;

    /**
     * Stays true until a first refresh has actually been started, so refreshData tries again on
     * the next visible call if the views were not ready.
     */
    protected boolean firstLoad = true;

    /**
     * Stores the given title in the arguments under the key "fragmenttitle".
     */
    public static RankFragment newInstance(String fragTitle) {

        RankFragment tabFrag = new RankFragment();

        Bundle args = new Bundle();
        args.putString("fragmenttitle", fragTitle);
        tabFrag.setArguments(args);

        return tabFrag;
    }

    @Override
    public void onNetworkChanged() {
        // Acts only once initViews has built the refresh view; it hides the no-network layout and
        // starts a pull-down refresh with no delay.
        if (refreshLayout != null) {
            toggleNoNetLayout(false);
            refreshLayout.doPullRefreshing(true, 0L);
        }
    }

    /**
     * Registration here is paired with removal in onDestroy, so the static list does not keep this
     * fragment once it is destroyed.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 注册网络广播监听
        NetBroadcastReceiver.listeners.add(this);

    }

    @Override
    public void onDestroy() {
        // 取消注册网络广播监听
        NetBroadcastReceiver.listeners.remove(this);

        super.onDestroy();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        setPageName("FragmentRank");
        // Only the two top-level containers are looked up here; initViews builds their children
        // later and casts rankLayout to LinearLayout.
        View view = inflater.inflate(R.layout.fragmentrank, container, false);

        rankLayout = view.findViewById(R.id.rank_layout_id);
        noNetLayout = view.findViewById(R.id.no_net_layout);
        return view;
    }

    /**
     * Called from each grid's item click with the book id of the tapped entry.
     */
    public void openRankPage(int bookId) {
        ApiUtils.openBookDetail(getActivity(), bookId);
    }

    /**
     * 打开“更多”页面
     *
     * @param type 0：“点击”更多<br>
     *             1：“评论”更多<br>
     *             2：“收藏”更多
     */
    protected void openRankListMore(int type) {
        // The rank type travels as the rank_type extra; both the intent and the target class are
        // passed to AppUtils.startActivity.
        Intent intent = new Intent(getActivity(), RankListMoreActivity.class);
        intent.putExtra("rank_type", type);
        AppUtils.startActivity(getActivity(), RankListMoreActivity.class, intent);
    }

    public void initViews() {
        //添加下拉刷新视图
        refreshLayout = new PullToRefreshScrollView(getActivity());
        ((LinearLayout) rankLayout).addView(refreshLayout);
        // Cleared before rankView is added so the scroll view holds exactly one child; refreshData
        // and onLoaded reach the grid container as child 0.
        refreshLayout.getRefreshableView().removeAllViews();
        //添加子布局文件
        LayoutInflater inflater = AppUtils.getInflater(getActivity());
        View rankView = inflater.inflate(R.layout.rankviewchild, null);
        refreshLayout.getRefreshableView().addView(rankView);
        //禁用上拉加载更多
        refreshLayout.setPullLoadEnabled(false);
        refreshLayout.init();
        refreshLayout.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // Each pull-down requests fresh data with isRefresh true, so the pull-down
                // indicator is the one completed afterwards.
                requestRankData(true);

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
            }
        });


        // Each more button opens a fixed rank type: hit gives 0, con gives 2 and com gives 1,
        // matching the column each grid is filled from.
        hitMoreButton = rankView.findViewById(R.id.hitMore);
        hitMoreButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openRankListMore(TAB_TYPE_0);
            }
        });

        hitGridView = (GridImageTxtView) rankView.findViewById(R.id.hitGridView);


        conMoreButton = rankView.findViewById(R.id.conMore);
        conMoreButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openRankListMore(TAB_TYPE_2);
            }
        });


        conGridView = (GridImageTxtView) rankView.findViewById(R.id.conGridView);


        comMoreButton = rankView.findViewById(R.id.comMor);
        comMoreButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openRankListMore(TAB_TYPE_1);
            }
        });

        comGridView = (GridImageTxtView) rankView.findViewById(R.id.comGridView);


        // Each adapter is created only once and reused if the views are built again, so it keeps
        // pointing at the same item list.
        if (hitAdapter == null) {
            hitAdapter = new RankBannerAdapter(hitItems, getActivity(),
                    R.layout.rankgridviewitem);
        }
        hitGridView.setAdapter(hitAdapter);
        hitGridView.setOnItemClickListener(new GridImageTxtView.OnItemClickListener() {

            @Override
            public void onItemClick(View view, int position, long id) {
                // position indexes the list this grid's adapter shows, so it must stay in step
                // with hitItems.
                openRankPage(hitItems.get(position).getBookId());
            }
        });


        if (conAdapter == null) {
            conAdapter = new RankBannerAdapter(conItems, getActivity(),
                    R.layout.rankgridviewitem);
        }
        conGridView.setAdapter(conAdapter);
        conGridView.setOnItemClickListener(new GridImageTxtView.OnItemClickListener() {

            @Override
            public void onItemClick(View view, int position, long id) {
                openRankPage(conItems.get(position).getBookId());
            }
        });

        if (comAdapter == null) {
            comAdapter = new RankBannerAdapter(comItems, getActivity(),
                    R.layout.rankgridviewitem);
        }
        comGridView.setAdapter(comAdapter);
        comGridView.setOnItemClickListener(new GridImageTxtView.OnItemClickListener() {

            @Override
            public void onItemClick(View view, int position, long id) {
                openRankPage(comItems.get(position).getBookId());
            }
        });

        // Tapping the no-network layout hides it and retries with a pull-down refresh.
        noNetLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                toggleNoNetLayout(false);
                refreshLayout.doPullRefreshing(true, 0L);
            }
        });

    }

    /**
     * 先加载缓存的数据，然后加载网络数据进行刷新<br>
     */
    private void refreshData(boolean loadCache) {
        // 第一次时先加载缓存的数据，然后加载网络数据进行刷新
        if (firstLoad) {
            // Returns true as soon as a non-empty cache is found; the parsing itself happens later
            // on the handler.
            boolean loaded = loadCachedData();
            if (loaded) {
                // 加载了缓存数据后，隐藏“无网络”布局
                toggleNoNetLayout(false);
            }
            // With no cache, the grid container is made invisible so empty grids are not shown;
            // onLoaded makes it visible again after a successful request.
            if (!loaded && refreshLayout != null) {
                //隐藏所有item
                View rankView = refreshLayout.getRefreshableView().getChildAt(0);
                if (rankView != null) rankView.setVisibility(View.INVISIBLE);
            }

            // If the views are not built yet, the no-network layout is shown and firstLoad stays
            // true.
            if (refreshLayout != null) {
                toggleNoNetLayout(false);
                refreshLayout.doPullRefreshing(true, 0L);

                firstLoad = false;
            } else {
                toggleNoNetLayout(true);
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so rankLayout and noNetLayout are already set when initViews
        // uses them.
        initViews();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Only becoming visible triggers loading; refreshData ignores every call after the first
        // refresh has been started.
        if (isVisibleToUser) {
            refreshData(true);
        }
    }

    /**
     * Reads an object under "data" with arrays "hit", "comment" and "collect", keeping at most the
     * first three entries of each. Example: five hit entries, one comment entry and no collect
     * array give three hit books, one comment book and an empty collect grid.
     */
    private void parseRankData(String jsonstr) {
        try {
            JSONObject json = new JSONObject(jsonstr);
            // Without a data object nothing is cleared, so the grids keep their current entries.
            if (json.has("data")) {
                JSONObject jsonObj = json.getJSONObject("data");
                int rowCount = 3;
                int colCount = 3;
                // First index is the column (0 hit, 1 comment, 2 collect), second is the position;
                // slots that are not filled stay null and are skipped below.
                Book2[][] books = new Book2[colCount][rowCount];
                if (jsonObj.has("hit")) {
                    JSONArray jArray = jsonObj.getJSONArray("hit");
                    int length = jArray.length();
                    for (int i = 0; i < length && i < rowCount; i++) {
                        JSONObject jObj = jArray.getJSONObject(i);
                        Book2 book = new Book2();
                        book.fromJson(jObj);
                        books[0][i] = book;
                    }
                }
                if (jsonObj.has("comment")) {
                    JSONArray jArray = jsonObj.getJSONArray("comment");
                    int length = jArray.length();
                    for (int i = 0; i < length && i < rowCount; i++) {
                        JSONObject jObj = jArray.getJSONObject(i);
                        Book2 book = new Book2();
                        book.fromJson(jObj);
                        books[1][i] = book;
                    }
                }
                if (jsonObj.has("collect")) {
                    JSONArray jArray = jsonObj.getJSONArray("collect");
                    int length = jArray.length();
                    for (int i = 0; i < length && i < rowCount; i++) {
                        JSONObject jObj = jArray.getJSONObject(i);
                        Book2 book = new Book2();
                        book.fromJson(jObj);
                        books[2][i] = book;
                    }
                }

                // The lists are cleared only after all three arrays are parsed, so a JSONException
                // thrown while parsing leaves them unchanged.
                hitItems.clear();
                for (int i = 0; i < rowCount; i++) {
                    Book2 book = books[0][i];
                    if (book != null) {
                        hitItems.add(book);
                    }
                }
                hitAdapter.notifyDataSetChanged();

                // The collect grid takes column 2, so the source columns are not filled in order.
                conItems.clear();
                for (int i = 0; i < rowCount; i++) {
                    Book2 book = books[2][i];
                    if (book != null) {
                        conItems.add(book);
                    }
                }
                conAdapter.notifyDataSetChanged();

                comItems.clear();
                for (int i = 0; i < rowCount; i++) {
                    Book2 book = books[1][i];
                    if (book != null) {
                        comItems.add(book);
                    }
                }
                comAdapter.notifyDataSetChanged();

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 加载缓存数据
     *
     * @return 是否加载了有效的缓存数据
     */
    public boolean loadCachedData() {


        // Created with no Looper, so it uses the looper of the thread calling loadCachedData, and
        // parseRankData runs there rather than on the worker thread. A message with what set to 1
        // carries the cached JSON; what set to 0 does nothing.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 0:
                        break;
                    case 1: {
                        String strResponse = msg.obj.toString();
                        parseRankData(strResponse);
                    }


                    default:
                        break;
                }

            }
        };

        // 读取本地缓存数据并显示
        String username = AppUtils.getAppContext(getActivity()).getUserName();
        boolean loaded = false;
        // The cache is read on the calling thread; only the delivery to parseRankData is deferred.
        final String cachedData = CacheDbHelper.loadCacheData(AppUtils.getAppContext(getActivity()).getApiClient(), 7);
        if (!cachedData.isEmpty()) {
            // The worker waits 50 ms and then posts the data to the handler, so parsing runs as a
            // later message on the handler's thread, after this method has returned.
            new Thread() {
                public void run() {
                    super.run();
                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = cachedData;
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    handler.sendMessage(msg);
                }

            }.start();
            // true means a non-empty cache string was found, not that it parsed into any books.
            loaded = true;
        }

        return loaded;
    }

    /**
     * 请求排行榜数据
     *
     * @param isRefresh 是否是下拉刷新<br>
     *                  true：下拉刷新<br>
     *                  false：上拉加载更多
     * @return false：没有网络；true：已调用异步方法请求网络数据
     */
    public boolean requestRankData(final boolean isRefresh) {
        boolean result;
        // Without a network connection, no request is sent; only the refresh indicator is
        // completed.
        if (!AppUtils.getAppContext(getActivity()).isNetworkConnected()) {
            // 没有网络，显示相应提示信息
            if (isRefresh) {
                refreshLayout.onPullDownRefreshComplete();
            } else {
                refreshLayout.onPullUpRefreshComplete();
            }
            // The no-network layout replaces the screen only when the hit list is empty, so data
            // already shown from the cache or an earlier load stays visible.
            if (hitItems.isEmpty()) {
                toggleNoNetLayout(true);
            }
            result = false;
        } else {
            // 请求网络
            HitCommentCollectRequest request = new HitCommentCollectRequest(getActivity(),
                    new HitCommentCollectRequest.HitCommentCollectListener() {

                        @Override
                        public void onLoaded(Book2[][] data) {

                            hitItems.clear();
                            for (int i = 0; i < 3; i++) {
                                Book2 book = data[0][i];
                                if (book != null) {
                                    hitItems.add(book);
                                }
                            }
                            hitAdapter.notifyDataSetChanged();

                            conItems.clear();
                            for (int i = 0; i < 3; i++) {
                                Book2 book = data[2][i];
                                if (book != null) {
                                    conItems.add(book);
                                }
                            }
                            conAdapter.notifyDataSetChanged();

                            comItems.clear();
                            for (int i = 0; i < 3; i++) {
                                Book2 book = data[1][i];
                                if (book != null) {
                                    comItems.add(book);
                                }
                            }
                            comAdapter.notifyDataSetChanged();

                            if (isRefresh) {
                                refreshLayout.onPullDownRefreshComplete();
                            } else {
                                refreshLayout.onPullUpRefreshComplete();
                            }
                            // Shows the grid container again if refreshData hid it because no
                            // cache existed.
                            View rankView = refreshLayout.getRefreshableView().getChildAt(0);
                            if (rankView != null) rankView.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onFailed() {
                            if (isRefresh) {
                                refreshLayout.onPullDownRefreshComplete();
                            } else {
                                refreshLayout.onPullUpRefreshComplete();
                            }
                            // Follows the same rule as the no-network branch: data already shown
                            // stays, and the no-network layout appears only if nothing has loaded.
                            if (hitItems.isEmpty()) {
                                toggleNoNetLayout(true);
                            }
                        }
                    });
            request.execute();
            // true only means the request was started; the outcome arrives later through onLoaded
            // or onFailed.
            result = true;
        }
        return result;
    }

    /**
     * 显示/隐藏“无网络”布局
     *
     * @param hasNet true：显示“无网络”布局<br>
     *               false：隐藏“无网络”布局，显示“排行榜”视图
     */
    protected void toggleNoNetLayout(boolean hasNet) {
        // Each view is changed only from the opposite state, so a view that is INVISIBLE is left
        // as it is. Example: true with rankLayout VISIBLE and noNetLayout GONE gives rankLayout
        // GONE and noNetLayout VISIBLE.
        if (hasNet) {
            if (rankLayout.getVisibility() == View.VISIBLE) {
                rankLayout.setVisibility(View.GONE);
            }

            if (noNetLayout.getVisibility() == View.GONE) {
                noNetLayout.setVisibility(View.VISIBLE);
            }
        } else {
            if (rankLayout.getVisibility() == View.GONE) {
                rankLayout.setVisibility(View.VISIBLE);
            }

            if (noNetLayout.getVisibility() == View.VISIBLE) {
                noNetLayout.setVisibility(View.GONE);
            }
        }
    }

}
