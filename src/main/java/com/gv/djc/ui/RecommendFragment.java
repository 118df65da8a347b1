/*
 * Builds and fills the home recommendation page: a banner carousel, a scrolling text strip,
 * several book grids, a horizontal weekly list, one editor-picked book and a set of topic images.
 * Views are made inside a pull-down scroll container and then filled twice. loadData binds JSON
 * that is cached locally, and loadAll starts network requests whose callbacks overwrite the same
 * lists and notify their adapters. The lists, topics and recommBook are shared by both paths and
 * by the click handlers, so a click reads whatever was bound last. Pull-down, a tap on the offline
 * view and network-change events trigger reloads, and a boolean guard blocks overlapping loadAll
 * runs.
 */
package com.gv.djc.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.gv.app.ApiException;
import com.gv.app.AppContext;
import com.gv.app.R;
import com.gv.djc.adapter.BookRecyclerAdapter;
import com.gv.djc.adapter.HomeCoverGridAdapter;
import com.gv.djc.adapter.HomeCoverGridAltAdapter;
import com.garmelor.api.ApiUtils;
import com.garmelor.api.CacheDbHelper;
import com.garmelor.api.NetBroadcastReceiver;
import com.gv.djc.dispatch.AdBannerController;
import com.gv.djc.dispatch.AdTextController;
import com.gv.djc.model.ApiError;
import com.gv.djc.model.AdItem;
import com.gv.djc.model.Book2;
import com.gv.djc.model.EditorBook;
import com.gv.djc.model.Item;
import com.gv.djc.model.ScoreStats;
import com.gv.djc.request.CommentListRequest;
import com.gv.djc.request.RecommendListRequest;
import com.gv.djc.request.RecommendTask;
import com.gv.djc.request.ScoreRequest;
import com.gv.djc.request.UserInfoRequest;
import com.gv.djc.request.WorkListTask;
import com.gv.djc.util.AppUtils;
import com.gv.djc.util.BaseRequest;
import com.gv.djc.widget.AutoTextView;
import com.gv.djc.widget.GridImageTxtView;
import com.gv.djc.widget.MyRecyclerView;
import com.gv.djc.widget.ProgressHelper;
import com.gv.djc.widget.PullDownScrollView;
import com.gv.djc.widget.ScrollImage;
import com.gv.sdk.GameViewSDK;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as a network listener from onCreate until onDestroy. Views exist only after
 * initViews, which onActivityCreated runs before any loading, because both load paths write to
 * adapters and views created there.
 */
public class RecommendFragment extends BaseFragment implements NetBroadcastReceiver.NetworkListener {

    /**
     * Static, so it is shared by every instance of this fragment. The tab-item request in loadAll
     * replaces it whole, and each item's id decides which section title takes its label.
     */
    public static ArrayList<Item> tabItems = new ArrayList<Item>();

    private ScrollImage scrollImage = null;
    /**
     * Created lazily by whichever of loadData or loadAll runs first, wrapping scrollImage.
     * loadData asks it for cached banners and loadAll asks it for a network load.
     */
    private AdBannerController bannerLoader = null;

    private AutoTextView hornText = null;
    private LinearLayout hornParent;
    /**
     * Created lazily in loadAll around hornText. Only loadAll uses it, so the text strip gets
     * content only once a network load has been started.
     */
    private AdTextController hornLoader = null;

    private TextView edTitle;
    private View edMore = null;
    private GridImageTxtView edGridView = null;
    private HomeCoverGridAltAdapter edAdapter = null;
    /**
     * The adapter is built with this list object. Both load paths clear and refill it in place and
     * then call notifyDataSetChanged, so the field must keep pointing at that same object.
     */
    private List<Book2> edItems = new ArrayList<Book2>();

    private TextView weekPopularTitle;
    private View weekPopularMore = null;
    private MyRecyclerView weekPopularList = null;
    private BookRecyclerAdapter weekPopularAdapter = null;
    /**
     * Filled with ScoreStats entries, but the click handler reads them as Book2, which compiles
     * only because ScoreStats is assignable to Book2.
     */
    private List<ScoreStats> weekPopularItems = new ArrayList<ScoreStats>();


    private TextView newbookTitle;
    private GridImageTxtView newbookGrid = null;
    private HomeCoverGridAdapter newbookAdapter = null;
    private List<Book2> newbookItems = new ArrayList<Book2>();

    private TextView ltTitle;
    private View ltMore = null;
    private GridImageTxtView ltGrid = null;
    private HomeCoverGridAdapter ltAdapter = null;
    private List<Book2> ltItems = new ArrayList<Book2>();

    /**
     * Wraps the whole section so it can be hidden. Both load paths set it GONE when a load yields
     * no books and VISIBLE otherwise, and sections 03 to 05 follow the same rule.
     */
    private ViewGroup section01Parent;
    private TextView section01Title;
    private View section01More = null;
    private GridImageTxtView section01Grid = null;
    private HomeCoverGridAdapter section01Adapter = null;
    private List<Book2> section01Items = new ArrayList<Book2>();

    private ViewGroup section02Parent;
    private TextView section02Title;
    private View section02More = null;
    private GridImageTxtView section02Grid = null;
    private HomeCoverGridAdapter section02Adapter = null;
    private List<Book2> section02Items = new ArrayList<Book2>();

    private ViewGroup section03Parent;
    private TextView section03Title;
    private View section03More = null;
    private GridImageTxtView section03Grid = null;
    private HomeCoverGridAdapter section03Adapter = null;
    private List<Book2> section03Items = new ArrayList<Book2>();

    private ViewGroup section04Parent;
    private TextView section04Title;
    private View section04More = null;
    private GridImageTxtView section04Grid = null;
    private HomeCoverGridAdapter section04Adapter = null;
    private List<Book2> section04Items = new ArrayList<Book2>();

    private ViewGroup section05Parent;
    private TextView section05Title;
    private View section05More = null;
    private GridImageTxtView section05Grid = null;
    private HomeCoverGridAdapter section05Adapter = null;
    private List<Book2> section05Items = new ArrayList<Book2>();

    private TextView edRecommTitle;
    private View edRecommItem = null;
    private SimpleDraweeView edRecommImage = null;
    private TextView edRecommName = null;
    private TextView edRecommAuthor = null;
    private TextView edRecommDesc = null;
    private TextView edRecommContent = null;
    private RatingBar ratingBar = null;
    private TextView scoreText = null;

    /**
     * One long-lived object whose fields are overwritten through copyFrom rather than replaced.
     * The click listener on edRecommItem reads its book id at click time, so it opens whichever
     * pick was copied in last. Before any load it is a freshly constructed EditorBook.
     */
    private EditorBook recommBook = new EditorBook();

    private TextView hotTopTitle;
    private TextView hotTopTitleEx;
    private SimpleDraweeView hotTopicImg = null;


    private TextView topicTitle;
    private TextView topicTitleEx;

    private SimpleDraweeView topic3Img = null;
    private SimpleDraweeView topic4Img = null;
    private SimpleDraweeView topic5Img = null;
    private SimpleDraweeView topic6Img = null;
    private SimpleDraweeView topic7Img = null;
    private SimpleDraweeView topic8Img = null;
    /**
     * Topic ads from the cache or the network. bindTopics maps them onto the images, and findTopic
     * looks one up by advertise type when an image is tapped.
     */
    private List<AdItem> topics = new ArrayList<AdItem>();

    private DisplayMetrics metrics;

    /**
     * Created in initViews and null before then. refresh and onNetworkChanged test it to tell
     * whether the scroll body has been built.
     */
    private PullDownScrollView refreshLayout = null;
    private View recommendLayout = null;
    private View noNetLayout = null;
    private ImageView progressView = null;
    /**
     * Saved in onAttach and used by loadRating to reach the app context instead of getActivity().
     */
    private Activity activity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    /**
     * Adds this fragment to the static listener list of NetBroadcastReceiver so that
     * onNetworkChanged is called. onDestroy removes it again, and without that removal the static
     * list would keep the destroyed fragment reachable.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NetBroadcastReceiver.listeners.add(this);
    }

    /**
     * Removes the network listener before the superclass teardown. It also marks the instance
     * destroyed, so the delayed board task posted in onResume does nothing if it fires afterwards.
     */
    @Override
    public void onDestroy() {
        NetBroadcastReceiver.listeners.remove(this);
        destroyed = true;
        super.onDestroy();
    }

    /**
     * Looks up the section header TextViews in the inflated body. loadAll later overwrites the
     * section titles with server labels, and the More listeners read them back at tap time, so
     * these lookups must run before any of those listeners can fire.
     */
    private void bindTitles(View view) {
        weekPopularTitle = (TextView) view.findViewById(R.id.weekPopularTitleName);
        edTitle = (TextView) view.findViewById(R.id.edTitleName);
        newbookTitle = (TextView) view.findViewById(R.id.newbookTitleName);

        edRecommTitle = (TextView) view.findViewById(R.id.edRecommTitleName);

        ltTitle = (TextView) view.findViewById(R.id.ltTitleName);
        section01Title = (TextView) view.findViewById(R.id.section01TitleName);
        section05Title = (TextView) view.findViewById(R.id.section05TitleName);
        section02Title = (TextView) view.findViewById(R.id.section02TitleName);
        section03Title = (TextView) view.findViewById(R.id.section03TitleName);
        section04Title = (TextView) view.findViewById(R.id.section04TitleName);

        hotTopTitle = (TextView) view.findViewById(R.id.tv_hotTop_title);
        hotTopTitleEx = (TextView) view.findViewById(R.id.tv_hotTop_title_ex);

        topicTitle = (TextView) view.findViewById(R.id.tv_Topic_title);
        topicTitleEx = (TextView) view.findViewById(R.id.tv_Topic_title_ex);
    }

    /**
     * Starts false. It is set true in onDestroy and also after onResume first starts the board, so
     * that start happens at most once per instance.
     */
    private boolean destroyed;

    /**
     * Order matters here. initViews creates the adapters and layouts that refresh and loadAll
     * write to. refresh then shows cached content at once, and loadAll replaces it with network
     * results as they arrive.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        initViews();

        refresh(true);
        loadAll(true);
    }

    /**
     * Binds cached data and then chooses between the content view and the offline view. loadData
     * returns false only when there is no app context, and the final choice depends solely on
     * refreshLayout, so once initViews has run this shows the content view. It starts no network
     * requests, including when called from a tap on the offline view.
     */
    private void refresh(boolean fresh) {
        if (loadData()) {
            setNoNetVisible(false);
        }
        // Runs whether or not the cache pass succeeded. With refreshLayout already built, the
        // content view is shown even when nothing was cached.
        if (refreshLayout != null) {
            setNoNetVisible(false);
        } else {// 列表显示网络连接失败的异常
            setNoNetVisible(true);
        }

    }

    /**
     * Only inflates the page shell and keeps references to the content and offline containers. The
     * scroll body is built later by initViews, which reads the activity's display metrics.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        setPageName("FragmentRecommend");
        View rootView = inflater.inflate(R.layout.fragmentrecommend, container, false);
        recommendLayout = rootView.findViewById(R.id.recommend_layout_id);
        noNetLayout = rootView.findViewById(R.id.no_net_layout);

        return rootView;
    }

    /**
     * Schedules a one-off board start 1.5 seconds later. It also resumes the banner and text-strip
     * motion that onPause stopped.
     */
    @Override
    public void onResume() {
        super.onResume();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Checked after the delay. The instance must be neither destroyed nor have already
                // started the board, the SDK singleton must exist and the activity window must
                // have focus. Otherwise the start is skipped for this resume, and each later
                // resume posts a fresh attempt.
                if (!destroyed && (GameViewSDK.getInstance() != null) && getActivity().hasWindowFocus()) {
                    GameViewSDK.getInstance().startBoard(getActivity());
                    // Reuses the destroyed flag so that later resumes never start the board again.
                    destroyed = true;
                }
            }
        }, 1500);

        // Null checks cover the case where the views have not been built yet.
        if (scrollImage != null) {
            scrollImage.markUserInteracting();
        }
        if (hornText != null) {
            hornText.resumeScroll();
        }
    }

    /**
     * Stops the banner auto scroll and the text-strip scrolling while the fragment is not in the
     * foreground. onResume restarts both.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (scrollImage != null) {
            scrollImage.pauseAutoScroll();
        }
        if (hornText != null) {
            hornText.pauseScroll();
        }
    }

    /**
     * Opens the list screen for one section. type is sent as "more_type", and titleName is the
     * header text at tap time, which may be a server label set in loadAll.
     */
    protected void openMore(int type, String titleName) {
        Intent intent = new Intent(getActivity(), RecommendMoreActivity.class);
        intent.putExtra("more_type", type);
        intent.putExtra("titleName", titleName);
        AppUtils.startActivityWithClass(getActivity(), RecommendMoreActivity.class, intent);
    }

    /**
     * Opens the content behind a topic image. If no topic of that advertise type is loaded, the
     * tap does nothing. A type-zero topic opens the topic screen with the advertise type and
     * title. Any other topic opens a web page, passing its getManId value as the URL.
     */
    protected void openTopic(int type) {
        AdItem topic = findTopic(type);
        if (topic != null) {
            if (topic.isTypeZero()) {
                Intent intent = new Intent(getActivity(), TopicInfoActivity.class);
                intent.putExtra("topic_title", type);
                intent.putExtra("topic_title_name", topic.getTitle());
                AppUtils.startActivityWithClass(getActivity(), TopicInfoActivity.class, intent);
            } else {
                Intent intent = new Intent(getActivity(), AgreementWebActivity.class);
                intent.putExtra("url", topic.getManId());
                AppUtils.startActivityWithClass(getActivity(), AgreementWebActivity.class, intent);
            }
        }
    }

    /**
     * Scans the whole list and keeps the last match, so when several topics share an advertise
     * type the later entry wins. It returns null for an empty list or no match. For topics with
     * types [2, 3, 2], findTopic(2) returns the third item.
     */
    protected AdItem findTopic(int type) {
        AdItem topic = null;
        for (int i = 0; i < topics.size(); i++) {
            topic = (type == topics.get(i).getAdvertiseType() ? topics.get(i) : topic);
        }
        return topic;
    }

    /**
     * Builds the scroll body, wires every click listener and creates each adapter. Must run after
     * onCreateView, which sets recommendLayout and noNetLayout, and before any loading.
     */
    public void initViews() {
        metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // The container is made in code with the full screen width and height in pixels and is
        // appended to the content layout.
        refreshLayout = new PullDownScrollView(getActivity(), metrics.widthPixels, metrics.heightPixels);
        // A bottom padding of space_50 with clipToPadding turned off lets the last rows scroll up
        // into the padded area instead of being cut off at its edge.
        refreshLayout.setPadding(0, 0, 0, (int) getActivity().getResources().getDimension(R.dimen.space_50));
        refreshLayout.setClipToPadding(false);
        LinearLayout view = (LinearLayout) recommendLayout;
        view.addView(refreshLayout);

        // Empties the freshly made container before the body layout is inflated into it.
        refreshLayout.removeAllViews();// 清空所有子view，重新添加
        LayoutInflater inflater = AppUtils.getInflater(getActivity());
        // Inflating with a non-null root attaches the body to refreshLayout and returns that root.
        // So bodyView here is refreshLayout itself, and every lookup below searches the attached
        // body.
        View bodyView = inflater.inflate(R.layout.recommendchild, refreshLayout);
        bindTitles(bodyView);
        // A pull-down only posts an empty message delayed by 4000 ms. The handler then runs
        // loadAll and hides the progress view, so the spinner stays up for about four seconds
        // however long the loads take.
        refreshLayout.setOnRefreshListener(new PullDownScrollView.OnRefreshListener() {
            @Override
            public void onRefresh(View view) {
                Message msg = Message.obtain();
                // Message.obtain takes a pooled message. Its content is never read; only its
                // delayed delivery matters.
                handler.sendMessageDelayed(msg, 4000);
            }
        });

        progressView = (ImageView) bodyView.findViewById(R.id.iv_circle);
        refreshLayout.setProgressView(progressView);

        scrollImage = (ScrollImage) bodyView.findViewById(R.id.loopimage);

        ViewGroup.LayoutParams scrollParams = scrollImage.getLayoutParams();
        // The banner height is five ninths of the screen width in integer pixels. On a
        // 1080-pixel-wide screen that is 1080 * 5 / 9 = 600.
        scrollParams.height = metrics.widthPixels * 5 / 9;

        scrollImage.setLayoutParams(scrollParams);
        refreshLayout.setScrollImage(scrollImage);

        hornParent = (LinearLayout) bodyView.findViewById(R.id.hornParent);
        // An alpha of 0x99 is 153 out of 255, so the strip background is about 60 percent opaque.
        hornParent.getBackground().setAlpha(0x99);

        hornText = (AutoTextView) bodyView.findViewById(R.id.hornAutoText);


        edMore = bodyView.findViewById(R.id.edMore);
        edMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The editor section's More link opens type 0, while its title comes from the tab
                // item with id 1.
                openMore(0, edTitle.getText().toString());
            }
        });
        edGridView = (GridImageTxtView) bodyView.findViewById(R.id.edGridView);

        weekPopularMore = bodyView.findViewById(R.id.weekPopularMore);
        weekPopularMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The weekly list uses type 9 and a title from a string resource, not a header
                // read at tap time.
                openMore(9, getString(R.string.week_popular));
            }
        });
        weekPopularList = (MyRecyclerView) bodyView.findViewById(R.id.weekPopularlistview);
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        // A horizontal layout manager makes the weekly list scroll sideways inside the vertical
        // scroll body.
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        weekPopularList.setLayoutManager(manager);


        newbookGrid = (GridImageTxtView) bodyView.findViewById(R.id.newbookGridView);

        ltMore = bodyView.findViewById(R.id.ltMore);
        ltMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The latest section opens type 1, while its title is set from the tab item with
                // id 18.
                openMore(1, ltTitle.getText().toString());
            }
        });
        ltGrid = (GridImageTxtView) bodyView.findViewById(R.id.ltGridView);

        section01Parent = (ViewGroup) bodyView.findViewById(R.id.section_01_Parent);
        section01More = bodyView.findViewById(R.id.section01More);
        section01More.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The section More types 21, 22, 23, 27 and 28 equal the tab item ids whose labels
                // become these section titles in loadAll.
                openMore(21, section01Title.getText().toString());
            }
        });
        section01Grid = (GridImageTxtView) bodyView.findViewById(R.id.section01GridView);

        section02Parent = (ViewGroup) bodyView.findViewById(R.id.section_02_Parent);
        section02More = bodyView.findViewById(R.id.section02More);
        section02More.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMore(22, section02Title.getText().toString());
            }
        });
        section02Grid = (GridImageTxtView) bodyView.findViewById(R.id.section02GridView);

        section03Parent = (ViewGroup) bodyView.findViewById(R.id.section_03_Parent);
        section03More = bodyView.findViewById(R.id.section03More);
        section03More.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMore(23, section03Title.getText().toString());
            }
        });
        section03Grid = (GridImageTxtView) bodyView.findViewById(R.id.section03GridView);

        section04Parent = (ViewGroup) bodyView.findViewById(R.id.section_04_Parent);
        section04More = bodyView.findViewById(R.id.section04More);
        section04More.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMore(27, section04Title.getText().toString());
            }
        });
        section04Grid = (GridImageTxtView) bodyView.findViewById(R.id.section04GridView);

        section05Parent = (ViewGroup) bodyView.findViewById(R.id.section_05_Parent);
        section05More = bodyView.findViewById(R.id.section05More);
        section05More.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMore(28, section05Title.getText().toString());
            }
        });
        section05Grid = (GridImageTxtView) bodyView.findViewById(R.id.section05GridView);


        edRecommItem = bodyView.findViewById(R.id.edRecommItem);
        edRecommItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the book id from recommBook at tap time, so the tap follows the editor
                // pick copied in last. Before any load it uses a default EditorBook.
                ApiUtils.openBookDetail(getActivity(), recommBook.getBookId());
            }
        });

        edRecommImage = (SimpleDraweeView) bodyView.findViewById(R.id.edRecommImg);
        edRecommName = (TextView) bodyView.findViewById(R.id.edRecommName);
        edRecommAuthor = (TextView) bodyView.findViewById(R.id.edRecommAuthor);
        edRecommDesc = (TextView) bodyView.findViewById(R.id.edRecommDesc);
        edRecommContent = (TextView) bodyView.findViewById(R.id.edRecommContent);
        // The long content text stays hidden. bindRecommend fills only the image, name, author and
        // short description.
        edRecommContent.setVisibility(View.GONE);
        ratingBar = (RatingBar) bodyView.findViewById(R.id.room_ratingbar);
        scoreText = (TextView) bodyView.findViewById(R.id.tv_score);


        hotTopicImg = (SimpleDraweeView) bodyView.findViewById(R.id.hotTopicImg);
        final WindowManager w = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        int screenWidth = w.getDefaultDisplay().getWidth();
        ViewGroup.LayoutParams params = hotTopicImg.getLayoutParams();

        // Each topic image gets the same placeholder and failure drawable, corners rounded by 5 dp
        // and a 1-pixel border in the frame color. The blocks for topics 3 to 8 repeat this setup.
        GenericDraweeHierarchy hotTopicHierarchy = hotTopicImg.getHierarchy();
        //设置占位图
        hotTopicHierarchy.setPlaceholderImage(getActivity().getResources().getDrawable(R.drawable.icon_cover_home01));
        //设置错误图
        hotTopicHierarchy.setFailureImage(getActivity().getResources().getDrawable(R.drawable.icon_cover_home01));

        //设置圆角
        RoundingParams hotTopicRadius = RoundingParams.fromCornersRadius(AppUtils.dpToPx(getActivity(), 5));
        hotTopicRadius.setBorder(getActivity().getResources().getColor(R.color.new_homepage_frame_color), 1.0f);
        hotTopicHierarchy.setRoundingParams(hotTopicRadius);

        hotTopicImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each image passes its advertise type to openTopic. The hot topic is type 2 and
                // the other images are 3 to 8, matching the cases in bindTopics.
                openTopic(2);
            }
        });

        topic3Img = (SimpleDraweeView) bodyView.findViewById(R.id.topic3Img);
        GenericDraweeHierarchy topic3Hierarchy = topic3Img.getHierarchy();
        //设置占位图
        topic3Hierarchy.setPlaceholderImage(getActivity().getResources().getDrawable(R.drawable.icon_cover_home01));
        //设置错误图
        topic3Hierarchy.setFailureImage(getActivity().getResources().getDrawable(R.drawable.icon_cover_home01));
        //设置圆角
        RoundingParams topic3Radius = RoundingParams.fromCornersRadius(AppUtils.dpToPx(getActivity(), 5));
        topic3Radius.setBorder(getActivity().getResources().getColor(R.color.new_homepage_frame_color), 1.0f);
        topic3Hierarchy.setRoundingParams(topic3Radius);
        topic3Img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openTopic(3);
            }
        });


        topic4Img = (SimpleDraweeView) bodyView.findViewById(R.id.topic4Img);
        GenericDraweeHierarchy topic4Hierarchy = topic4Img.getHierarchy();
        //设置占位图
        topic4Hierarchy.setPlaceholderImage(getActivity().getResources().getDrawable(R.drawable.icon_cover_home01));
        //设置错误图
        topic4Hierarchy.setFailureImage(getActivity().getResources().getDrawable(R.drawable.icon_cover_home01));
        //设置圆角
        RoundingParams topic4Radius = RoundingParams.fromCornersRadius(AppUtils.dpToPx(getActivity(), 5));
        topic4Radius.setBorder(getActivity().getResources().getColor(R.color.new_homepage_frame_color), 1.0f);
        topic4Hierarchy.setRoundingParams(topic4Radius);
        topic4Img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openTopic(4);
            }
        });


        topic5Img = (SimpleDraweeView) bodyView.findViewById(R.id.topic5Img);
        GenericDraweeHierarchy topic5Hierarchy = topic5Img.getHierarchy();
        //设置占位图
        topic5Hierarchy.setPlaceholderImage(getActivity().getResources().getDrawable(R.drawable.icon_cover_home01));
        //设置错误图
        topic5Hierarchy.setFailureImage(getActivity().getResources().getDrawable(R.drawable.icon_cover_home01));
        //设置圆角
        RoundingParams topic5Radius = RoundingParams.fromCornersRadius(AppUtils.dpToPx(getActivity(), 5));
        topic5Radius.setBorder(getActivity().getResources().getColor(R.color.new_homepage_frame_color), 1.0f);
        topic5Hierarchy.setRoundingParams(topic5Radius);
        topic5Img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openTopic(5);
            }
        });


        topic6Img = (SimpleDraweeView) bodyView.findViewById(R.id.topic6Img);
        GenericDraweeHierarchy topic6Hierarchy = topic6Img.getHierarchy();
        //设置占位图
        topic6Hierarchy.setPlaceholderImage(getActivity().getResources().getDrawable(R.drawable.icon_cover_home01));
        //设置错误图
        topic6Hierarchy.setFailureImage(getActivity().getResources().getDrawable(R.drawable.icon_cover_home01));
        //设置圆角
        RoundingParams topic6Radius = RoundingParams.fromCornersRadius(AppUtils.dpToPx(getActivity(), 5));
        topic6Radius.setBorder(getActivity().getResources().getColor(R.color.new_homepage_frame_color), 1.0f);
        topic6Hierarchy.setRoundingParams(topic6Radius);
        topic6Img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openTopic(6);
            }
        });

        topic7Img = (SimpleDraweeView) bodyView.findViewById(R.id.topic7Img);
        GenericDraweeHierarchy topic7Hierarchy = topic7Img.getHierarchy();
        //设置占位图
        topic7Hierarchy.setPlaceholderImage(getActivity().getResources().getDrawable(R.drawable.icon_cover_home01));
        //设置错误图
        topic7Hierarchy.setFailureImage(getActivity().getResources().getDrawable(R.drawable.icon_cover_home01));
        //设置圆角
        RoundingParams topic7Radius = RoundingParams.fromCornersRadius(AppUtils.dpToPx(getActivity(), 5));
        topic7Radius.setBorder(getActivity().getResources().getColor(R.color.new_homepage_frame_color), 1.0f);
        topic7Hierarchy.setRoundingParams(topic7Radius);
        topic7Img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openTopic(7);
            }
        });

        topic8Img = (SimpleDraweeView) bodyView.findViewById(R.id.topic8Img);
        GenericDraweeHierarchy topic8Hierarchy = topic8Img.getHierarchy();
        //设置占位图
        topic8Hierarchy.setPlaceholderImage(getActivity().getResources().getDrawable(R.drawable.icon_cover_home01));
        //设置错误图
        topic8Hierarchy.setFailureImage(getActivity().getResources().getDrawable(R.drawable.icon_cover_home01));
        //设置圆角
        RoundingParams topic8Radius = RoundingParams.fromCornersRadius(AppUtils.dpToPx(getActivity(), 5));
        topic8Radius.setBorder(getActivity().getResources().getColor(R.color.new_homepage_frame_color), 1.0f);
        topic8Hierarchy.setRoundingParams(topic8Radius);
        topic8Img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openTopic(8);
            }
        });

        //recommonded
        if (edAdapter == null) {
            // Each adapter is created only while it is still null. A second pass through initViews
            // therefore keeps the existing adapters and their item lists.
            edAdapter = new HomeCoverGridAltAdapter(edItems, getActivity(), R.layout.cartoonedgridviewitem);
            edGridView.setAdapter(edAdapter);
            edGridView.setOnItemClickListener(new GridImageTxtView.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position, long id) {
                    // position indexes the same list the adapter was built with. The tapped cell
                    // and the opened book stay in step as long as the lists are changed only in
                    // place.
                    Book2 book = edItems.get(position);
                    ApiUtils.openBookDetail(getActivity(), book.getBookId());
                }
            });
        }

        //week popular
        if (weekPopularAdapter == null) {
            weekPopularAdapter = new BookRecyclerAdapter(weekPopularItems, getActivity(), R.layout.weekpopulargridviewitem);
            weekPopularList.setAdapter(weekPopularAdapter);
            weekPopularAdapter.setOnItemClickListener(new BookRecyclerAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    // A ScoreStats entry is opened through the book id it has as a Book2.
                    Book2 book = weekPopularItems.get(position);
                    ApiUtils.openBookDetail(getActivity(), book.getBookId());
                }

            });
        }

        //newbook
        if (newbookAdapter == null) {
            newbookAdapter = new HomeCoverGridAdapter(newbookItems, getActivity(), R.layout.ltgridviewitem);
            newbookGrid.setAdapter(newbookAdapter);
            newbookGrid.setOnItemClickListener(new GridImageTxtView.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position, long id) {
                    Book2 book = newbookItems.get(position);
                    ApiUtils.openBookDetail(getActivity(), book.getBookId());
                }
            });
        }

        //latest
        if (ltAdapter == null) {
            ltAdapter = new HomeCoverGridAdapter(ltItems, getActivity(), R.layout.ltgridviewitem);
            ltGrid.setAdapter(ltAdapter);
            ltGrid.setOnItemClickListener(new GridImageTxtView.OnItemClickListener() {

                @Override
                public void onItemClick(View view, int position, long id) {
                    Book2 book = ltItems.get(position);
                    ApiUtils.openBookDetail(getActivity(), book.getBookId());
                }
            });
        }


        //homeect 01
        if (section01Adapter == null) {
            section01Adapter = new HomeCoverGridAdapter(section01Items, getActivity(), R.layout.ltgridviewitem);
            section01Grid.setAdapter(section01Adapter);
            section01Grid.setOnItemClickListener(new GridImageTxtView.OnItemClickListener() {

                @Override
                public void onItemClick(View view, int position, long id) {
                    Book2 book = section01Items.get(position);
                    ApiUtils.openBookDetail(getActivity(), book.getBookId());
                }
            });
        }


        //home sect 02
        if (section02Adapter == null) {
            section02Adapter = new HomeCoverGridAdapter(section02Items, getActivity(), R.layout.ltgridviewitem);
            section02Grid.setAdapter(section02Adapter);
            section02Grid.setOnItemClickListener(new GridImageTxtView.OnItemClickListener() {

                @Override
                public void onItemClick(View view, int position, long id) {
                    Book2 book = section02Items.get(position);
                    ApiUtils.openBookDetail(getActivity(), book.getBookId());
                }
            });
        }

        //home sect 03
        if (section03Adapter == null) {
            section03Adapter = new HomeCoverGridAdapter(section03Items, getActivity(), R.layout.ltgridviewitem);
            section03Grid.setAdapter(section03Adapter);
            section03Grid.setOnItemClickListener(new GridImageTxtView.OnItemClickListener() {

                @Override
                public void onItemClick(View view, int position, long id) {
                    Book2 book = section03Items.get(position);
                    ApiUtils.openBookDetail(getActivity(), book.getBookId());
                }
            });
        }

        //home sect 04
        if (section04Adapter == null) {
            section04Adapter = new HomeCoverGridAdapter(section04Items, getActivity(), R.layout.ltgridviewitem);
            section04Grid.setAdapter(section04Adapter);
            section04Grid.setOnItemClickListener(new GridImageTxtView.OnItemClickListener() {

                @Override
                public void onItemClick(View view, int position, long id) {
                    Book2 book = section04Items.get(position);
                    ApiUtils.openBookDetail(getActivity(), book.getBookId());
                }
            });
        }

        //home sect 05
        if (section05Adapter == null) {
            section05Adapter = new HomeCoverGridAdapter(section05Items, getActivity(), R.layout.ltgridviewitem);
            section05Grid.setAdapter(section05Adapter);
            section05Grid.setOnItemClickListener(new GridImageTxtView.OnItemClickListener() {

                @Override
                public void onItemClick(View view, int position, long id) {
                    Book2 book = section05Items.get(position);
                    ApiUtils.openBookDetail(getActivity(), book.getBookId());
                }
            });
        }

        // A tap on the offline view reloads only from the cache through refresh. It does not
        // restart the network requests in loadAll.
        noNetLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refresh(true);
            }
        });
    }

    /**
     * Bound to the looper of the thread that constructs the fragment. It handles only the delayed
     * pull-down message and ignores that message's content.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            loadAll(true);
            // progressView is set in initViews, which must have run before a pull-down can post
            // this message.
            ProgressHelper.hide(progressView);
            progressView.setVisibility(View.GONE);
        }
    };

    /**
     * Fills every section from locally cached JSON without touching the network. The cache key
     * depends on the language type: type 1 uses the lower key, while type 2 and any other value
     * use the key 100 higher, for example 2 or 102 for the editor grid. Each section has its own
     * try block, so malformed JSON in one section is logged and skipped while the others still
     * bind. Returns false only when there is no app context.
     */
    public boolean loadData() {
        AppContext appContext = AppUtils.getAppContext(getActivity());
        if (appContext == null) {
            return false;
        }
        int languageType = appContext.getLanguageType();

        //ad banners
        if (bannerLoader == null) {
            bannerLoader = new AdBannerController(getActivity(), scrollImage);
        }
        // Banners are bound first, from the controller's own cache, before any JSON section is
        // read.
        bannerLoader.loadCachedAds();

        //editor recommended
        String jsonData = "";
        switch (languageType) {
            case 1:
                jsonData = CacheDbHelper.loadCacheData(appContext.getApiClient(), 2);
                break;
            case 2:
                jsonData = CacheDbHelper.loadCacheData(appContext.getApiClient(), 102);
                break;
            default:
                jsonData = CacheDbHelper.loadCacheData(appContext.getApiClient(), 102);
                break;
        }
        // Empty cached text leaves the section as it is now. Parsing is attempted only on
        // non-empty text.
        if (!jsonData.isEmpty()) {
            try {
                JSONObject jsonObj = new JSONObject(jsonData);
                // Grid sections expect an object whose "data" holds another object with a "data"
                // array. A missing outer "data" makes getJSONObject throw, so the catch skips the
                // section. A missing inner "data" is caught by the has check and skipped silently.
                JSONObject dataJson = jsonObj.getJSONObject("data");
                if (dataJson.has("data")) {
                    JSONArray jsonArray = dataJson.getJSONArray("data");
                    List<Book2> items = new ArrayList<Book2>();
                    int dataCount = jsonArray.length();
                    for (int i = 0; i < dataCount; i++) {
                        // Only the first six cached books are kept. With nine entries, indices 0
                        // to 5 are parsed and 6 to 8 are never read, so a bad entry past index 5
                        // cannot fail the section.
                        if (i < 6) {
                            JSONObject jsonItem = jsonArray.getJSONObject(i);
                            Book2 book = new Book2();
                            Book2.fillBook(book, jsonItem);
                            items.add(book);
                        }
                    }
                    // The shown list is replaced only after the whole array has parsed. A
                    // JSONException partway through leaves the previous contents in place.
                    edItems.clear();
                    edItems.addAll(items);
                    edAdapter.notifyDataSetChanged();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        //week popular
        jsonData = "";
        switch (languageType) {
            case 1:
                jsonData = CacheDbHelper.loadCacheData(appContext.getApiClient(), 14);
                break;
            case 2:
                jsonData = CacheDbHelper.loadCacheData(appContext.getApiClient(), 114);
                break;
            default:
                jsonData = CacheDbHelper.loadCacheData(appContext.getApiClient(), 114);
                break;
        }
        if (!jsonData.isEmpty()) {
            try {
                JSONObject jsonObj = new JSONObject(jsonData);
                // The weekly cache has a different shape: "data" is the array itself. Every entry
                // is kept, not just the first six.
                if (jsonObj.has("data")) {
                    JSONArray dataArray = jsonObj.getJSONArray("data");
                    List<ScoreStats> items = new ArrayList<ScoreStats>();
                    int dataCount = dataArray.length();
                    for (int i = 0; i < dataCount; i++) {
                        JSONObject jsonItem = dataArray.getJSONObject(i);
                        ScoreStats scores = new ScoreStats();
                        scores.fromJson(jsonItem);
                        items.add(scores);
                    }
                    weekPopularItems.clear();
                    weekPopularItems.addAll(items);
                    weekPopularAdapter.notifyDataSetChanged();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        //newbook
        jsonData = "";
        switch (languageType) {
            case 1:
                jsonData = CacheDbHelper.loadCacheData(appContext.getApiClient(), 3);
                break;
            case 2:
                jsonData = CacheDbHelper.loadCacheData(appContext.getApiClient(), 103);
                break;
            default:
                jsonData = CacheDbHelper.loadCacheData(appContext.getApiClient(), 103);
                break;
        }
        if (!jsonData.isEmpty()) {
            try {
                JSONObject jsonObj = new JSONObject(jsonData);

                JSONObject dataObj = jsonObj.getJSONObject("data");

                if (dataObj.has("data")) {
                    JSONArray dataArray = dataObj.getJSONArray("data");
                    List<Book2> items = new ArrayList<Book2>();
                    int dataCount = dataArray.length();
                    for (int i = 0; i < dataCount; i++) {
                        if (i < 6) {
                            JSONObject work = dataArray.getJSONObject(i);
                            Book2 apiBook = new Book2();
                            Book2.fillBook(apiBook, work);
                            items.add(apiBook);
                        }
                    }
                    newbookItems.clear();
                    newbookItems.addAll(items);
                    newbookAdapter.notifyDataSetChanged();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        //latest
        jsonData = "";
        switch (languageType) {
            case 1:
                jsonData = CacheDbHelper.loadCacheData(appContext.getApiClient(), 4);
                break;
            case 2:
                jsonData = CacheDbHelper.loadCacheData(appContext.getApiClient(), 104);
                break;
            default:
                jsonData = CacheDbHelper.loadCacheData(appContext.getApiClient(), 104);
                break;
        }
        if (!jsonData.isEmpty()) {
            try {
                JSONObject jsonObj = new JSONObject(jsonData);

                JSONObject dataObj = jsonObj.getJSONObject("data");

                if (dataObj.has("data")) {
                    JSONArray dataArray = dataObj.getJSONArray("data");
                    List<Book2> items = new ArrayList<Book2>();
                    int dataCount = dataArray.length();
                    for (int i = 0; i < dataCount; i++) {
                        if (i < 6) {
                            JSONObject work = dataArray.getJSONObject(i);
                            Book2 apiBook = new Book2();
                            Book2.fillBook(apiBook, work);
                            items.add(apiBook);
                        }
                    }
                    ltItems.clear();
                    ltItems.addAll(items);
                    ltAdapter.notifyDataSetChanged();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        //home section 01
        jsonData = "";
        switch (languageType) {
            case 1:
                jsonData = CacheDbHelper.loadCacheData(appContext.getApiClient(), 9);
                break;
            case 2:
                jsonData = CacheDbHelper.loadCacheData(appContext.getApiClient(), 109);
                break;
            default:
                jsonData = CacheDbHelper.loadCacheData(appContext.getApiClient(), 109);
                break;
        }
        if (!jsonData.isEmpty()) {
            try {
                JSONObject jsonObj = new JSONObject(jsonData);

                JSONObject dataObj = jsonObj.getJSONObject("data");

                if (dataObj.has("data")) {
                    JSONArray dataArray = dataObj.getJSONArray("data");
                    List<Book2> items = new ArrayList<Book2>();
                    int dataCount = dataArray.length();
                    for (int i = 0; i < dataCount; i++) {
                        if (i < 6) {
                            JSONObject work = dataArray.getJSONObject(i);
                            Book2 apiBook = new Book2();
                            Book2.fillBook(apiBook, work);
                            items.add(apiBook);
                        }
                    }
                    // items is never null at this point, so only the empty check matters. An empty
                    // cached array hides the whole section and leaves its old items in the list.
                    if (items == null || items.size() == 0) {
                        section01Parent.setVisibility(View.GONE);
                    } else {
                        section01Parent.setVisibility(View.VISIBLE);
                        section01Items.clear();
                        section01Items.addAll(items);
                        section01Adapter.notifyDataSetChanged();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        //Home section 03
        jsonData = "";
        switch (languageType) {
            case 1:
                jsonData = CacheDbHelper.loadCacheData(appContext.getApiClient(), 11);
                break;
            case 2:
                jsonData = CacheDbHelper.loadCacheData(appContext.getApiClient(), 111);
                break;
            default:
                jsonData = CacheDbHelper.loadCacheData(appContext.getApiClient(), 111);
                break;
        }
        if (!jsonData.isEmpty()) {
            try {
                JSONObject jsonObj = new JSONObject(jsonData);

                JSONObject dataObj = jsonObj.getJSONObject("data");

                if (dataObj.has("data")) {
                    JSONArray dataArray = dataObj.getJSONArray("data");
                    List<Book2> items = new ArrayList<Book2>();
                    int dataCount = dataArray.length();
                    for (int i = 0; i < dataCount; i++) {
                        if (i < 6) {
                            JSONObject work = dataArray.getJSONObject(i);
                            Book2 apiBook = new Book2();
                            Book2.fillBook(apiBook, work);
                            items.add(apiBook);
                        }
                    }
                    if (items == null || items.size() == 0) {
                        section03Parent.setVisibility(View.GONE);
                    } else {
                        section03Parent.setVisibility(View.VISIBLE);
                        section03Items.clear();
                        section03Items.addAll(items);
                        section03Adapter.notifyDataSetChanged();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        //Home section 04
        jsonData = "";
        switch (languageType) {
            case 1:
                jsonData = CacheDbHelper.loadCacheData(appContext.getApiClient(), 15);
                break;
            case 2:
                jsonData = CacheDbHelper.loadCacheData(appContext.getApiClient(), 115);
                break;
            default:
                jsonData = CacheDbHelper.loadCacheData(appContext.getApiClient(), 115);
                break;
        }
        if (!jsonData.isEmpty()) {
            try {
                JSONObject jsonObj = new JSONObject(jsonData);

                JSONObject dataObj = jsonObj.getJSONObject("data");

                if (dataObj.has("data")) {
                    JSONArray dataArray = dataObj.getJSONArray("data");
                    List<Book2> items = new ArrayList<Book2>();
                    int dataCount = dataArray.length();
                    for (int i = 0; i < dataCount; i++) {
                        if (i < 6) {
                            JSONObject work = dataArray.getJSONObject(i);
                            Book2 apiBook = new Book2();
                            Book2.fillBook(apiBook, work);
                            items.add(apiBook);
                        }
                    }
                    if (items == null || items.size() == 0) {
                        section04Parent.setVisibility(View.GONE);
                    } else {
                        section04Parent.setVisibility(View.VISIBLE);
                        section04Items.clear();
                        section04Items.addAll(items);
                        section04Adapter.notifyDataSetChanged();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        //home section 05
        jsonData = "";
        switch (languageType) {
            case 1:
                jsonData = CacheDbHelper.loadCacheData(appContext.getApiClient(), 16);
                break;
            case 2:
                jsonData = CacheDbHelper.loadCacheData(appContext.getApiClient(), 116);
                break;
            default:
                jsonData = CacheDbHelper.loadCacheData(appContext.getApiClient(), 116);
                break;
        }
        if (!jsonData.isEmpty()) {
            try {
                JSONObject jsonObj = new JSONObject(jsonData);

                JSONObject dataObj = jsonObj.getJSONObject("data");

                if (dataObj.has("data")) {
                    JSONArray dataArray = dataObj.getJSONArray("data");
                    List<Book2> items = new ArrayList<Book2>();
                    int dataCount = dataArray.length();
                    for (int i = 0; i < dataCount; i++) {
                        if (i < 6) {
                            JSONObject work = dataArray.getJSONObject(i);
                            Book2 apiBook = new Book2();
                            Book2.fillBook(apiBook, work);
                            items.add(apiBook);
                        }

                    }

                    if (items == null || items.size() == 0) {
                        section05Parent.setVisibility(View.GONE);
                    } else {
                        section05Parent.setVisibility(View.VISIBLE);
                        section05Items.clear();
                        section05Items.addAll(items);
                        section05Adapter.notifyDataSetChanged();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        //editor recommended
        jsonData = CacheDbHelper.loadCacheData(appContext.getApiClient(), 12);
        // The editor pick reads cache key 12 for every language type. Its "data" is a single
        // object rather than an array.
        if (!jsonData.isEmpty()) {
            try {
                JSONObject jsonObj = new JSONObject(jsonData);
                if (jsonObj.has("data")) {
                    JSONObject jsonData2 = jsonObj.getJSONObject("data");
                    EditorBook book = new EditorBook();
                    book.fromJson(jsonData2);
                    // The JSON is parsed into a temporary book first, so a parse failure leaves
                    // recommBook untouched. copyFrom then updates the shared instance that the
                    // click listener reads.
                    recommBook.copyFrom(book);
                    bindRecommend();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        //hot topic
        jsonData = "";
        switch (languageType) {
            case 1:
                jsonData = CacheDbHelper.loadCacheData(appContext.getApiClient(), 13);
                break;
            case 2:
                jsonData = CacheDbHelper.loadCacheData(appContext.getApiClient(), 113);
                break;
            default:
                jsonData = CacheDbHelper.loadCacheData(appContext.getApiClient(), 113);
                break;
        }
        if (!jsonData.isEmpty()) {
            try {
                JSONObject jsonObj = new JSONObject(jsonData);
                // Topics use the flat "data" array shape. All entries are kept, and bindTopics
                // applies them to the images.
                if (jsonObj.has("data")) {
                    JSONArray jsonArray = jsonObj.getJSONArray("data");
                    List<AdItem> items = new ArrayList<AdItem>();
                    int dataCount = jsonArray.length();
                    for (int i = 0; i < dataCount; i++) {
                        JSONObject jsonItem = jsonArray.getJSONObject(i);
                        AdItem topic = new AdItem();
                        topic.fromJson(jsonItem);
                        items.add(topic);
                    }
                    topics.clear();
                    topics.addAll(items);
                    bindTopics();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // true means an app context was available, not that any cached section was found or bound.
        return true;
    }

    /**
     * Guards loadAll against overlapping runs. It is set true when a run starts and cleared only
     * by the editor-grid task's onFinish or by a call made without an app context. None of the
     * other tasks touch it.
     */
    private boolean loading = false;

    /**
     * Starts every network load at once: banners, text strip, tab labels, each book section, the
     * weekly list, the editor pick and the topics. Each callback clears and refills its own list
     * and notifies its adapter, so results can arrive in any order. While a previous run is still
     * marked as loading, the call returns without starting anything.
     */
    protected void loadAll(boolean byTask) {
        AppContext appContext = AppUtils.getAppContext(getActivity());
        if (appContext == null) {
            loading = false;
            return;
        }

        // This check comes after the context check, so a call made without an app context always
        // clears the flag.
        if (loading) {
            return;
        }
        loading = true;

        //ad banners
        if (bannerLoader == null) {
            bannerLoader = new AdBannerController(getActivity(), scrollImage);
        }
        // A new listener is set on every run. On failure the offline view is shown only when the
        // carousel holds no items, so a failure while banners are already showing leaves the
        // content in place.
        bannerLoader.setListener(new AdBannerController.AdLoadListener() {
            @Override
            public void onLoaded(List<AdItem> items, int status) {
            }

            @Override
            public void onLoadFailed() {
                // The item count is read at the moment of failure, so whether the offline view
                // appears depends on what the carousel holds then.
                if (scrollImage.getItemCount() == 0) {
                    setNoNetVisible(true);
                }
            }
        });
        bannerLoader.loadAds();

        //ad text
        if (hornLoader == null) {
            hornLoader = new AdTextController(getActivity(), hornText);
        }
        hornLoader.loadAds();

        //home items
        RecommendListRequest recommTask = new RecommendListRequest(appContext, appContext.getUserId());
        // Only onResult has a body here. Success, failure and finish callbacks leave the titles as
        // they are.
        recommTask.setListener(new BaseRequest.RequestListener() {
            @Override
            public void onSuccess(ApiError apiError, Map<String, Object> params, Map<String, File> uploadFiles) {

            }

            @SuppressWarnings("unchecked")
            @Override
            public void onResult(Object object, Map<String, Object> postParams, Map<String, File> files) {

                // The untyped result is cast to a list of Item and stored in the static field
                // before any title is set. Ids with no matching case leave the titles unchanged.
                tabItems = (ArrayList<Item>) object;
                for (Item item : tabItems) {
                    // Label ids map to headers as follows: 1 to the editor grid, 18 to latest, 20
                    // to new books, 21 to 23 to sections one to three, and 27 and 28 to sections
                    // four and five. The More links read the header at tap time, so a label set
                    // here also becomes the title of the list they open.
                    switch (item.getId()) {
                        case 21:
                            section01Title.setText(item.getLabel());
                            break;
                        case 22:
                            section02Title.setText(item.getLabel());
                            break;
                        case 23:
                            section03Title.setText(item.getLabel());
                            break;
                        case 27:
                            section04Title.setText(item.getLabel());
                            break;
                        case 28:
                            section05Title.setText(item.getLabel());
                            break;
                        case 18:
                            ltTitle.setText(item.getLabel());
                            break;
                        case 1:
                            edTitle.setText(item.getLabel());
                            break;
                        case 20:
                            newbookTitle.setText(item.getLabel());
                            break;
                    }
                }
            }

            @Override
            public void onFailure(ApiException apiEx, Map<String, Object> postParams, Map<String, File> files) {
            }

            @Override
            public void onFinished() {
            }
        });
        recommTask.startTask();

        int userId = appContext.getUserId();

        //home recommonded
        RecommendTask recomTask = new RecommendTask(appContext, userId, 1, 6, new RecommendTask.RecommendListener() {
            @Override
            public void onResult(List<Book2> results, int total, int fetched) {
                // This request passes 1 and 6 after the user id, while the other book sections
                // pass their own code and 9. Its onFinish is the only place that clears the
                // loading guard, so the next loadAll waits on this request alone.
                edItems.clear();
                edItems.addAll(results);
                edAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFinish() {
                // Clearing the flag here is what lets the next pull-down or network change start a
                // new run.
                loading = false;
            }
        });
        recomTask.startTask();

        //weekpopular
        WorkListTask workTask = new WorkListTask(appContext, 0, 0, 0, true, new WorkListTask.WorkListListener() {
            @Override
            public void onStart(Message msg, int itemCount, int page, int total, boolean pager) {
            }

            @Override
            public void onResult(List<ScoreStats> results, int itemCount, int page, int total, int newIndex, boolean pager) {
                weekPopularItems.clear();
                // The results are copied one by one after clearing, so the list stays the object
                // the adapter was built with.
                for (int i=0;i<results.size();i++){
                    weekPopularItems.add(results.get(i));
                }
                weekPopularAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Message msg, int itemCount, int page, int total, boolean pager) {
            }
        }, true, userId);
        workTask.startTask();

        //new book
        RecommendTask newbookTask = new RecommendTask(appContext, userId, 20, 9, new RecommendTask.RecommendListener() {
            @Override
            public void onResult(List<Book2> results, int total, int fetched) {
                // New books use code 20, which is also the tab label id for this header.
                newbookItems.clear();
                newbookItems.addAll(results);
                newbookAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFinish() {
            }
        });
        newbookTask.startTask();

        //latest update
        RecommendTask latestTask = new RecommendTask(appContext, userId, 18, 9, new RecommendTask.RecommendListener() {
            @Override
            public void onResult(List<Book2> results, int total, int fetched) {
                ltItems.clear();
                ltItems.addAll(results);
                ltAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFinish() {
            }
        });
        latestTask.startTask();

        //section 1
        RecommendTask sect01Task = new RecommendTask(appContext, userId, 21, 9, new RecommendTask.RecommendListener() {
            @Override
            public void onResult(List<Book2> results, int total, int fetched) {
                // A response with no books hides the section and keeps its previous items in the
                // list. A later non-empty response shows it again. Sections 03 to 05 behave the
                // same way.
                if (results == null || results.size() == 0) {
                    section01Parent.setVisibility(View.GONE);
                } else {
                    section01Parent.setVisibility(View.VISIBLE);
                    section01Items.clear();
                    section01Items.addAll(results);
                    section01Adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFinish() {
            }
        });
        sect01Task.startTask();

        //section 3
        RecommendTask sect03Task = new RecommendTask(appContext, userId, 23, 9, new RecommendTask.RecommendListener() {
            @Override
            public void onResult(List<Book2> results, int total, int fetched) {
                if (results == null || results.size() == 0) {
                    section03Parent.setVisibility(View.GONE);
                } else {
                    section03Parent.setVisibility(View.VISIBLE);
                    section03Items.clear();
                    section03Items.addAll(results);
                    section03Adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFinish() {
            }
        });
        sect03Task.startTask();

        //section 4
        RecommendTask sect04Task = new RecommendTask(appContext, userId, 27, 9, new RecommendTask.RecommendListener() {
            @Override
            public void onResult(List<Book2> results, int total, int fetched) {
                if (results == null || results.size() == 0) {
                    section04Parent.setVisibility(View.GONE);
                } else {
                    section04Parent.setVisibility(View.VISIBLE);
                    section04Items.clear();
                    section04Items.addAll(results);
                    section04Adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFinish() {
            }
        });
        // Sections 04 and 05 call setShowLoading(false) before starting. The other requests keep
        // the task's default.
        sect04Task.setShowLoading(false);
        sect04Task.startTask();

        //section 5
        RecommendTask sect05Task = new RecommendTask(appContext, userId, 28, 9, new RecommendTask.RecommendListener() {
            @Override
            public void onResult(List<Book2> results, int total, int fetched) {
                if (results == null || results.size() == 0) {
                    section05Parent.setVisibility(View.GONE);
                } else {
                    section05Parent.setVisibility(View.VISIBLE);
                    section05Items.clear();
                    section05Items.addAll(results);
                    section05Adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFinish() {
            }
        });
        sect05Task.setShowLoading(false);
        sect05Task.startTask();

        //editor recommonded
        UserInfoRequest editorTask = new UserInfoRequest(appContext, userId, new UserInfoRequest.UserInfoCallback() {
            @Override
            public void onUserInfo(EditorBook editorBook) {
                // Copies into the shared recommBook instead of replacing it, then rebinds the
                // editor pick views.
                recommBook.copyFrom(editorBook);
                bindRecommend();
            }
        });
        editorTask.startTask();

        //hot topics
        CommentListRequest adsTask = new CommentListRequest(appContext, 0, 3, new CommentListRequest.CommentListListener() {
            // The topic request is built with 0 and 3. Its results replace all topics, and
            // bindTopics then updates only the views whose advertise types appear in the new list.
            @Override
            public void onLoaded(List<AdItem> results, int total) {
                topics.clear();
                topics.addAll(results);
                bindTopics();
            }

            @Override
            public void onFinished() {

            }
        });
        adsTask.startTask();
    }

    /**
     * Applies each topic to the view chosen by its advertise type. Type 2 fills the hot-topic
     * header, subtitle and image, and type 5 fills the second header, its subtitle and image 5.
     * Types 3, 4, 6, 7 and 8 set only their images. Other types are ignored, and when a type
     * repeats the last topic of that type wins. Views matched by no topic keep what they showed
     * before.
     */
    protected void bindTopics() {
        AdItem item;
        Uri uri;
        for (int i = 0; i < topics.size(); i++) {
            item = topics.get(i);
            // The cover is parsed for every topic, including ones whose type has no view.
            uri = Uri.parse(item.getCover());
            switch (item.getAdvertiseType()) {
                case 2:
                    hotTopTitleEx.setText(item.getTitle());
                    hotTopTitle.setText(item.getTypeStr());
                    hotTopicImg.setImageURI(uri);
                    break;
                case 3:
                    topic3Img.setImageURI(uri);
                    break;
                case 4:
                    topic4Img.setImageURI(uri);
                    break;
                case 5:
                    topicTitleEx.setText(item.getTitle());
                    topicTitle.setText(item.getTypeStr());
                    topic5Img.setImageURI(uri);
                    break;
                case 6:
                    topic6Img.setImageURI(uri);
                    break;
                case 7:
                    topic7Img.setImageURI(uri);
                    break;
                case 8:
                    topic8Img.setImageURI(uri);
                    break;
            }
        }
    }

    /**
     * Shows the editor pick's thumbnail, title, author and editor description. The rating views
     * are filled only by loadRating.
     */
    protected void bindRecommend() {
        Uri uri = Uri.parse(recommBook.getThumb());
        edRecommImage.setImageURI(uri);
        edRecommName.setText(recommBook.getTitle());
        // The author is shown after a fixed label prefix.
        edRecommAuthor.setText("作者:" + recommBook.getAuthor());
        edRecommDesc.setText(recommBook.getEditorDes());
    }

    /**
     * Requests the score for one work and shows it twice: as text with one decimal place and as a
     * half-star rating. It uses the activity saved in onAttach to get the app context.
     */
    protected void loadRating(int workId) {
        AppContext appContext = AppUtils.getAppContext(activity);
        ScoreRequest task = new ScoreRequest(appContext, appContext.getUserId(), workId, new ScoreRequest.ScoreListener() {
            @Override
            public void onScoreLoaded(int fetched, int total, int down, int nodata, double score) {
                // Locale.CHINA fixes the decimal separator as a dot, which lets parseFloat below
                // read the string back. A locale that uses a decimal comma would make parseFloat
                // throw.
                String s = String.format(Locale.CHINA, "%.1f", score);
                scoreText.setText(s);
                float value = Float.parseFloat(s);
                // The star value comes from the rounded text, not the raw score. For example, a
                // score of 3.46 prints as "3.5", which falls in [3.3, 3.9) and gives 3.5 stars.
                if (value >= 0 && value < 0.3) {
                    ratingBar.setRating(0);
                } else if (value >= 0.3 && value < 0.9) {
                    ratingBar.setRating(0.5f);
                } else if (value >= 0.9 && value < 1.3) {
                    ratingBar.setRating(1);
                } else if (value >= 1.3 && value < 1.9) {
                    ratingBar.setRating(1.5f);
                } else if (value >= 1.9 && value < 2.3) {
                    ratingBar.setRating(2);
                } else if (value >= 2.3 && value < 2.9) {
                    ratingBar.setRating(2.5f);
                } else if (value >= 2.9 && value < 3.3) {
                    ratingBar.setRating(3);
                } else if (value >= 3.3 && value < 3.9) {
                    ratingBar.setRating(3.5f);
                } else if (value >= 3.9 && value < 4.3) {
                    ratingBar.setRating(4);
                } else if (value >= 4.3 && value < 4.9) {
                    ratingBar.setRating(4.5f);
                } else {
                    ratingBar.setRating(5);
                }
            }
        });
        task.startTask();
    }

    /**
     * true shows the offline view and hides the content, and false does the reverse. A view is
     * changed only when it is in the opposite state, so repeated calls with the same argument
     * change nothing.
     */
    protected void setNoNetVisible(boolean notVisible) {
        if (notVisible) {//无网络，初始化错误界面
            if (recommendLayout.getVisibility() == View.VISIBLE) {
                recommendLayout.setVisibility(View.GONE);
            }
            if (noNetLayout.getVisibility() == View.GONE) {
                noNetLayout.setVisibility(View.VISIBLE);
            }
        } else {//有网络，去掉错误界面
            if (recommendLayout.getVisibility() == View.GONE) {
                recommendLayout.setVisibility(View.VISIBLE);
            }
            if (noNetLayout.getVisibility() == View.VISIBLE) {
                noNetLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Creates the fragment and stores the given title in its arguments under "fragmenttitle".
     */
    public static RecommendFragment newInstance(String fragmenttitle) {
        RecommendFragment fragment = new RecommendFragment();
        Bundle bundle = new Bundle();

        bundle.putString("fragmenttitle", fragmenttitle);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * On each connectivity change that ends with a connection, the offline view is hidden and,
     * once the views exist, a full network load starts. A disconnect leaves the screen as it is,
     * and the loading guard in loadAll drops the call while a previous run is still pending.
     */
    @Override
    public void onNetworkChanged() {
        if (AppUtils.getAppContext(getActivity()).isNetworkConnected()) {
            setNoNetVisible(false);
            if (refreshLayout != null) {
                loadAll(true);
            }
        }
    }

}
