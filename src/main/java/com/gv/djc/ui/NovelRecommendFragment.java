/*
 * Builds the novel recommendation home screen and fills it first from cached responses and then
 * from the server. bindViews inflates the scrollable content into a pull-to-refresh view and wires
 * every grid, list and cover image to a list field that it reads on click. loadData binds the
 * cached copy of each section. refreshData sends one request per section, and each callback
 * refills only that section's list in place before notifying its adapter, so the adapters and
 * click handlers keep pointing at the same list objects. onCreateView must run bindViews before
 * loadData, because loadData writes into the adapters and views that bindViews creates.
 */
package com.gv.djc.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.netlib.http.client.result.ApiErrorInfo;
import com.netlib.http.client.result.ResponseInfo;
import com.netlib.http.client.helper.RequestHelper;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gv.app.AppContext;
import com.gv.app.R;
import com.gv.djc.adapter.NovelGridAdapter;
import com.gv.djc.adapter.NovelUpdateAdapter;
import com.gv.djc.adapter.RankAdapter;
import com.garmelor.api.CacheDbHelper;
import com.garmelor.api.NetBroadcastReceiver;
import com.gv.djc.comment.PageRequest;
import com.gv.djc.dispatch.AdTextLoader;
import com.gv.djc.dispatch.ScrollBannerController;
import com.gv.djc.dispatch.SearchController;
import com.gv.djc.model.AdItem;
import com.gv.djc.model.ApiConfig;
import com.gv.djc.qcbean.BaseBean;
import com.gv.djc.qcbean.CategroyHotInfo;
import com.gv.djc.qcbean.JsonBaseBean;
import com.gv.djc.qcbean.NovelDetailInfo;
import com.gv.djc.qcbean.NovelRecommendTitleInfo;
import com.gv.djc.qcbean.NovelTopicInfo;
import com.gv.djc.util.AppUtils;
import com.gv.djc.util.StringUtils;
import com.gv.djc.widget.AutoTextView;
import com.gv.djc.widget.GridImageTxtView;
import com.gv.djc.widget.MyRecyclerView;
import com.gv.djc.widget.ScrollGridView;
import com.gv.djc.widget.ScrollImage;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the single click listener for every "more" header and topic cover image, with onClick
 * telling them apart by view id. It also listens for network changes, so that a reconnect shows
 * the content again and reloads it.
 */
public class NovelRecommendFragment extends BaseFragment implements View.OnClickListener, NetBroadcastReceiver.NetworkListener {
    /**
     * Serves as the page name given to setPageName and as the "ui" value sent with every section
     * request.
     */
    private String tag = "FragmentNovlRecommend";
    /**
     * Holds the one shared instance handed out by newInstance. Reads and writes are volatile so
     * that the double-checked creation there sees a fully built fragment. onDestroy clears it only
     * when it still points at the fragment being destroyed.
     */
    public static volatile NovelRecommendFragment instance;
    /**
     * Carries every section request plus the banner and horn loaders. onCreateView creates it, and
     * refreshData creates it lazily again if it is still null.
     */
    private RequestHelper requestQueue;
    private LinearLayout recommendLayout;
    private View noNetLayout;
    /**
     * Created in code rather than from the layout. Its inner ScrollView holds the inflated
     * novel_recommend_layout as its only child, and pull-down gestures on it call
     * refreshData(true).
     */
    private common.lee.pullrefresh.ui.PullToRefreshScrollView refreshView;
    /**
     * Each of these values is sent as the "type" request parameter for one section. The same
     * numbers appear as the posid values that bindTitles matches: 1 editor picks, 20 newest
     * listings, 18 new updates, and 21, 22, 23 and 27 for the hg, yn, tr and hz grids.
     */
    private static int typeFeatured = 1;
    private static int typeTopic = 3;
    private static int typeRank = 20;
    private static int typeNewUpdate = 18;
    private static int typeHg = 21;
    private static int typeYn = 22;
    private static int typeTr = 23;
    private static int typeHz = 27;
    /**
     * 分类热门
     */
    List<CategroyHotInfo> categoryHotList = new ArrayList<CategroyHotInfo>();
    private RelativeLayout headerLayout;
    /**
     * Holds the last non-empty topic list. The topic index fields point into it, and openTopic
     * reads it with bounds checks.
     */
    ArrayList<NovelTopicInfo> topicList = new ArrayList<NovelTopicInfo>();
    /**
     * bindTopics sets the first six covers from topic data. onClick routes topic7Img to topic9Img
     * to openCategory with indices 0 to 2 instead.
     */
    private SimpleDraweeView topic1Img, topic2Img, topic3Img, topic4Img, hotTopicImg,
            hotTopic1Img, topic7Img,
            topic8Img, topic9Img;
    private RelativeLayout hotTopicLayout;
    private TextView prefectureOneTitle;

    /**
     * Each of these stores the position in topicList of the item last drawn on the matching image,
     * so a click opens that same item. They start at 0, so a click before any binding opens the
     * first topic if one exists.
     */
    private int topic1Index = 0;
    private int topic2Index = 0;
    private int topic3Index = 0;
    private int topic4Index = 0;
    private int hotTopicIndex = 0;
    private int hotTopic1Index = 0;
    private TextView topicTitle;
    private TextView topic2Title;
    private TextView topicTypeStr;
    private TextView topic2TypeStr;
    /**
     * 排行
     */
    private MyRecyclerView rankRecyclerView;
    private RankAdapter rankAdapter;
    /**
     * Backing list of rankAdapter. It is cleared and refilled in place, never replaced, because
     * the adapter and the click handler keep this exact reference.
     */
    private List<NovelDetailInfo> rankList = new ArrayList<NovelDetailInfo>();
    private LinearLayout rankMoreLayout;

    /**
     * 编辑推荐
     */
    private RelativeLayout edMoreLayout;
    private GridImageTxtView edGridView;
    private NovelGridAdapter edAdapter;
    /**
     * Backing list of edAdapter, read by the edGridView click handler. Like the other grid lists,
     * it is replaced in place.
     */
    private List<NovelDetailInfo> edNovels = new ArrayList<NovelDetailInfo>();
    private TextView edTitleName;

    /**
     * 最新上架
     */
    private GridImageTxtView nwGridView;
    private NovelGridAdapter nwAdapter;
    /**
     * Backing list of nwAdapter. The newest-listings error callback empties it, while an empty
     * success leaves it unchanged.
     */
    private List<NovelDetailInfo> nwNovels = new ArrayList<NovelDetailInfo>();

    private View hgRecommendParent;
    private GridImageTxtView hgGridView;
    private NovelGridAdapter hgAdapter;
    private RelativeLayout hgMoreLayout;
    /**
     * Starts with four empty entries, added in bindViews, that the grid shows until cache or
     * server data replaces them.
     */
    private List<NovelDetailInfo> hgNovels = new ArrayList<NovelDetailInfo>();
    private TextView hgTitleName;

    private View ynRecommendParent;
    private GridImageTxtView ynGridView;
    private NovelGridAdapter ynAdapter;
    private RelativeLayout ynMoreLayout;
    private List<NovelDetailInfo> ynNovels = new ArrayList<NovelDetailInfo>();
    private TextView ynTitleName;

    private View trRecommendParent;
    private GridImageTxtView trGridView;
    private NovelGridAdapter trAdapter;
    private RelativeLayout trMoreLayout;
    private List<NovelDetailInfo> trNovels = new ArrayList<NovelDetailInfo>();
    private TextView trTitleName;

    private View hzRecommendParent;
    private GridImageTxtView hzGridView;
    private NovelGridAdapter hzAdapter;
    private RelativeLayout hzMoreLayout;
    private List<NovelDetailInfo> hzNovels = new ArrayList<NovelDetailInfo>();
    private TextView hzTitleName;

    /**
     * 新品更新
     */
    private SimpleDraweeView newUpdateImg;
    private TextView novelTitle;
    private TextView novelFlag;
    private TextView novelHits;
    private TextView newUpdateContent;
    private ListView newUpdateListView;
    private RelativeLayout nuMoreLayout;
    private LinearLayout newUpdateLayout;
    private NovelUpdateAdapter newUpdateAdapter;
    /**
     * Keeps the full new-update list, including the first item shown in the header block. The
     * header click opens entry 0, and the grid click indexes it directly.
     */
    private List<NovelDetailInfo> nuNovels = new ArrayList<NovelDetailInfo>();
    private ScrollGridView nuGridView;
    private TextView nuTitleName;
    private TextView nwTitleName;

    private ScrollImage scrollImage;
    /**
     * Backing list of newUpdateAdapter. It holds at most three items, taken from the new-update
     * list after its first entry.
     */
    private List<NovelDetailInfo> newUpdateNovels = new ArrayList<NovelDetailInfo>();
    public AppContext appContext;
    private AutoTextView hornText;
    private AdTextLoader hornHelper;
    /**
     * Created lazily by whichever of loadData or refreshData runs first. It is then reused, so the
     * cached banner and the server banner drive the same scrollImage.
     */
    private ScrollBannerController refreshHelper = null;
    private TextView lineView;

    /**
     * 获取当前实例
     */
    public static NovelRecommendFragment newInstance(String param) {
        // The outer check avoids locking once an instance exists, and the inner check stops two
        // threads from both creating one. The bundle with the title is attached only on the call
        // that first found no instance, so later calls get the existing fragment and ignore their
        // param.
        if (instance == null) {
            synchronized (NovelRecommendFragment.class) {
                if (instance == null) {
                    instance = new NovelRecommendFragment();
                }
            }
            Bundle mBundle = new Bundle();
            mBundle.putString("fragmenttitle", param);
            instance.setArguments(mBundle);
        }
        return instance;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The identity check keeps an older fragment that is being destroyed from clearing a newer
        // instance that has already replaced it.
        if (instance == this) {
            instance = null;
        }
    }

    @Override
    public void onNetworkChanged() {
        // Only reconnects are handled; a lost connection changes nothing here. On reconnect the
        // content layout is shown again, and a full refresh runs only once bindViews has created
        // refreshView.
        if (AppUtils.getAppContext(getActivity()).isNetworkConnected()) {
            setLoading(false);
            if (refreshView != null) {
                refreshData(true);
            }
        }
    }

    public NovelRecommendFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPageName(tag);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The request queue and appContext are set before bindViews, and bindViews runs before
        // updateLoadingState. That order matters because loadData uses appContext to build cache
        // keys and writes into the adapters and views created in bindViews.
        View view = inflater.inflate(R.layout.fragment_novel_recommend, container, false);
        requestQueue = new RequestHelper(getActivity());
        appContext = AppUtils.getAppContext(getActivity());
        bindViews(view);
        updateLoadingState(true);
        return view;
    }

    /**
     * Builds the pull-to-refresh container, inflates the content layout into it, and finds every
     * section view. It styles the cover images and attaches adapters backed by the list fields,
     * and it routes each item click to openNovelDetail, openTopic or openCategory.
     */
    private void bindViews(View view) {
        // 下来刷新
        refreshView = new common.lee.pullrefresh.ui.PullToRefreshScrollView(getActivity());
        ScrollView ss = refreshView.getRefreshableView();
        // The 50dp bottom padding, combined with clipToPadding(false), leaves room at the end of
        // the scroll range while content still draws through the padding as it scrolls.
        int pb = (int) getActivity().getResources().getDimension(R.dimen.space_50);
        ss.setPadding(0, 0, 0, pb);
        ss.setClipToPadding(false);
        refreshView.doPullRefreshing(true, 0L);
        noNetLayout = view.findViewById(R.id.no_net_layout);
        recommendLayout = (LinearLayout) view.findViewById(R.id.recommend_layout_id);

        // The refresh view becomes a child of recommendLayout, so setLoading can toggle the whole
        // scrollable page through recommendLayout's visibility.
        recommendLayout.setVisibility(View.VISIBLE);
        recommendLayout.addView(refreshView);

        // A ScrollView accepts only one direct child, so any existing children are removed before
        // the content layout is added.
        refreshView.getRefreshableView().removeAllViews();
        //加载滚动视图的子布局
        View viewList = AppUtils.getLayoutInflater(getActivity()).inflate(R.layout.novel_recommend_layout, null);
        refreshView.getRefreshableView().addView(viewList);
        refreshView.setPullRefreshEnabled(true);
        refreshView.init();
        // A pull-down reloads every section from the server with isRefresh true. Pull-up is a
        // no-op because this page has no further pages to load.
        refreshView.setOnRefreshListener(new common.lee.pullrefresh.ui.PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onPullDownToRefresh(common.lee.pullrefresh.ui.PullToRefreshBase<ScrollView> refreshView) {
                refreshData(true);
            }

            @Override
            public void onPullUpToRefresh(common.lee.pullrefresh.ui.PullToRefreshBase<ScrollView> refreshView) {
            }
        });
        edTitleName = (TextView) viewList.findViewById(R.id.edTitleName);
        nwTitleName = (TextView) viewList.findViewById(R.id.nwTitleName);
        nuTitleName = (TextView) viewList.findViewById(R.id.nuTitleName);
        hgTitleName = (TextView) viewList.findViewById(R.id.hgTitleName);
        ynTitleName = (TextView) viewList.findViewById(R.id.ynTitleName);
        trTitleName = (TextView) viewList.findViewById(R.id.trTitleName);
        hzTitleName = (TextView) viewList.findViewById(R.id.hzTitleName);
        prefectureOneTitle = (TextView) viewList.findViewById(R.id.prefectrue_one_title);

        topic1Img = (SimpleDraweeView) viewList.findViewById(R.id.topic1Img);
        // Each topic cover gets the same placeholder and failure drawable plus 5dp rounded corners
        // with a 1.0 border in the frame colour. The same setup is repeated for topic1 to topic4,
        // both hot-topic images and topic7 to topic9.
        GenericDraweeHierarchy hierarchy1 = topic1Img.getHierarchy();
        hierarchy1.setPlaceholderImage(getActivity().getResources().getDrawable(R.drawable.icon_cover_home01));
        hierarchy1.setFailureImage(getActivity().getResources().getDrawable(R.drawable.icon_cover_home01));
        RoundingParams roundingParams = RoundingParams.fromCornersRadius(AppUtils.dpToPx(getActivity(), 5));
        roundingParams.setBorder(getActivity().getResources().getColor(R.color.new_homepage_frame_color), 1.0f);
        hierarchy1.setRoundingParams(roundingParams);

        topic2Img = (SimpleDraweeView) viewList.findViewById(R.id.topic2Img);
        GenericDraweeHierarchy hierarchy = topic2Img.getHierarchy();
        hierarchy.setPlaceholderImage(getActivity().getResources().getDrawable(R.drawable.icon_cover_home01));
        hierarchy.setFailureImage(getActivity().getResources().getDrawable(R.drawable.icon_cover_home01));
        RoundingParams roundingParams1 = RoundingParams.fromCornersRadius(AppUtils.dpToPx(getActivity(), 5));
        roundingParams1.setBorder(getActivity().getResources().getColor(R.color.new_homepage_frame_color), 1.0f);
        hierarchy.setRoundingParams(roundingParams1);

        topic3Img = (SimpleDraweeView) viewList.findViewById(R.id.topic3Img);
        GenericDraweeHierarchy hierarchy2 = topic3Img.getHierarchy();
        hierarchy2.setPlaceholderImage(getActivity().getResources().getDrawable(R.drawable.icon_cover_home01));
        hierarchy2.setFailureImage(getActivity().getResources().getDrawable(R.drawable.icon_cover_home01));
        RoundingParams roundingParams3 = RoundingParams.fromCornersRadius(AppUtils.dpToPx(getActivity(), 5));
        roundingParams3.setBorder(getActivity().getResources().getColor(R.color.new_homepage_frame_color), 1.0f);
        hierarchy2.setRoundingParams(roundingParams3);

        topic4Img = (SimpleDraweeView) viewList.findViewById(R.id.topic4Img);
        GenericDraweeHierarchy hierarchy3 = topic4Img.getHierarchy();
        hierarchy3.setPlaceholderImage(getActivity().getResources().getDrawable(R.drawable.icon_cover_home01));
        hierarchy3.setFailureImage(getActivity().getResources().getDrawable(R.drawable.icon_cover_home01));
        RoundingParams roundingParams5 = RoundingParams.fromCornersRadius(AppUtils.dpToPx(getActivity(), 5));
        roundingParams5.setBorder(getActivity().getResources().getColor(R.color.new_homepage_frame_color), 1.0f);
        hierarchy3.setRoundingParams(roundingParams5);

        hotTopicImg = (SimpleDraweeView) viewList.findViewById(R.id.hotTopicImg);
        GenericDraweeHierarchy hierarchy4 = hotTopicImg.getHierarchy();
        hierarchy4.setPlaceholderImage(getActivity().getResources().getDrawable(R.drawable.icon_cover_home01));
        hierarchy4.setFailureImage(getActivity().getResources().getDrawable(R.drawable.icon_cover_home01));
        RoundingParams roundingParams7 = RoundingParams.fromCornersRadius(AppUtils.dpToPx(getActivity(), 5));
        roundingParams7.setBorder(getActivity().getResources().getColor(R.color.new_homepage_frame_color), 1.0f);
        hierarchy4.setRoundingParams(roundingParams7);
        topicTitle = (TextView) viewList.findViewById(R.id.topic_title);
        topicTypeStr = (TextView) viewList.findViewById(R.id.tv_type_str1);

        hotTopicLayout = (RelativeLayout) viewList.findViewById(R.id.hottopic_layout);

        hotTopic1Img = (SimpleDraweeView) viewList.findViewById(R.id.hotTopic1Img);
        GenericDraweeHierarchy hierarchy5 = hotTopic1Img.getHierarchy();
        hierarchy5.setPlaceholderImage(getActivity().getResources().getDrawable(R.drawable.icon_cover_home01));
        hierarchy5.setFailureImage(getActivity().getResources().getDrawable(R.drawable.icon_cover_home01));
        RoundingParams roundingParams9 = RoundingParams.fromCornersRadius(AppUtils.dpToPx(getActivity(), 5));
        roundingParams9.setBorder(getActivity().getResources().getColor(R.color.new_homepage_frame_color), 1.0f);
        hierarchy5.setRoundingParams(roundingParams9);

        topic2Title = (TextView) viewList.findViewById(R.id.topic2_title);
        topic2TypeStr = (TextView) viewList.findViewById(R.id.tv_type_str2);

        topic7Img = (SimpleDraweeView) viewList.findViewById(R.id.topic7Img);
        GenericDraweeHierarchy hierarchy6 = topic7Img.getHierarchy();
        hierarchy6.setPlaceholderImage(getActivity().getResources().getDrawable(R.drawable.icon_cover_home01));
        hierarchy6.setFailureImage(getActivity().getResources().getDrawable(R.drawable.icon_cover_home01));
        RoundingParams roundingParams11 = RoundingParams.fromCornersRadius(AppUtils.dpToPx(getActivity(), 5));
        roundingParams11.setBorder(getActivity().getResources().getColor(R.color.new_homepage_frame_color), 1.0f);
        hierarchy6.setRoundingParams(roundingParams11);

        topic8Img = (SimpleDraweeView) viewList.findViewById(R.id.topic8Img);
        GenericDraweeHierarchy hierarchy7 = topic8Img.getHierarchy();
        hierarchy7.setPlaceholderImage(getActivity().getResources().getDrawable(R.drawable.icon_cover_home01));
        hierarchy7.setFailureImage(getActivity().getResources().getDrawable(R.drawable.icon_cover_home01));
        RoundingParams roundingParams13 = RoundingParams.fromCornersRadius(AppUtils.dpToPx(getActivity(), 5));
        roundingParams13.setBorder(getActivity().getResources().getColor(R.color.new_homepage_frame_color), 1.0f);
        hierarchy7.setRoundingParams(roundingParams13);
        topic9Img = (SimpleDraweeView) viewList.findViewById(R.id.topic9Img);
        GenericDraweeHierarchy hierarchy8 = topic9Img.getHierarchy();
        hierarchy8.setPlaceholderImage(getActivity().getResources().getDrawable(R.drawable.icon_cover_home01));
        hierarchy8.setFailureImage(getActivity().getResources().getDrawable(R.drawable.icon_cover_home01));
        RoundingParams roundingParams15 = RoundingParams.fromCornersRadius(AppUtils.dpToPx(getActivity(), 5));
        roundingParams15.setBorder(getActivity().getResources().getColor(R.color.new_homepage_frame_color), 1.0f);
        hierarchy8.setRoundingParams(roundingParams15);

        // Sizes both hot-topic banners to the full screen width with a 3.6:1 ratio. For a
        // 1080px-wide display that gives a width of 1080 and a height of (int)(1080 / 3.6) = 300.
        // Both images share this one LayoutParams object, so they always get identical sizes.
        WindowManager windowManager = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        Display defaultDisplay = windowManager.getDefaultDisplay();
        int width = defaultDisplay.getWidth();
        ViewGroup.LayoutParams fillet = hotTopicImg.getLayoutParams();
        fillet.width = width;
        fillet.height = (int) (width / 3.6);
        hotTopicImg.setLayoutParams(fillet);
        hotTopic1Img.setLayoutParams(fillet);

        scrollImage = (ScrollImage) viewList.findViewById(R.id.loopimage);
        ViewGroup.LayoutParams vg = scrollImage.getLayoutParams();
        // The carousel height is five ninths of the screen width. Multiplying before the integer
        // division keeps precision: 1080 * 5 / 9 = 600.
        vg.height = AppUtils.getDisplay(getActivity()).getWidth() * 5 / 9;
        scrollImage.setLayoutParams(vg);

        hornText = (AutoTextView) viewList.findViewById(R.id.hornAutoText);

        // 排行
        rankMoreLayout = (LinearLayout) viewList.findViewById(R.id.rankmore);
        rankMoreLayout.setOnClickListener(this);

        rankRecyclerView = (MyRecyclerView) viewList.findViewById(R.id.myRecyclerView);
        rankRecyclerView.setFocusable(false);
        rankAdapter = new RankAdapter(rankList, getActivity(), R.layout.rankbroad_item);
        // A horizontal GridLayoutManager with span count 2 lays the rank items out in two rows
        // that scroll sideways.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 2);
        gridLayoutManager.setOrientation(GridLayoutManager.HORIZONTAL);
        rankRecyclerView.setAdapter(rankAdapter);
        rankRecyclerView.setLayoutManager(gridLayoutManager);
        rankAdapter.setOnItemClickListener(new RankAdapter.OnRankItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Positions index rankList directly, which matches the list rankAdapter was built
                // on.
                openNovelDetail(rankList.get(position));
            }
        });
        // 编辑推荐
        edMoreLayout = (RelativeLayout) viewList.findViewById(R.id.edMore);
        edMoreLayout.setOnClickListener(this);
        edGridView = (GridImageTxtView) viewList.findViewById(R.id.edGridView);
        // The adapter is created only once per fragment object, so a rebuilt view reattaches the
        // same adapter and the same edNovels list to the new grid.
        if (edAdapter == null) {
            edAdapter = new NovelGridAdapter(edNovels, getActivity(), R.layout.edgridviewitem);
        }
        edGridView.setAdapter(edAdapter);
        edGridView.setOnItemClickListener(new GridImageTxtView.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, long id) {
                openNovelDetail(edNovels.get(position));
            }
        });
        topic1Img.setOnClickListener(this);
        topic2Img.setOnClickListener(this);
        topic3Img.setOnClickListener(this);
        topic4Img.setOnClickListener(this);
        hotTopicImg.setOnClickListener(this);
        hotTopic1Img.setOnClickListener(this);

        topic7Img.setOnClickListener(this);
        topic8Img.setOnClickListener(this);
        topic9Img.setOnClickListener(this);
        // 最新上架
        nwGridView = (GridImageTxtView) viewList.findViewById(R.id.nwGridView);
        if (nwAdapter == null) {
            nwAdapter = new NovelGridAdapter(nwNovels, getActivity(), R.layout.edgridviewitem);
        }
        nwGridView.setAdapter(nwAdapter);
        nwGridView.setOnItemClickListener(new GridImageTxtView.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, long id) {
                openNovelDetail(nwNovels.get(position));
            }
        });

        // 新品更新
        lineView = (TextView) viewList.findViewById(R.id.line);
        newUpdateImg = (SimpleDraweeView) viewList.findViewById(R.id.new_update_img);
        GenericDraweeHierarchy newUpdateHierarchy = newUpdateImg.getHierarchy();
        RoundingParams hotRoundingParams = RoundingParams.fromCornersRadius(AppUtils.dpToPx(getActivity(), 5));
        hotRoundingParams.setBorder(getActivity().getResources().getColor(R.color.new_homepage_frame_color), 1.0f);
        newUpdateHierarchy.setRoundingParams(hotRoundingParams);
        novelTitle = (TextView) viewList.findViewById(R.id.noveltitle);
        novelFlag = (TextView) viewList.findViewById(R.id.novelflag);
        novelHits = (TextView) viewList.findViewById(R.id.novel_hit);
        newUpdateContent = (TextView) viewList.findViewById(R.id.new_update_content);
        newUpdateListView = (ListView) viewList.findViewById(R.id.new_update_listview);
        newUpdateAdapter = new NovelUpdateAdapter(newUpdateNovels, getActivity());
        newUpdateListView.setAdapter(newUpdateAdapter);
        newUpdateListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter list can be shorter than the row count or still empty, so clicks
                // outside it are ignored.
                if (newUpdateNovels == null || newUpdateNovels.size() == 0) {
                    return;
                }
                if (newUpdateNovels.size() <= position) {
                    return;
                }
                openNovelDetail(newUpdateNovels.get(position));
            }
        });

        nuMoreLayout = (RelativeLayout) viewList.findViewById(R.id.nuMore);
        nuMoreLayout.setOnClickListener(this);

        newUpdateLayout = (LinearLayout) viewList.findViewById(R.id.new_update_layout);
        // The header block shows entry 0 of the new-update list, which bindHotNovel fills, so
        // tapping it opens that novel.
        newUpdateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (nuNovels == null || nuNovels.size() == 0) {
                    return;
                }
                openNovelDetail(nuNovels.get(0));
            }
        });
        nuGridView = (ScrollGridView) viewList.findViewById(R.id.nuGridView);

        nuGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Grid positions map straight onto nuNovels, which still includes the header's
                // first entry.
                openNovelDetail(nuNovels.get(position));
            }
        });

        hgRecommendParent = viewList.findViewById(R.id.hgRecommendParent);
        hgMoreLayout = (RelativeLayout) viewList.findViewById(R.id.hgMore);
        hgMoreLayout.setOnClickListener(this);
        hgGridView = (GridImageTxtView) viewList.findViewById(R.id.hgGridView);
        // Four placeholder entries let the hg grid draw four cells before data arrives. The yn, tr
        // and hz grids below are set up the same way.
        hgNovels.add(new NovelDetailInfo());
        hgNovels.add(new NovelDetailInfo());
        hgNovels.add(new NovelDetailInfo());
        hgNovels.add(new NovelDetailInfo());
        if (hgAdapter == null) {
            hgAdapter = new NovelGridAdapter(hgNovels, getActivity(), R.layout.edgridviewitem);
        }
        hgGridView.setAdapter(hgAdapter);
        hgGridView.setOnItemClickListener(new GridImageTxtView.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, long id) {
                openNovelDetail(hgNovels.get(position));
            }
        });
        ynRecommendParent = viewList.findViewById(R.id.ynRecommendParent);
        ynMoreLayout = (RelativeLayout) viewList.findViewById(R.id.ynMore);
        ynMoreLayout.setOnClickListener(this);
        ynGridView = (GridImageTxtView) viewList.findViewById(R.id.ynGridView);
        ynNovels.add(new NovelDetailInfo());
        ynNovels.add(new NovelDetailInfo());
        ynNovels.add(new NovelDetailInfo());
        ynNovels.add(new NovelDetailInfo());
        if (ynAdapter == null) {
            ynAdapter = new NovelGridAdapter(ynNovels, getActivity(), R.layout.edgridviewitem);
        }
        ynGridView.setAdapter(ynAdapter);
        ynGridView.setOnItemClickListener(new GridImageTxtView.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, long id) {
                openNovelDetail(ynNovels.get(position));
            }
        });
        trRecommendParent = viewList.findViewById(R.id.trRecommendParent);
        trMoreLayout = (RelativeLayout) viewList.findViewById(R.id.trMore);
        trMoreLayout.setOnClickListener(this);
        trGridView = (GridImageTxtView) viewList.findViewById(R.id.trGridView);
        trNovels.add(new NovelDetailInfo());
        trNovels.add(new NovelDetailInfo());
        trNovels.add(new NovelDetailInfo());
        trNovels.add(new NovelDetailInfo());
        if (trAdapter == null) {
            trAdapter = new NovelGridAdapter(trNovels, getActivity(), R.layout.edgridviewitem);
        }
        trGridView.setAdapter(trAdapter);
        trGridView.setOnItemClickListener(new GridImageTxtView.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, long id) {
                openNovelDetail(trNovels.get(position));
            }
        });

        hzRecommendParent = viewList.findViewById(R.id.hzRecommendParent);
        hzMoreLayout = (RelativeLayout) viewList.findViewById(R.id.hzMore);
        hzMoreLayout.setOnClickListener(this);
        hzGridView = (GridImageTxtView) viewList.findViewById(R.id.hzGridView);
        hzNovels.add(new NovelDetailInfo());
        hzNovels.add(new NovelDetailInfo());
        hzNovels.add(new NovelDetailInfo());
        hzNovels.add(new NovelDetailInfo());
        if (hzAdapter == null) {
            hzAdapter = new NovelGridAdapter(hzNovels, getActivity(), R.layout.edgridviewitem);
        }
        hzGridView.setAdapter(hzAdapter);
        hzGridView.setOnItemClickListener(new GridImageTxtView.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, long id) {

                openNovelDetail(hzNovels.get(position));
            }
        });
    }

    /**
     * loadData always returns true, so after the cached content is bound, the content layout is
     * shown and the no-network layout is hidden.
     */
    private void updateLoadingState(boolean isRefresh) {
        if(loadData()){
            setLoading(false);
        }
        if (refreshView == null) {
            setLoading(true);
        }

    }

    /**
     * The page is in one of two states. With true, the no-network layout is shown and the content
     * hidden; with false, the reverse. Each visibility is changed only when it is not already in
     * the target state.
     */
    protected void setLoading(boolean isShowNoNet) {
        if (isShowNoNet) {
            if (recommendLayout.getVisibility() == View.VISIBLE) {
                recommendLayout.setVisibility(View.GONE);
            }
            if (noNetLayout.getVisibility() == View.GONE) {
                noNetLayout.setVisibility(View.VISIBLE);
            }
        } else {
            if (recommendLayout.getVisibility() == View.GONE) {
                recommendLayout.setVisibility(View.VISIBLE);
            }
            if (noNetLayout.getVisibility() == View.VISIBLE) {
                noNetLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Binds each section from its cached response, keyed by CacheDbHelper.buildUrl and a page
     * number. JsonBaseBean sections go through parseData, while the topic and title sections go
     * through parseBaseData. It makes no network calls, finishes the pull-up indicator and always
     * returns true.
     */
    public boolean loadData() {
        if (refreshHelper == null) {
            //初始化
            refreshHelper = new ScrollBannerController(getActivity(), scrollImage);
        }
        // The banner reads its own cached ads before any section below is bound.
        refreshHelper.loadFromCache();

        // Each cached section is looked up by the page number its request passes to setPage in
        // refreshData: 24 rank, 23 editor picks, 26 newest listings, 27 new updates, 28 to 31 the hg, yn, tr and hz
        // grids, 25 topics, 32 titles. Change both places together. A null or empty result leaves
        // that section's current content unchanged.
        List<NovelDetailInfo> rankNovelList = (List<NovelDetailInfo>) (NovelRecommendFragment.this.parseData(CacheDbHelper.buildUrl(appContext.getApiClient(), 24), new TypeToken<JsonBaseBean<ArrayList<NovelDetailInfo>>>() {
        }.getType()));

        if (rankNovelList != null && rankNovelList.size() != 0) {
            rankList.clear();
            rankList.addAll(rankNovelList);
            rankAdapter.notifyDataSetChanged();

        }
        List<NovelDetailInfo> edNovelList = (List<NovelDetailInfo>) (NovelRecommendFragment.this.parseData(CacheDbHelper.buildUrl(appContext.getApiClient(), 23), new TypeToken<JsonBaseBean<ArrayList<NovelDetailInfo>>>() {
        }.getType()));
        if (edNovelList != null && edNovelList.size() != 0) {
            edNovels.clear();
            edNovels.addAll(edNovelList);
            edAdapter.notifyDataSetChanged();
        }
        List<NovelDetailInfo> nuList = (List<NovelDetailInfo>) NovelRecommendFragment.this.parseData(CacheDbHelper.buildUrl(appContext.getApiClient(), 27), new TypeToken<JsonBaseBean<ArrayList<NovelDetailInfo>>>() {
        }.getType());

        // The new-update section is split in three. bindHotNovel shows entry 0 in the header,
        // nuNovels copies the whole list, and the rest feeds the small list. Both the binding and
        // the copy must happen before remove(0), which changes the parsed list itself.
        if (nuList != null && nuList.size() != 0) {
            bindHotNovel(nuList);
            nuNovels.clear();
            nuNovels.addAll(nuList);
            // For example, 6 cached items put item 0 in the header, keep all 6 in nuNovels and
            // show items 1 to 3 in the list, with the divider visible. A single item fills only
            // the header, leaves the list empty and hides the divider.
            List<NovelDetailInfo> newUpdateNovelsList = new ArrayList<>();
            if (nuList != null && nuList.size() != 0) {
                nuList.remove(0);
                newUpdateNovelsList.addAll(nuList);
            }
            if (newUpdateNovelsList != null && newUpdateNovelsList.size() != 0) {
                lineView.setVisibility(View.VISIBLE);
            } else {
                lineView.setVisibility(View.GONE);
            }
            newUpdateNovels.clear();
            if (newUpdateNovelsList.size() > 3) {
                for (int i = 0; i < 3; i++) {
                    newUpdateNovels.add(newUpdateNovelsList.get(i));
                }
            } else {
                newUpdateNovels.addAll(newUpdateNovelsList);
            }
            newUpdateAdapter.notifyDataSetChanged();
        }
        List<NovelDetailInfo> nwNovelList = (List<NovelDetailInfo>) NovelRecommendFragment.this.parseData(CacheDbHelper.buildUrl(appContext.getApiClient(), 26), new TypeToken<JsonBaseBean<ArrayList<NovelDetailInfo>>>() {
        }.getType());
        if (nwNovelList != null && nwNovelList.size() != 0) {
            nwNovels.clear();
            nwNovels.addAll(nwNovelList);
            nwAdapter.notifyDataSetChanged();
        }

        List<NovelDetailInfo> hgNewList = (List<NovelDetailInfo>) NovelRecommendFragment.this.parseData(CacheDbHelper.buildUrl(appContext.getApiClient(), 28), new TypeToken<JsonBaseBean<ArrayList<NovelDetailInfo>>>() {
        }.getType());

        // For the hg, yn, tr and hz grids, a missing or empty cache hides the whole section while
        // its list keeps whatever it held before. This differs from the sections above, which
        // simply stay as they are.
        if (hgNewList != null && hgNewList.size() != 0) {
            hgRecommendParent.setVisibility(View.VISIBLE);
            hgNovels.clear();
            hgNovels.addAll(hgNewList);
            hgAdapter.notifyDataSetChanged();
        } else {
            hgRecommendParent.setVisibility(View.GONE);
        }
        List<NovelDetailInfo> ynNewList = (List<NovelDetailInfo>) NovelRecommendFragment.this.parseData(CacheDbHelper.buildUrl(appContext.getApiClient(), 29), new TypeToken<JsonBaseBean<ArrayList<NovelDetailInfo>>>() {
        }.getType());
        if (ynNewList != null && ynNewList.size() != 0) {
            ynRecommendParent.setVisibility(View.VISIBLE);
            ynNovels.clear();
            ynNovels.addAll(ynNewList);
            ynAdapter.notifyDataSetChanged();
        } else {
            ynRecommendParent.setVisibility(View.GONE);
        }
        List<NovelDetailInfo> trNewList = (List<NovelDetailInfo>) NovelRecommendFragment.this.parseData(CacheDbHelper.buildUrl(appContext.getApiClient(), 30), new TypeToken<JsonBaseBean<ArrayList<NovelDetailInfo>>>() {
        }.getType());
        if (trNewList != null && trNewList.size() != 0) {
            trRecommendParent.setVisibility(View.VISIBLE);
            trNovels.clear();
            trNovels.addAll(trNewList);
            trAdapter.notifyDataSetChanged();
        } else {
            trRecommendParent.setVisibility(View.GONE);
        }
        List<NovelDetailInfo> hzNewList = (List<NovelDetailInfo>) NovelRecommendFragment.this.parseData(CacheDbHelper.buildUrl(appContext.getApiClient(), 31), new TypeToken<JsonBaseBean<ArrayList<NovelDetailInfo>>>() {
        }.getType());
        if (hzNewList != null && hzNewList.size() != 0) {
            hzRecommendParent.setVisibility(View.VISIBLE);
            hzNovels.clear();
            hzNovels.addAll(hzNewList);
            hzAdapter.notifyDataSetChanged();
        } else {
            hzRecommendParent.setVisibility(View.GONE);
        }
        // Topics and titles are cached as BaseBean responses, so they use parseBaseData rather
        // than parseData. The topic list is also stored in topicList so that later clicks can
        // resolve the indices bindTopics records.
        List<NovelTopicInfo> topicList1 = (List<NovelTopicInfo>) NovelRecommendFragment.this.parseBaseData(CacheDbHelper.buildUrl(appContext.getApiClient(), 25), new TypeToken<BaseBean<ArrayList<NovelTopicInfo>>>() {
        }.getType());

        if (topicList1 != null && topicList1.size() != 0) {
            topicList.clear();
            topicList.addAll(topicList1);
            bindTopics(topicList1);
        }

        List<NovelRecommendTitleInfo> titleInfoList = (List<NovelRecommendTitleInfo>) NovelRecommendFragment.this.parseBaseData(CacheDbHelper.buildUrl(appContext.getApiClient(), 32), new TypeToken<BaseBean<ArrayList<NovelRecommendTitleInfo>>>() {
        }.getType());
        if (titleInfoList != null && titleInfoList.size() != 0) {
            bindTitles(titleInfoList);
        }
        // The loaded data is shown immediately, and any pull-up indicator left running is stopped.
        refreshView.onPullUpRefreshComplete();
        return true;
    }

    /**
     * Offline, nothing is sent. Online, it starts the banner and horn loaders and sends one
     * request per section. Each request updates only its own list and adapter. isRefresh picks
     * refreshView.onPullDownRefreshComplete() over onPullUpRefreshComplete() at the end of each path.
     */
    public void refreshData(final boolean isRefresh) {
        if (requestQueue == null) {
            requestQueue = new RequestHelper(getActivity());
        }

        // Fetches a fresh AppContext into a local variable that shadows the field. If it is null,
        // neither branch runs and the refresh indicator is left untouched.
        AppContext appContext = AppUtils.getAppContext(getActivity());
        if (appContext != null) {
            // Offline, nothing is requested. Only the running pull indicator is closed, so the
            // previously bound cache data stays on screen.
            if (!appContext.isNetworkConnected()) {
                if (isRefresh) {
                    refreshView.onPullDownRefreshComplete();
                } else {
                    refreshView.onPullUpRefreshComplete();
                }
                if (scrollImage.getItemCount() == 0) {
                }
            } else {

                if (refreshHelper == null) {
                    refreshHelper = new ScrollBannerController(getActivity(), scrollImage);
                }
                // The callback is replaced on every refresh, so the isRefresh of the latest call
                // decides which indicator is closed. A successful ad load also makes the scroll
                // view's content child visible, while a failure only closes the indicator.
                refreshHelper.setCallback(new ScrollBannerController.ScrollBannerCallback() {
                    @Override
                    public void onAdsLoaded(List<AdItem> adList, int totalCount) {
                        if (isRefresh) {
                            refreshView.onPullDownRefreshComplete();
                        } else {
                            refreshView.onPullUpRefreshComplete();
                        }
                        View scrollViewInner = refreshView.getRefreshableView().getChildAt(0);
                        if (scrollViewInner != null) {
                            scrollViewInner.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onLoadFailed() {
                        if (isRefresh) {
                            refreshView.onPullDownRefreshComplete();
                        } else {
                            refreshView.onPullUpRefreshComplete();
                        }
                    }
                });
                refreshHelper.loadFromServer(requestQueue);
                // The horn text loader is created once and reused, but it fetches from the server
                // on every online refresh.
                if (hornHelper == null) {
                    hornHelper = new AdTextLoader(getActivity(), hornText);
                }
                hornHelper.loadFromServer(requestQueue);

                // 栏目标题
                Map<String, Object> params = new HashMap<>();
                params.put("ui", tag);
                params.put("ui_id", 0);
                params.put("userid", appContext.isLoggedIn() ? appContext.getUserId() : 0);
                PageRequest advertiseRequest = new PageRequest(requestQueue, getActivity(), ApiConfig.URL_MAIN_RECOMMEND_TITLE, 1, params, new TypeToken<BaseBean<ArrayList<NovelRecommendTitleInfo>>>() {
                }.getType(), false, new PageRequest.PageResultListener() {
                    @Override
                    public void onSuccess(Object data, String pageParams, int pageId, int flag, int total) {

                        List<NovelRecommendTitleInfo> list = (List<NovelRecommendTitleInfo>) data;
                        // Section titles from the server overwrite the header texts. bindTitles
                        // returns without changes on a null or empty list.
                        bindTitles(list);

                    }


                    @Override
                    public void onError(ApiErrorInfo error) {
                    }


                    @Override
                    public void onFinish(ResponseInfo exception) {
                    }

                });
                advertiseRequest.setPage(32);
                advertiseRequest.setMode(1);
                advertiseRequest.request();

                // 排行
                Map<String, Object> params8 = new HashMap<>();
                params8.put("ui", tag);
                params8.put("ui_id", 0);
                params8.put("label",0);
                params8.put("get_type",0);
                params8.put("home",1);
                params8.put("userid", appContext.isLoggedIn() ? appContext.getUserId() : 0);
                params8.put("start", 0);

                PageRequest PageRequest8 = new PageRequest(requestQueue, getActivity(), ApiConfig.URL_LABEL_RANK, 1, params8, new TypeToken<JsonBaseBean<ArrayList<NovelDetailInfo>>>() {
                }.getType(), false, new PageRequest.PageResultListener() {
                    @Override
                    public void onSuccess(Object data, String pageParams, int pageId, int flag, int total) {
                        List<NovelDetailInfo> rankNovelList = (List<NovelDetailInfo>) data;
                        if (rankNovelList != null && rankNovelList.size() != 0) {
                            rankList.clear();
                            rankList.addAll(rankNovelList);
                            rankAdapter.notifyDataSetChanged();

                        }
                    }

                    @Override
                    public void onError(ApiErrorInfo error) {
                    }

                    @Override
                    public void onFinish(ResponseInfo exception) {
                    }
                });
                PageRequest8.setPage(24);
                PageRequest8.request();

                // 编辑推荐
                Map<String, Object> params1 = new HashMap<>();
                params1.put("ui", tag);
                params1.put("ui_id", 0);
                params1.put("userid", appContext.isLoggedIn() ? appContext.getUserId() : 0);
                params1.put("type", typeFeatured);
                params1.put("start", 0);

                PageRequest PageRequest1 = new PageRequest(requestQueue, getActivity(), ApiConfig.URL_MAIN_RECOMMEND, 1, params1, new TypeToken<JsonBaseBean<ArrayList<NovelDetailInfo>>>() {
                }.getType(), false, new PageRequest.PageResultListener() {
                    @Override
                    public void onSuccess(Object data, String pageParams, int pageId, int flag, int total) {
                        List<NovelDetailInfo> edNovelList = (List<NovelDetailInfo>) data;
                        if (edNovelList != null && edNovelList.size() != 0) {
                            edNovels.clear();
                            edNovels.addAll(edNovelList);
                            edAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onError(ApiErrorInfo error) {
                    }

                    @Override
                    public void onFinish(ResponseInfo exception) {
                    }
                });
                PageRequest1.setPage(23);
                PageRequest1.request();

                // 专栏推荐
                Map<String, Object> params2 = new HashMap<>();
                params2.put("ui", tag);
                params2.put("ui_id", 0);
                params2.put("userid", appContext.isLoggedIn() ? appContext.getUserId() : 0);
                params2.put("type", typeTopic);
                PageRequest PageRequest2 = new PageRequest(requestQueue, getActivity(), ApiConfig.URL_MAIN_ADVERTISE, 1, params2, new TypeToken<BaseBean<ArrayList<NovelTopicInfo>>>() {
                }.getType(), false, new PageRequest.PageResultListener() {

                    @Override
                    public void onSuccess(Object data, String pageParams, int pageId, int flag, int total) {
                        List<NovelTopicInfo> list = (List<NovelTopicInfo>) data;
                        if (list != null && list.size() != 0) {
                            topicList.clear();
                            topicList.addAll(list);
                            bindTopics(list);
                        }
                    }

                    @Override
                    public void onError(ApiErrorInfo error) {
                    }

                    @Override
                    public void onFinish(ResponseInfo exception) {
                    }

                });
                PageRequest2.setPage(25);
                PageRequest2.setMode(1);
                PageRequest2.request();

                // 最新上架
                Map<String, Object> params3 = new HashMap<>();
                params3.put("ui", tag);
                params3.put("ui_id", 0);
                params3.put("userid", appContext.isLoggedIn() ? appContext.getUserId() : 0);
                params3.put("type", typeRank);
                params3.put("start", 0);
                PageRequest PageRequest3 = new PageRequest(requestQueue, getActivity(), ApiConfig.URL_MAIN_RECOMMEND, 1, params3, new TypeToken<JsonBaseBean<ArrayList<NovelDetailInfo>>>() {
                }.getType(), false, new PageRequest.PageResultListener() {
                    @Override
                    public void onSuccess(Object data, String pageParams, int pageId, int flag, int total) {
                        List<NovelDetailInfo> nwNovelList = (List<NovelDetailInfo>) data;
                        if (nwNovelList != null && nwNovelList.size() != 0) {
                            nwNovels.clear();
                            nwNovels.addAll(nwNovelList);
                            nwAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onError(ApiErrorInfo error) {
                        nwNovels.clear();
                        nwAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onFinish(ResponseInfo exception) {
                    }
                });
                PageRequest3.setPage(26);
                PageRequest3.request();


                // New updates use type typeNewUpdate (18). nuNovels is refilled before
                // bindHotNovel and before remove(0) takes the header item off the response list.
                // An empty response clears nuNovels and newUpdateNovels, hides the divider and
                // leaves the header views unchanged.
                Map<String, Object> params5 = new HashMap<>();
                params5.put("ui", tag);
                params5.put("ui_id", 0);
                params5.put("userid", appContext.isLoggedIn() ? appContext.getUserId() : 0);
                params5.put("type", typeNewUpdate);
                params5.put("start", 0);
                PageRequest PageRequest5 = new PageRequest(requestQueue, getActivity(), ApiConfig.URL_MAIN_RECOMMEND, 1, params5, new TypeToken<JsonBaseBean<ArrayList<NovelDetailInfo>>>() {
                }.getType(), false, new PageRequest.PageResultListener() {
                    @Override
                    public void onSuccess(Object data, String pageParams, int pageId, int flag, int total) {
                        List<NovelDetailInfo> nuList = (List<NovelDetailInfo>) data;

                        nuNovels.clear();
                        nuNovels.addAll(nuList);


                        bindHotNovel(nuList);
                        List<NovelDetailInfo> newUpdateNovelsList = new ArrayList<>();
                        if (nuList != null && nuList.size() != 0) {
                            nuList.remove(0);
                            newUpdateNovelsList.addAll(nuList);
                        }
                        if (newUpdateNovelsList != null && newUpdateNovelsList.size() != 0) {
                            lineView.setVisibility(View.VISIBLE);
                        } else {
                            lineView.setVisibility(View.GONE);
                        }
                        newUpdateNovels.clear();
                        // Caps the small list at three rows. For 5 remaining items, rows 0 to 2
                        // are copied; for 2, both are copied.
                        if (newUpdateNovelsList.size() > 3) {
                            for (int i = 0; i < 3; i++) {
                                newUpdateNovels.add(newUpdateNovelsList.get(i));
                            }
                        } else {
                            newUpdateNovels.addAll(newUpdateNovelsList);
                        }
                        newUpdateAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(ApiErrorInfo error) {
                    }

                    @Override
                    public void onFinish(ResponseInfo exception) {
                    }
                });
                PageRequest5.setPage(27);
                PageRequest5.request();

                // The hg grid uses type typeHg (21) with cache page 28. An empty success hides the
                // section, and an error clears its list while leaving its visibility unchanged.
                // The yn, tr and hz requests below follow the same pattern with types 22, 23 and
                // 27 and pages 29, 30 and 31.
                Map<String, Object> params6 = new HashMap<>();
                params6.put("ui", tag);
                params6.put("ui_id", 0);
                params6.put("userid", appContext.isLoggedIn() ? appContext.getUserId() : 0);
                params6.put("type", typeHg);
                params6.put("start", 0);
                PageRequest PageRequest6 = new PageRequest(requestQueue, getActivity(), ApiConfig.URL_MAIN_RECOMMEND, 1, params6, new TypeToken<JsonBaseBean<ArrayList<NovelDetailInfo>>>() {
                }.getType(), false, new PageRequest.PageResultListener() {
                    @Override
                    public void onSuccess(Object data, String pageParams, int pageId, int flag, int total) {
                        List<NovelDetailInfo> hgNewList = (List<NovelDetailInfo>) data;

                        if (hgNewList != null && hgNewList.size() != 0) {
                            hgRecommendParent.setVisibility(View.VISIBLE);
                            hgNovels.clear();
                            hgNovels.addAll(hgNewList);
                            hgAdapter.notifyDataSetChanged();
                        } else {
                            hgRecommendParent.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onError(ApiErrorInfo error) {
                        hgNovels.clear();

                        hgAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onFinish(ResponseInfo exception) {
                    }
                });
                PageRequest6.setPage(28);
                PageRequest6.request();

                Map<String, Object> params7 = new HashMap<>();
                params7.put("ui", tag);
                params7.put("ui_id", 0);
                params7.put("userid", appContext.isLoggedIn() ? appContext.getUserId() : 0);
                params7.put("type", typeYn);
                params7.put("start", 0);
                PageRequest PageRequest7 = new PageRequest(requestQueue, getActivity(), ApiConfig.URL_MAIN_RECOMMEND, 1, params7, new TypeToken<JsonBaseBean<ArrayList<NovelDetailInfo>>>() {
                }.getType(), false, new PageRequest.PageResultListener() {
                    @Override
                    public void onSuccess(Object data, String pageParams, int pageId, int flag, int total) {
                        List<NovelDetailInfo> ynNewList = (List<NovelDetailInfo>) data;
                        if (ynNewList != null && ynNewList.size() != 0) {
                            ynRecommendParent.setVisibility(View.VISIBLE);
                            ynNovels.clear();
                            ynNovels.addAll(ynNewList);
                            ynAdapter.notifyDataSetChanged();
                        } else {
                            ynRecommendParent.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onError(ApiErrorInfo error) {
                        ynNovels.clear();
                        ynAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onFinish(ResponseInfo exception) {
                    }
                });
                PageRequest7.setPage(29);
                PageRequest7.request();

                Map<String, Object> params9 = new HashMap<>();
                params9.put("ui", tag);
                params9.put("ui_id", 0);
                params9.put("userid", appContext.isLoggedIn() ? appContext.getUserId() : 0);
                params9.put("type", typeTr);
                params9.put("start", 0);
                PageRequest PageRequest9 = new PageRequest(requestQueue, getActivity(), ApiConfig.URL_MAIN_RECOMMEND, 1, params9, new TypeToken<JsonBaseBean<ArrayList<NovelDetailInfo>>>() {
                }.getType(), false, new PageRequest.PageResultListener() {
                    @Override
                    public void onSuccess(Object data, String pageParams, int pageId, int flag, int total) {
                        List<NovelDetailInfo> trNewList = (List<NovelDetailInfo>) data;
                        if (trNewList != null && trNewList.size() != 0) {
                            trRecommendParent.setVisibility(View.VISIBLE);
                            trNovels.clear();
                            trNovels.addAll(trNewList);
                            trAdapter.notifyDataSetChanged();
                        } else {
                            trRecommendParent.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onError(ApiErrorInfo error) {
                        trNovels.clear();
                        trAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onFinish(ResponseInfo exception) {
                    }
                });
                PageRequest9.setPage(30);
                PageRequest9.request();


                Map<String, Object> params10 = new HashMap<>();
                params10.put("ui", tag);
                params10.put("ui_id", 0);
                params10.put("userid", appContext.isLoggedIn() ? appContext.getUserId() : 0);
                params10.put("type", typeHz);
                params10.put("start", 0);
                PageRequest PageRequest10 = new PageRequest(requestQueue, getActivity(), ApiConfig.URL_MAIN_RECOMMEND, 1, params10, new TypeToken<JsonBaseBean<ArrayList<NovelDetailInfo>>>() {
                }.getType(), false, new PageRequest.PageResultListener() {
                    @Override
                    public void onSuccess(Object data, String pageParams, int pageId, int flag, int total) {
                        List<NovelDetailInfo> hzNewList = (List<NovelDetailInfo>) data;
                        if (hzNewList != null && hzNewList.size() != 0) {
                            hzRecommendParent.setVisibility(View.VISIBLE);
                            hzNovels.clear();
                            hzNovels.addAll(hzNewList);
                            hzAdapter.notifyDataSetChanged();
                        } else {
                            hzRecommendParent.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onError(ApiErrorInfo error) {
                        hzNovels.clear();
                        hzAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onFinish(ResponseInfo exception) {
                    }
                });
                PageRequest10.setPage(31);
                PageRequest10.request();

                // The indicator is closed as soon as all requests are queued, without waiting for
                // their responses. The banner callback may close it again later, once ads arrive
                // or fail.
                if (isRefresh) {
                    refreshView.onPullDownRefreshComplete();
                } else {
                    refreshView.onPullUpRefreshComplete();
                }
            }
        }
    }

    /**
     * Sets each section header from the server-provided name, matching posid against the same
     * numbers sent as "type" for that section: 1 editor picks, 20 newest, 18 new updates, 21 hg,
     * 22 yn, 23 tr and 27 hz. Other posid values change nothing. onClick later reads these header
     * texts back to title the list screens it opens.
     */
    public void bindTitles(List<NovelRecommendTitleInfo> list) {
        if (list == null) {
            return;
        } else if (list.size() == 0) {
            return;
        }
        for (NovelRecommendTitleInfo info : list) {
            if (info.getPosid() == 1) {
                edTitleName.setText(info.getName());
            } else if (info.getPosid() == 20) {
                nwTitleName.setText(info.getName());
            } else if (info.getPosid() == 18) {
                nuTitleName.setText(info.getName());
            } else if (info.getPosid() == 21) {
                hgTitleName.setText(info.getName());
            } else if (info.getPosid() == 22) {
                ynTitleName.setText(info.getName());
            } else if (info.getPosid() == 23) {
                trTitleName.setText(info.getName());
            } else if (info.getPosid() == 27) {
                hzTitleName.setText(info.getName());
            } else if (info.getPosid() == 2) {

            }
        }

    }

    /**
     * Shows the first novel of the list in the new-update header: cover, title, description and
     * view count with a "人气" suffix, so 1200 views becomes "1200人气". The flag text comes from
     * show_label, parsed as an array of arrays. If show_label is [[a, b], ...], novelFlag shows b.
     * When the first inner array has fewer than two entries, the flag keeps its old text. A
     * JSONException is logged and leaves the views already set in place.
     */
    public void bindHotNovel(List<NovelDetailInfo> list) {
        if (list == null) {
            return;
        } else if (list.size() == 0) {
            return;
        }
        NovelDetailInfo info = list.get(0);
        Uri uri = Uri.parse(info.getThumb());
        newUpdateImg.setImageURI(uri);
        novelTitle.setText(info.getTitle());
        newUpdateContent.setText(info.getDescription());
        novelHits.setText(info.getViews() + "人气");
        try {
            JSONArray showLabel = new JSONArray(info.getShow_label());
            if (showLabel == null) {
                return;
            } else if (showLabel.length() == 0) {
                return;
            }
            JSONArray jsonArray = showLabel.getJSONArray(0);
            if (jsonArray == null) {
                return;
            }
            if (jsonArray.length() >= 2) {
                String flag = jsonArray.getString(1);
                novelFlag.setText(flag);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    /**
     * Places each topic by its advertise_type: 2 on hotTopicImg with title and type text, 3 on
     * topic1Img, 4 on topic2Img, 5 on hotTopic1Img with title and type text, 6 on topic3Img and 7
     * on topic4Img. Other types are skipped. Each placement records the item's list position for
     * the click handler. When two items share a type, the later one wins. For a list [type 3, type
     * 2], topic1Index becomes 0 and hotTopicIndex becomes 1.
     */
    protected void bindTopics(List<NovelTopicInfo> topicList) {
        Uri uri;

        for (int i = 0; i < topicList.size(); i++) {
            NovelTopicInfo info = topicList.get(i);
            uri = Uri.parse(info.getCover());
            switch (info.getAdvertise_type()) {
                case 2:
                    topicTypeStr.setText(info.getType_str());
                    topicTitle.setText(info.getTitle());
                    hotTopicImg.setImageURI(uri);
                    hotTopicIndex = i;
                    break;
                case 3:
                    topic1Img.setImageURI(uri);
                    topic1Index = i;
                    break;
                case 4:
                    topic2Img.setImageURI(uri);
                    topic2Index = i;
                    break;
                case 5:
                     topic2TypeStr.setText(info.getType_str());
                    topic2Title.setText(info.getTitle());
                    hotTopic1Img.setImageURI(uri);
                    hotTopic1Index = i;
                    break;
                case 6:
                    topic3Img.setImageURI(uri);
                    topic3Index = i;
                    break;
                case 7:
                    topic4Img.setImageURI(uri);
                    topic4Index = i;
                    break;
                default:
            }
        }
    }

    /**
     * Opens the detail screen for the novel, passing its book id as a string extra named "bookid".
     * A null entry is ignored.
     */
    public void openNovelDetail(NovelDetailInfo info) {
        if (info == null) {
            return;
        }
        Intent intent = new Intent(getActivity(), NovelDetailActivity.class);
        intent.putExtra("bookid", info.getBookid() + "");
        AppUtils.startActivity(getActivity(), NovelDetailActivity.class, intent);
    }

    /**
     * Resolves a stored index against topicList, returning quietly when the list is empty or the
     * index is out of range. Type 0 opens the topic list screen with the item's advertise type and
     * title. Any other type opens the web screen, passing man_id as the "url" extra.
     */
    protected void openTopic(int index) {
        if (topicList == null || topicList.size() == 0) {
            return;
        }
        if (topicList.size() <= index) {
            return;
        }
        NovelTopicInfo info = topicList.get(index);
        if (info == null) {
            return;
        }
        if (info.getType() == 0) {
            Intent intent = new Intent(getActivity(), NovelTopicinfoActivity.class);
            intent.putExtra("type", info.getAdvertise_type());
            intent.putExtra("topic_title_name", info.getTitle());
            AppUtils.startActivity(getActivity(), NovelTopicinfoActivity.class, intent);
        } else {
            Intent intent = new Intent(getActivity(), AgreementWebActivity.class);
            intent.putExtra("url", info.getMan_id());
            AppUtils.startActivity(getActivity(), AgreementWebActivity.class, intent);
        }
    }

    /**
     * The NovelRecommendActivity intent is built up front and used only by the "more" cases. Each
     * of those passes a list type (19, 24, 26, 29 or 25) and the current header text as the title,
     * while nuMore passes urlType 1 instead of a type. The rank link starts the weekly rank screen
     * directly, and cover clicks defer to openTopic or openCategory.
     */
    @Override
    public void onClick(View v) {
        Intent intent = new Intent(getActivity(), NovelRecommendActivity.class);
        switch (v.getId()) {
            case R.id.rankmore:
                Intent intent1 = new Intent(getActivity(), NovelWeekRankActivity.class);
                getActivity().startActivity(intent1);
                break;
            case R.id.edMore:
                intent.putExtra("type", 19);
                intent.putExtra("title", edTitleName.getText());
                AppUtils.startActivity(getActivity(), NovelRecommendActivity.class, intent);
                break;
            case R.id.nuMore:
                intent.putExtra("urlType", 1);
                intent.putExtra("title", nuTitleName.getText());
                AppUtils.startActivity(getActivity(), NovelRecommendActivity.class, intent);
                break;
            case R.id.hgMore:
                intent.putExtra("type", 24);
                intent.putExtra("title", hgTitleName.getText());
                AppUtils.startActivity(getActivity(), NovelRecommendActivity.class, intent);
                break;
            case R.id.trMore:

                intent.putExtra("type", 26);
                intent.putExtra("title", trTitleName.getText());
                AppUtils.startActivity(getActivity(), NovelRecommendActivity.class, intent);
                break;
            case R.id.hzMore:

                intent.putExtra("type", 29);
                intent.putExtra("title", hzTitleName.getText());
                AppUtils.startActivity(getActivity(), NovelRecommendActivity.class, intent);
                break;
            case R.id.ynMore:

                intent.putExtra("type", 25);
                intent.putExtra("title", ynTitleName.getText());
                AppUtils.startActivity(getActivity(), NovelRecommendActivity.class, intent);
                break;
            case R.id.topic1Img:
                openTopic(topic1Index);
                break;
            case R.id.topic2Img:
                openTopic(topic2Index);
                break;
            case R.id.topic3Img:
                openTopic(topic3Index);
                break;
            case R.id.topic4Img:
                openTopic(topic4Index);
                break;
            case R.id.hotTopicImg:
                openTopic(hotTopicIndex);
                break;
            case R.id.hotTopic1Img:
                openTopic(hotTopic1Index);
                break;
            case R.id.topic7Img:
                openCategory(0);
                break;
            case R.id.topic8Img:
                openCategory(1);
                break;
            case R.id.topic9Img:
                openCategory(2);
                break;
        }
    }

    /**
     * Opens search results for one hot category, using the label id as the category, the label
     * name as the text, member mode and start 0. Indices at or beyond the list size are ignored,
     * so an empty list makes topic7Img to topic9Img do nothing.
     */
    public void openCategory(int index) {
        if (categoryHotList == null) {
            return;
        } else if (categoryHotList.size() <= index) {
            return;
        }
        CategroyHotInfo info = categoryHotList.get(index);
        NovelSearchResultActivity.SearchParams params = new NovelSearchResultActivity.SearchParams();
        params.category = info.getLabel_id();
        params.text = info.getLabelname();
        params.type = SearchController.MODE_MEMBER;
        params.start = 0;
        NovelSearchResultActivity.launch(getActivity(), params, false);
    }

    /**
     * Used for cached section responses. getString yields the JSON text of the response's "data"
     * field, which Gson then reads as the given JsonBaseBean type, and that bean's getData is
     * returned. A blank input, or a JSONException such as a missing "data" field, gives null,
     * which loadData treats as "leave this section as is".
     */
    public Object parseData(String resultContent, Type type) {
        Object object = null;
        if (!StringUtils.isBlank(resultContent)) {
            try {
                String dataStr = new JSONObject(resultContent).getString("data");
                Gson gson = new Gson();
                object = ((JsonBaseBean) gson.fromJson(dataStr, type)).getData();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return object;
    }

    /**
     * Used for the topic and title caches, whose whole response text is read as the given BaseBean
     * type before its getData is returned. Blank input gives null.
     */
    public Object parseBaseData(String resultContent, Type type) {
        Object object = null;
        if (!StringUtils.isBlank(resultContent)) {
            Gson gson = new Gson();
            object = ((BaseBean) gson.fromJson(resultContent, type)).getData();
        }
        return object;
    }
}
