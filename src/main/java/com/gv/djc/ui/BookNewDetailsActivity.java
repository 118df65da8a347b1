/*
 * Shows one book's detail page. The book id comes from the launching Intent, and initViews starts
 * several independent requests for it: header info, comments, author comments, chapter preview,
 * other works, same-series books and theme recommendations. Each result is bound into its own
 * section, mostly through list fields that the adapters were built with. The header and
 * chapter-preview requests each bump pendingLoads when they finish, and the loading dialog is
 * dismissed once both have reported. Every onResume refreshes language, read position, collect
 * state and chapter download states. Two tabs swap a ViewFlipper between an author layout and a
 * comment layout, with an indicator image animated under the tab labels.
 */
package com.gv.djc.ui;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.gv.app.ActivityStack;
import com.gv.app.ApiException;
import com.gv.app.AppContext;
import com.gv.app.R;
import com.gv.djc.adapter.AuthorCommentAdapter;
import com.gv.djc.adapter.BookDetailThemeAdapter;
import com.gv.djc.adapter.CategoryAdapter2;
import com.gv.djc.adapter.ChapterListAdapter;
import com.gv.djc.adapter.CommentListAdapter2;
import com.gv.djc.adapter.HomeCoverGridAdapter;
import com.gv.djc.bean.BookDetailTheme;
import com.gv.djc.comment.ApiRequest;
import com.gv.djc.dispatch.ActionThrottle;
import com.gv.djc.dispatch.SearchController;
import com.gv.djc.imagepages.ImagePageLoader;
import com.gv.djc.imagepages.ImagePagerActivity;
import com.gv.djc.model.ApiError;
import com.gv.djc.model.AppUrls;
import com.gv.djc.model.Book2;
import com.gv.djc.model.CartoonDownloadData;
import com.gv.djc.model.DownloadConfig;
import com.gv.djc.model.DownloadProgress;
import com.gv.djc.model.DownloadTask;
import com.gv.djc.model.DownloadTaskList;
import com.gv.djc.model.PlayHistory;
import com.gv.djc.model.ScoreRecord;
import com.gv.djc.model.TaskInfo;
import com.gv.djc.request.BidScoreRequest;
import com.gv.djc.request.BookDetailRequest;
import com.gv.djc.request.ChapterBeginRequest;
import com.gv.djc.request.CommentListRequest4;
import com.gv.djc.request.CommentListTask2;
import com.gv.djc.request.ComicListRequest;
import com.gv.djc.request.NotificationListTask;
import com.gv.djc.request.ReplyCountTask;
import com.gv.djc.umeng.ShareContent;
import com.gv.djc.umeng.ShareHelper;
import com.gv.djc.util.AppUtils;
import com.gv.djc.util.BaseRequest;
import com.gv.djc.widget.ExpandableTextView;
import com.gv.djc.widget.FollowListView;
import com.gv.djc.widget.GridImageTxtView;
import com.gv.djc.widget.HugeListView;
import com.gv.djc.widget.ShareDialog2;
import com.gv.djc.widget.TextLoadingDialog;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Implements the collect add and delete callbacks so CollectManager's remote tasks can report back
 * here. Each of the four callbacks ends in setCollected, which also clears the collectBusy flag
 * that the store button sets.
 */
public class BookNewDetailsActivity extends BaseActivity
        implements CollectManager.CollectAddTask.AddListener, CollectManager.CollectDeleteTask.DeleteListener {
    public static int sPendingCount = 0;
    public static final String TAG = "BookNewDetailsActivity";

    /**
     * Intent extra holding the book id. initViews reads it with a default of -1, and that value
     * makes loadBook and loadChapterPreview stop with an error toast.
     */
    public static final String EXTRA_ID = "id";
    /**
     * When this extra is true, clearStackIfRequested finishes tracked reader, detail and recommend
     * activities before this one is set up.
     */
    public static final String EXTRA_CLEAR_STACK = "clear";

    private static final int MODE_GRID = 2;
    /**
     * Cap on the chapter preview. With more chapters than this, only the first 8 are copied into
     * chapterList and the all-chapters button is shown.
     */
    protected static final int MAX_VISIBLE_ITEMS = 8;
    /**
     * Number of entries kept in each preview list, for both comments and author comments; the rest
     * of a response is dropped.
     */
    protected static final int MAX_PREVIEW_COMMENTS = 3;
    /**
     * formatCount switches to the 万 (ten thousand) unit above this value, so 9999 prints as "9999"
     * and 10000 as "1.0万".
     */
    protected static final int WAN_THRESHOLD = 9999;
    protected RecyclerView recommendThemeRecycle;
    protected TextView titleTxt, typeTxt, popularityTxt, updateTxt, commentCountTxt;
    protected GridImageTxtView otherGridView;
    protected GridImageTxtView sameGridView;
    protected TextView authorCommentTip;
    protected TextView commentTip;
    protected TextView allCommentBtn, allChapterBtn;
    private TextView allAuthorCommentBtn;
    protected CheckedTextView readBtn, storeBtn, shareBtn;
    private TextView commentTab;
    private ImageView tabIndicator;
    private ViewFlipper tabFlipper;
    private LinearLayout authorLayout,
            commentLayout;
    protected CategoryAdapter2 categoryAdapter;
    protected CategoryAdapter2 labelAdapter;
    protected CommentListAdapter2 commentAdapter;
    protected AuthorCommentAdapter authorCommentAdapter;
    protected SimpleDraweeView coverImage;
    protected ChapterListAdapter chapterAdapter;
    protected ExpandableTextView descText;
    protected ImageView updateImg, stateImg;
    private ImageView descExpandImg;
    /* 其他作品 */
    protected View otherLayout, otherMoreBtn;
    /**
     * Obtained from Book2.getInstance() in onCreate. The category and label adapters are handed
     * its tag lists, and the detail and chapter requests are handed this object to fill.
     */
    protected Book2 bookInfo;
    /**
     * Stays -1 when the Intent carries no id. In that case the book and chapter loads show an
     * error toast and return, and the loading dialog is never shown.
     */
    protected int bookId = -1;

    /**
     * Filled by loadThemes only when the response has at least one theme. When a theme is opened,
     * its thumb is joined to themeCdn.
     */
    private ArrayList<BookDetailTheme.ThemeData> themeList;//主题
    private BookDetailThemeAdapter themeAdapter;//主题列表适配器
    private ShareDialog2 shareDialog;
    /**
     * Tag and label clicks open a search only when tryAct on this object returns true.
     */
    private ActionThrottle throttle;

    /**
     * Set by loadCollectState. bindBookInfo passes it to setDuration on the record it moves to the
     * front of the collection.
     */
    private int currentUserId;

    /**
     * Counts the finished header and chapter-preview requests. checkLoadingDone resets it to 0
     * once it reaches 2.
     */
    protected int pendingLoads; // loads completed so far
    protected TextLoadingDialog loadingDialog = null;

    private List<Book2> otherBooks = new ArrayList<>();
    private List<Book2> sameBooks = new ArrayList<>();
    private List<TaskInfo> commentList = new ArrayList<>();
    private List<TaskInfo> authorCommentList = new ArrayList<>();

    protected HomeCoverGridAdapter otherAdapter, sameAdapter;
    protected CartoonDownloadData chapterStateHelper;
    protected DownCartoonQueue chapterManager;

    private LinearLayout enterThemeLayout;
    /**
     * Chapter (quality) id and page index of the stored read position. loadLastReadState sets both
     * to -1 when there is no record.
     */
    private int lastReadChapterId = -1;
    private int lastReadPageIndex = -1;
    /**
     * Mirrors the store button's checked state. It is written by setCollected and read by
     * bindBookInfo.
     */
    private boolean isCollected = false;
    /**
     * True until the first onResume. That resume skips reloading the comment lists because
     * initViews has just requested them.
     */
    private boolean firstResume = true;
    /**
     * Backs chapterAdapter and holds at most MAX_VISIBLE_ITEMS chapters. refreshChapterStates
     * marks each entry 2 when its download has finished and 0 otherwise.
     */
    protected List<DownloadConfig> chapterList = new ArrayList<>();
    /**
     * Prefix for theme thumbnails. It is an empty string until loadThemes gets a response.
     */
    private String themeCdn = "";
    /**
     * Set by the store button before a collect or uncollect request. Later clicks are ignored
     * until setCollected clears it.
     */
    private boolean collectBusy = false;
    /**
     * The two tab labels. Index 0 is the week_txt label, which switches to the author layout, and
     * index 1 is the comment tab.
     */
    private TextView[] views = new TextView[2];
    /**
     * Index of the highlighted tab. It is -1 until highlightTab first runs from
     * onWindowFocusChanged, and moveTabIndicator does nothing while it is -1.
     */
    private int selectedIndex = -1;

    /**
     * Runs before super.onCreate. Only when the clear extra is true does it finish the
     * ImagePagerActivity, BookNewDetailsActivity and ReadFinishedRecommend entries held by
     * ActivityStack. Any exception is printed and swallowed, so creation continues with the stack
     * as it was.
     */
    protected void clearStackIfRequested()
    {
        try
        {
            Intent incoming = getIntent();
            if (!incoming.getBooleanExtra(EXTRA_CLEAR_STACK, false))
            {
                return;
            }

            ActivityStack registry = ActivityStack.getInstance();
            registry.finishActivity(ImagePagerActivity.class);
            registry.finishActivity(BookNewDetailsActivity.class);
            registry.finishActivity(ReadFinishedRecommend.class);

        } catch (Exception ex)
        {
            ex.printStackTrace();

        }
    }

    @Override
    protected void onCreate(Bundle data)
    {
        clearStackIfRequested();
        CollectManager.clearFlags();
        super.onCreate(data);
        setPageName(TAG);

        bookInfo = Book2.getInstance();
        // The chapter and tag lists are emptied before initViews hands them to adapters, so lists
        // filled for an earlier book are not shown before this book's data arrives.
        bookInfo.getChapters().clear();
        bookInfo.getTags().clear();
        bookInfo.getSecondaryTags().clear();

        setContentView(R.layout.book_new_details);
        // initViews also starts every network load, so the views it looks up must exist before any
        // callback can bind into them.
        initViews();

        // The throttle is only read inside click handlers, which run after onCreate returns, so
        // creating it after initViews is enough.
        throttle = new ActionThrottle();
    }

    @Override
    protected void onDestroy()
    {
        // Dismisses the dialog if it is still up and drops the reference, so the dialog's window
        // does not outlive the activity.
        if (loadingDialog != null)
        {
            if (loadingDialog.isShowing())
            {
                loadingDialog.dismiss();
            }

            loadingDialog = null;
        }
        super.onDestroy();
    }

    /* 初始化界面控件 */
    protected void initViews()
    {
        Intent data = getIntent();
        bookId = data.getIntExtra(EXTRA_ID, -1);
        AppContext app = AppUtils.getAppContext(this.activity);
        int userId = app.getUserId();
        // A ReplyCountTask is started only for a signed-in user (id above 0) whose local
        // collection already holds this book.
        if (userId > 0 && CollectManager.isCollected(app, bookId, userId))
        {
            new ReplyCountTask(app, bookId, userId, 1).execute();
        }
        findViewById(R.id.back_layout).setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
        ((TextView)findViewById(R.id.title_txt)).setText(R.string.cartoon_book_header_txt);
        enterThemeLayout = (LinearLayout)findViewById(R.id.enter_theme);
        // The download page is opened with no extras; no book id is put on its Intent here.
        findViewById(R.id.down_layout).setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                AppUtils.openActivity(activity, BookDownSelectActivity.class);
            }
        });
        TextView c_moldtxt = (TextView)findViewById(R.id.week_txt);
        views[0] = c_moldtxt;
        // Tapping the first label goes to tab 0, which swaps the flipper to the author layout.
        c_moldtxt.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                switchTab(0, true);
            }
        });// 点击切换至第一个页
        commentTab = (TextView)findViewById(R.id.comment_txt);
        views[1] = commentTab;
        // Tapping the comment label goes to tab 1, which swaps the flipper to the comment layout.
        commentTab.setOnClickListener(new OnClickListener()
        {
            public void onClick(View v)
            {
                switchTab(1, true);
            }
        });// 点击切换至第二个页
        tabIndicator = (ImageView)findViewById(R.id.imgTransTab);
        tabFlipper = (ViewFlipper)findViewById(R.id.viewFlipper);
        authorLayout = (LinearLayout)findViewById(R.id.author_linlay);
        commentLayout = (LinearLayout)findViewById(R.id.comment_linlay);
        // The comment layout starts GONE. switchTab treats a GONE layout as the one not shown and
        // swaps only toward such a layout.
        commentLayout.setVisibility(View.GONE);

        /* 初始化“详情”控件 */
        coverImage = (SimpleDraweeView)findViewById(R.id.img_book_icon);
        GenericDraweeHierarchy hierarchy = coverImage.getHierarchy();
        // The same default cover serves as both placeholder and failure image, so a missing or
        // broken thumb URL still shows a cover.
        hierarchy.setPlaceholderImage(getResources().getDrawable(R.drawable.icon_cover));
        hierarchy.setFailureImage(getResources().getDrawable(R.drawable.icon_cover));
        // Corners are rounded by 5dp converted to pixels, with a 1.0 border in the frame colour.
        RoundingParams rp = RoundingParams.fromCornersRadius(AppUtils.dipToPx(this, 5));
        rp.setBorder(getResources().getColor(R.color.new_homepage_frame_color), 1.0f);
        hierarchy.setRoundingParams(rp);

        titleTxt = (TextView)findViewById(R.id.txt_book_title);
        typeTxt = (TextView)findViewById(R.id.txt_book_type);
        popularityTxt = (TextView)findViewById(R.id.txt_book_renqi);
        updateTxt = (TextView)findViewById(R.id.txt_book_update);
        stateImg = (ImageView)findViewById(R.id.book_state);
        stateImg.setVisibility(View.GONE);

        updateImg = (ImageView)findViewById(R.id.book_gx);
        readBtn = (CheckedTextView)findViewById(R.id.readbtn);
        // Resumes from the stored read position when both its parts are set. Otherwise it starts
        // at page 0 of the chapter at the last index of the book's chapter list; with 5 chapters
        // that is index 4. If neither source exists, chapterId stays 0 and nothing opens.
        readBtn.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                int chapterId = 0;
                int pageIndex = 0;
                if (lastReadChapterId != -1 && lastReadPageIndex != -1)
                {
                    chapterId = lastReadChapterId;
                    pageIndex = lastReadPageIndex;
                } else if (bookInfo.getChapters().size() > 0)
                {
                    int lastIndex = bookInfo.getChapters().size() - 1;
                    chapterId = bookInfo.getChapters().get(lastIndex).getQuality();
                    pageIndex = 0;
                }
                if (chapterId != 0)
                    openReader(bookId, chapterId, pageIndex);
            }
        });
        storeBtn = (CheckedTextView)findViewById(R.id.storebtn);
        storeBtn.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Goes ahead only when no collect request is pending and checkNetworkAndWarn
                // returns false. An unchecked button means the book is not collected yet, so it is
                // added; a checked button removes it. Signed-in users go through the remote tasks,
                // whose callbacks call setCollected. Other users update the local collection with
                // user id 0, and setCollected is called at once.
                if (!collectBusy)
                {
                    AppContext app = AppUtils.getAppContext(activity);
                    if (!app.checkNetworkAndWarn())
                    {
                        collectBusy = true;
                        int currentUser = app.getUserId();

                        if (!storeBtn.isChecked())
                        {
                            PlayHistory record = new PlayHistory();
                            record.copyFrom(bookInfo);
                            record.setDuration(currentUser);
                            if (app.isLoggedIn())
                            {
                                CollectManager.collectRemote(app, record, currentUser, BookNewDetailsActivity.this);
                            } else
                            {
                                boolean added = CollectManager.tryCollect(app, record, 0, true);
                                setCollected(added);
                            }
                        } else
                        {
                            if (app.isLoggedIn())
                            {
                                CollectManager.deleteRemote(app, bookInfo.getBookId(), currentUser, BookNewDetailsActivity.this);
                            } else
                            {
                                CollectManager.removeCollect(app, bookInfo.getBookId(), 0, true);
                                setCollected(false);
                            }
                        }
                    }
                }
            }
        });
        shareBtn = (CheckedTextView)findViewById(R.id.sharebtn);
        shareBtn.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                shareBook();
            }
        });

        // getDownData returns this book's download bookkeeping. openReader and the chapter-state
        // code use it to ask whether a chapter's download has finished.
        chapterManager = DownCartoonQueue.getInstance();
        chapterStateHelper = chapterManager.getDownData(bookId, this);

        // Only removal and task-list changes refresh the chapter states and redraw the preview;
        // start, progress, refresh, add, update and count events are ignored here.
        chapterStateHelper.setListener(new CartoonDownloadData.DownloadListener()
        {
            @Override
            public void onTaskStarted(int total, int index, DownloadTaskList t, DownloadTask u)
            {
            }

            @Override
            public void onTaskProgress(int total, int index, long downloaded, DownloadTask u)
            {
            }

            @Override
            public void onTaskRemoved(int total, int index, DownloadTaskList t, DownloadTask u, boolean success)
            {
                refreshChapterStates();
                notifyChapterAdapter();
            }

            @Override
            public void onTaskRefreshed(int total, int index, DownloadTaskList t, DownloadTask u, ImagePageLoader loader)
            {
            }

            @Override
            public void onTaskListChanged(int total, int index, DownloadTaskList t, DownloadTask u)
            {
                refreshChapterStates();
                notifyChapterAdapter();
            }

            @Override
            public void onTaskAdded(int total, int index, DownloadConfig b, ImagePageLoader loader, DownloadTask u)
            {
            }

            @Override
            public void onTaskUpdated(int total, DownloadTask u)
            {
            }

            @Override
            public void onTaskCountChanged(DownloadTask u, int count)
            {
            }
        });

        FollowListView chapters = (FollowListView)findViewById(R.id.chapter_grid);
        // Tapping a preview chapter opens it at page 0, subject to the network checks in
        // openReader.
        chapterAdapter = new ChapterListAdapter(this, bookId, chapterList, new ChapterListAdapter.ChapterClickListener()
        {

            @Override
            public void onChapterClick(int pos, View v, DownloadConfig b)
            {
                openReader(bookId, b.getQuality(), 0);
            }
        });
        chapters.setAdapter(chapterAdapter);
        allChapterBtn = (TextView)findViewById(R.id.all_chapter_btn);
        allChapterBtn.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The book id travels under the same EXTRA_ID key this activity reads.
                Intent in = new Intent(BookNewDetailsActivity.this, BookChapterActivity.class);
                in.putExtra(EXTRA_ID, bookId);
                AppUtils.openActivity(BookNewDetailsActivity.this, BookChapterActivity.class, in);
            }
        });
        FollowListView categorys = (FollowListView)findViewById(R.id.categorys_view);
        categoryAdapter = new CategoryAdapter2(this, 1, bookInfo.getTags());
        categorys.setAdapter(categoryAdapter);
        // The clicked tag's id and name become the search category and text. Searches always use
        // MODE_MEMBER with from set to 1.
        categorys.setOnItemClickListener(new OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id)
            {
                if (throttle.tryAct(activity))
                {
                    Book2.Label tag = bookInfo.getTags().get(position);
                    SearchResult.SearchParams params = new SearchResult.SearchParams();
                    params.category = tag.id;
                    params.text = tag.name;
                    params.type = SearchController.MODE_MEMBER;
                    params.from = 1;
                    SearchResult.start(activity, params, false);
                }
            }
        });

        FollowListView labels = (FollowListView)findViewById(R.id.labels_view);
        // Secondary tags use adapter type 2, against type 1 for the main categories. Their click
        // handler also sets label to 1 on the search params.
        labelAdapter = new CategoryAdapter2(this, 2, bookInfo.getSecondaryTags());
        labels.setAdapter(labelAdapter);
        labels.setOnItemClickListener(new OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id)
            {
                if (throttle.tryAct(activity))
                {
                    Book2.Label tag = bookInfo.getSecondaryTags().get(position);
                    SearchResult.SearchParams params = new SearchResult.SearchParams();
                    params.category = tag.id;
                    params.text = tag.name;
                    params.type = SearchController.MODE_MEMBER;
                    params.from = 1;
                    params.label = 1;
                    SearchResult.start(activity, params, false);
                }
            }
        });
        commentCountTxt = (TextView)findViewById(R.id.comment_count);
        ((TextView)findViewById(R.id.goto_comment)).setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                openCommentList();
            }
        });
        commentTip = (TextView)findViewById(R.id.commene_tip);
        authorCommentTip = ((TextView)findViewById(R.id.author_commene_tip));
        allCommentBtn = (TextView)findViewById(R.id.all_comment_btn);
        allCommentBtn.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                openCommentList();
            }
        });
        HugeListView comments = (HugeListView)findViewById(R.id.comments_list);
        // After a comment is deleted, the first comment page is fetched again, and the preview and
        // count are rebuilt from it.
        commentAdapter = new CommentListAdapter2(this, commentList, 0, new CommentListAdapter2.CommentDeleteListener()
        {
            @Override
            public void onCommentDeleted(int mode, int pos)
            {
                loadComments(bookId, 0);
            }
        });
        comments.setAdapter(commentAdapter);
        // Opens the tapped comment with REQUEST_REPLY. onActivityResult only forwards to the share
        // SDK, so the comment lists are refreshed by the reload in onResume when this page comes
        // back.
        comments.setOnItemClickListener(new OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id)
            {
                TaskInfo task = commentList.get(position);
                Intent intent = new Intent(activity, BookCommentDetailsActivity.class);
                intent.putExtra("id", task.getId());
                intent.putExtra("bookid", task.getTargetUserId());
                startActivityForResult(intent, BookCommentDetailsActivity.REQUEST_REPLY);
            }
        });

        allAuthorCommentBtn = (TextView)findViewById(R.id.all_author_comment_btn);
        allAuthorCommentBtn.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                openAuthorCommentList();
            }
        });
        HugeListView author_areas = (HugeListView)findViewById(R.id.author_area_list);
        // Deleting an author comment fetches the author comments again from the first page.
        authorCommentAdapter = new AuthorCommentAdapter(this, authorCommentList, 0, new AuthorCommentAdapter.AuthorCommentListener()
        {
            @Override
            public void onCommentDeleted(int mode, int pos)
            {
                loadAuthorComments(bookId, 0);
            }
        });
        author_areas.setAdapter(authorCommentAdapter);
        author_areas.setOnItemClickListener(new OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id)
            {
                TaskInfo task = authorCommentList.get(position);
                Intent intent = new Intent(activity, BookCommentDetailsActivity.class);
                // Entries with getMessageId() > 0 open under getReplyToId(), with their own
                // getId() passed as targetid. Other entries open under getId().
                if (task.getMessageId() > 0)
                {
                    intent.putExtra("id", task.getReplyToId());
                    intent.putExtra("targetid", task.getId());
                } else
                {
                    intent.putExtra("id", task.getId());
                }
                intent.putExtra("bookid", task.getTargetUserId());
                startActivityForResult(intent, BookCommentDetailsActivity.REQUEST_REPLY);
            }
        });
        descText = (ExpandableTextView)findViewById(R.id.bookdesc);
        descExpandImg = (ImageView)findViewById(R.id.desc_expandImg);
        View descLayout = findViewById(R.id.description_layout);
        // Both the arrow and the whole description area toggle the text. The expand and collapse
        // listeners keep the arrow icon in step.
        descExpandImg.setOnClickListener(new OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                descText.toggleExpand();
            }
        });
        descLayout.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                descText.toggleExpand();
            }
        });
        descText.setOnExpandListener(new ExpandableTextView.OnExpandListener()
        {
            @Override
            public void onExpand(ExpandableTextView view)
            {
                descExpandImg.setImageDrawable(getResources().getDrawable(R.drawable.icon_collapse));
            }
        });
        descText.setOnCollapseListener(new ExpandableTextView.OnCollapseListener()
        {
            @Override
            public void onCollapse(ExpandableTextView view)
            {
                descExpandImg.setImageDrawable(getResources().getDrawable(R.drawable.icon_expand));
            }
        });

        /* 初始化“其它作品”控件 */
        otherLayout = findViewById(R.id.other_layout);
        otherMoreBtn = findViewById(R.id.other_more);
        // Opens the full list of other works for this book through openMoreBooks.
        otherMoreBtn.setOnClickListener(new OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                openMoreBooks(bookId);
            }
        });
        otherGridView = (GridImageTxtView)findViewById(R.id.other_gridview);
        otherAdapter = new HomeCoverGridAdapter(otherBooks, this, R.layout.ltgridviewitem);
        otherGridView.setAdapter(otherAdapter);
        // A tapped cover opens that book through openBookDetail, which first finishes the detail
        // activities tracked by ActivityStack.
        otherGridView.setOnItemClickListener(new GridImageTxtView.OnItemClickListener()
        {
            @Override
            public void onItemClick(View view, int position, long id)
            {
                Book2 chapterBean = otherBooks.get(position);
                openBookDetail(chapterBean.getBookId());
            }
        });

        /* 初始化“相同系列” */
        sameGridView = (GridImageTxtView)findViewById(R.id.same_gridview);
        sameAdapter = new HomeCoverGridAdapter(sameBooks, this, R.layout.ltgridviewitem);
        sameGridView.setAdapter(sameAdapter);
        sameGridView.setOnItemClickListener(new GridImageTxtView.OnItemClickListener()
        {
            @Override
            public void onItemClick(View view, int position, long id)
            {
                Book2 chapterBean = sameBooks.get(position);
                openBookDetail(chapterBean.getBookId());
            }
        });

        // 主题推荐
        recommendThemeRecycle = (RecyclerView)findViewById(R.id.recommend_theme_recycle);
        // Theme recommendations scroll horizontally in a single row.
        LinearLayoutManager manager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        recommendThemeRecycle.setLayoutManager(manager);
        themeList = new ArrayList<>();
        themeAdapter = new BookDetailThemeAdapter(this, themeList, R.layout.item_recycle_theme);
        recommendThemeRecycle.setAdapter(themeAdapter);
        // Opens the tapped theme. Its image extra is themeCdn joined to the theme's thumb, so it
        // is complete only after loadThemes has stored the CDN prefix.
        themeAdapter.setOnThemeClickListener(new BookDetailThemeAdapter.ThemeClickListener()
        {
            @Override
            public void onThemeClick(View v, int pos)
            {
                Intent intent = new Intent(BookNewDetailsActivity.this, SquareThemeActivity.class);
                intent.putExtra("id", themeList.get(pos).id);
                intent.putExtra("name", themeList.get(pos).title);
                intent.putExtra("image", themeCdn + themeList.get(pos).thumb);
                startActivity(intent);
            }
        });
        // 加载书的信息
        loadBook(bookId);
        // 加载评论
        loadComments(bookId, 0);
        // 加载作者评论
        loadAuthorComments(bookId, 0);
        // 加载目录
        loadChapterPreview(bookId, 0);
        // 加载其他作品
        loadRecommendBooks(bookId);
        // 加载同类推荐
        loadSameBooks(bookId);
        // 加载主题
        loadThemes(bookId);
        // The dialog is always created but only shown for a valid id. checkLoadingDone dismisses
        // it after both counted loads finish.
        loadingDialog = new TextLoadingDialog(this, true);
        if (bookId != -1)
        {
            loadingDialog.show();
        }
    }

    /**
     * The all-comments button stays visible in both branches, and the empty tip appears only when
     * there are no comments. The author section instead hides its all button when its list is
     * empty.
     */
    protected void refreshCommentTips()
    {
        if (commentList == null || commentList.size() == 0)
        {
            commentTip.setVisibility(View.VISIBLE);
            allCommentBtn.setVisibility(View.VISIBLE);
        } else
        {
            commentTip.setVisibility(View.GONE);
            allCommentBtn.setVisibility(View.VISIBLE);
        }
        if (authorCommentList == null || authorCommentList.size() == 0)
        {
            authorCommentTip.setVisibility(View.VISIBLE);
            allAuthorCommentBtn.setVisibility(View.GONE);
        } else
        {
            authorCommentTip.setVisibility(View.GONE);
            allAuthorCommentBtn.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Opens the full comment list for this book, passing the id under the "bookid" key.
     */
    protected void openCommentList()
    {
        Intent intent = new Intent(activity, BookCommentListActivity.class);
        intent.putExtra("bookid", bookId);
        AppUtils.openActivity(activity, BookCommentListActivity.class, intent);
    }

    protected void openAuthorCommentList()
    {
        Intent intent = new Intent(activity, BookAuthorCommentListActivity.class);
        intent.putExtra("bookid", bookId);
        AppUtils.openActivity(activity, BookAuthorCommentListActivity.class, intent);
    }

    /**
     * Picks the network check by isNetTipEnabled; in the second branch, a return of false from
     * checkNetworkAndWarn counts as a pass. A chapter whose download has finished opens even when
     * the check fails. The reader starts only if bookInfo.findChapter finds the id, so nothing
     * opens before the chapter data has loaded.
     */
    protected void openReader(int bookId, int qualityId, int pageIndex)
    {
        AppContext app = AppUtils.getAppContext(this);
        boolean start;
        if (app.isNetTipEnabled())
        {
            start = app.checkNetworkForPlay();
        } else
        {
            start = !app.checkNetworkAndWarn();
        }
        if (!start)
        {
            if (chapterStateHelper.isFinishedTask(qualityId))
            {
                start = true;
            }
        }
        if (start && bookInfo.findChapter(qualityId) != null)
        {
            String title = bookInfo.getTitle();
            startReader(bookId, qualityId, pageIndex, title, bookInfo.getThumb());
        }
    }

    /**
     * Hands the book title and thumb to the pager along with the chapter and page, with the final
     * flag set to false.
     */
    private void startReader(int bookId, int qualityId, int pageIndex, String name, String path)
    {
        ImagePagerActivity.resolveAndLaunch(bookId, qualityId, pageIndex, this, name, path, false);
    }

    /**
     * Keeps the flag, the checked state and the button label in step. It also clears collectBusy,
     * so every collect result path re-enables the store button.
     */
    protected void setCollected(boolean collected)
    {
        isCollected = collected;
        storeBtn.setChecked(isCollected);
        if (isCollected)
        {
            storeBtn.setText(getResources().getString(R.string.del_collect));
        } else
        {
            storeBtn.setText(getResources().getString(R.string.add_collect));
        }
        collectBusy = false;
    }

    /**
     * Does nothing until the chapter preview holds at least one chapter, because the payload uses
     * the first preview chapter's quality id as a string. The dialog is built once and reused, and
     * only its content is replaced on later shares.
     */
    private void shareBook()
    {
        if (getChapterList().isEmpty())
        {
            return;
        }
        ShareContent sharecontent = ShareHelper.buildChapterPayload(bookInfo,
                String.valueOf(getChapterList().get(0).getQuality()), this, null);
        if (shareDialog == null)
        {
            shareDialog = new ShareDialog2(this, new ShareAction(this), bookInfo, this, 1);
            shareDialog.setShareListener(new UMShareListener()
            {

                @Override
                public void onStart(SHARE_MEDIA platform)
                {
                    System.out.println("---111111111111111111111111");
                }

                @Override
                public void onResult(SHARE_MEDIA platform)
                {
                    // After a share completes, signed-in users send a BidScoreRequest with the
                    // platform name. A non-null result is shown as a score record.
                    System.out.println("---22222222222222222222222222");
                    AppContext app = AppUtils.getAppContext(activity);
                    if (app.isLoggedIn())
                    {
                        BidScoreRequest sbrequest = new BidScoreRequest(activity, app.getUserId(), bookId, platform
                                .toString());
                        sbrequest.setPageName(pageName);
                        sbrequest.setListener(new BaseRequest.RequestListener()
                        {
                            @Override
                            public void onResult(Object t, Map<String, Object> extra, Map<String, File> files)
                            {
                                if (t != null)
                                {
                                    AppUtils.showScore((ScoreRecord)t, activity);
                                }
                            }

                            @Override
                            public void onSuccess(ApiError resp, Map<String, Object> extra, Map<String, File> files)
                            {
                                System.out.println("---333333333333333333333");
                            }

                            @Override
                            public void onFailure(ApiException e, Map<String, Object> extra, Map<String, File> files)
                            {
                                System.out.println("---444444444444444444444444444");
                            }

                            @Override
                            public void onFinished()
                            {
                                System.out.println("---55555555555555555555555555");
                            }
                        });
                        sbrequest.execute();
                    }
                }

                @Override
                public void onError(SHARE_MEDIA platform, Throwable t)
                {
                    System.out.println("---666666666666666666666666666666666");
                }

                @Override
                public void onCancel(SHARE_MEDIA platform)
                {
                    System.out.println("---77777777777777777777777777777777777");
                }
            });
        }
        shareDialog.setResultListener(sharecontent);
        shareDialog.show();
    }

    private List<DownloadConfig> getChapterList()
    {
        return chapterList;
    }

    /**
     * Recomputes each preview chapter's state from the download data. This also resets to 0 any
     * chapter whose finished download has since been removed. Callers redraw the list separately
     * through notifyChapterAdapter.
     */
    public void refreshChapterStates()
    {
        int size = getChapterList().size();
        for (int i = 0; i < size; i++)
        {
            DownloadConfig item = getChapterList().get(i);
            int qid = item.getQuality();
            if (chapterStateHelper.isFinishedTask(qid))
            {
                item.setState(2);
            } else
            {
                item.setState(0);
            }
        }
    }

    public void notifyChapterAdapter()
    {
        // Guards against callbacks that arrive before initViews has built the adapter.
        if (chapterAdapter != null)
        {
            chapterAdapter.notifyDataSetChanged();
        }
    }

    /**
     * A confirmed delete leaves the book uncollected; a failed delete sets it back to collected.
     */
    @Override
    public void onDeleted(int mode, int bookId)
    {
        setCollected(false);
    }

    @Override
    public void onDeleteFailed(int mode, int errorType)
    {
        setCollected(true);
    }

    /**
     * A confirmed add shows the book as collected; a failed add shows it as not collected.
     */
    @Override
    public void onAdded(int userId, int type)
    {
        setCollected(true);
    }

    @Override
    public void onAddFailed(int userId, int type)
    {
        setCollected(false);
    }

    /**
     * Writes the same text to the count label and the comment tab, for example the label followed
     * by "(1.2万)".
     */
    private void refreshCommentCount()
    {
        String commentCount = getResources().getString(R.string.afterComment);
        String commentNum = "(" + formatCount(bookInfo.getCommentCount()) + ")";
        commentCountTxt.setText(commentCount + commentNum);
        commentTab.setText(commentCount + commentNum);
    }

    /**
     * Below 10000 the plain number is returned. Otherwise the value is divided by 10000 as a
     * float, printed, and rounded half-up to one decimal through BigDecimal. Rounding the printed
     * digits avoids binary float error: 15550 prints as "1.555" and becomes "1.6万", while 12345
     * becomes "1.2万".
     */
    private String formatCount(int count)
    {
        String value;
        if (count > WAN_THRESHOLD)
        {
            String temp = String.valueOf(count / 10000f);
            BigDecimal decimal = new BigDecimal(temp);
            BigDecimal result = decimal.setScale(1, BigDecimal.ROUND_HALF_UP);
            float tail = result.floatValue();
            value = String.valueOf(tail) + "万";
        } else
        {
            value = String.valueOf(count);
        }
        return value;
    }

    /**
     * Called when the detail request delivers the book. If the book is already collected, a record
     * of it is moved to the front of the collection.
     */
    private void bindBookInfo()
    {
        if (isCollected)
        {
            PlayHistory record = new PlayHistory();
            record.copyFrom(bookInfo);
            record.setDuration(currentUserId);
            CollectManager.moveToFront(record);
        }
        titleTxt.setText(bookInfo.getTitle());
        Uri uri = Uri.parse(bookInfo.getThumb());
        coverImage.setImageURI(uri);
        typeTxt.setText(getResources().getString(R.string.author) + bookInfo.getAuthor());
        descText.setText(bookInfo.getDescription());
        descText.setExpanded(false);
        // A fresh tag object is stored on the text view, and its height is then set to line count
        // times line height; for example, 4 lines of 20px give 80px.
        descText.setTag(R.id.tag_expandable_text_view_reused, new Object());
        int descHeight = descText.getLineCount() * descText.getLineHeight();
        descText.setHeight(descHeight);
        popularityTxt.setText(getResources().getString(R.string.popularity) + bookInfo.getViewCount());
        // The theme entry is shown only for a non-zero theme id. Its click handler checks the id
        // again and opens the theme with the literal name "主题".
        if (bookInfo.getThemeId() != 0)
        {
            enterThemeLayout.setVisibility(View.VISIBLE);
        } else
        {
            enterThemeLayout.setVisibility(View.GONE);
        }
        enterThemeLayout.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (bookInfo.getThemeId() != 0)
                {
                    Intent intent = new Intent(BookNewDetailsActivity.this, SquareThemeActivity.class);
                    intent.putExtra("id", bookInfo.getThemeId());
                    intent.putExtra("name", "主题");
                    startActivity(intent);
                }
            }
        });

        // The update badge is shown only when isDownloading is true and getPlaceholderA yields a
        // positive drawable id; in every other case it is hidden.
        boolean shown = bookInfo.isDownloading();
        if (shown)
        {
            int resource = bookInfo.getPlaceholderA();
            if (resource > 0)
            {
                updateImg.setImageDrawable(getResources().getDrawable(resource));
                shown = true;
            } else
            {
                shown = false;
            }
        } else
        {
            shown = false;
        }
        updateImg.setVisibility(shown ? View.VISIBLE : View.GONE);

        updateTxt.setText(getResources().getString(R.string.update_time) + bookInfo.getUpdateDate(false));
        View labelLayout = findViewById(R.id.label_layout);
        // The secondary label row is hidden when the book has no secondary tags.
        if (bookInfo.getSecondaryTags().isEmpty())
        {
            labelLayout.setVisibility(View.GONE);
        } else
        {
            labelLayout.setVisibility(View.VISIBLE);
        }
        categoryAdapter.notifyDataSetChanged();
        labelAdapter.notifyDataSetChanged();
        refreshCommentCount();
        ((TextView)findViewById(R.id.star_txt)).setText(bookInfo.getScoreText());
        // After every bind, the flipper is reset to hold only the comments layout; the author
        // layout is marked GONE, as switchTab expects of the layout not shown.
        tabFlipper.removeAllViews();
        tabFlipper.addView(commentLayout);
        authorLayout.setVisibility(View.GONE);
    }

    /* 加载书的详情 */
    protected void loadBook(int bookId)
    {
        if (bookId == -1)
        {
            AppUtils.showToast(this, R.string.CartoonBookId_Error);
            return;
        }
        AppContext app = AppUtils.getAppContext(this);
        int currentUser = app.getUserId();
        new BookDetailRequest(app, bookId, bookInfo, new BookDetailRequest.BookDetailListener()
        {
            @Override
            public void onBookLoaded(Book2 b)
            {
                bindBookInfo();
            }

            @Override
            public void onFinish()
            {
                pendingLoads++;
                checkLoadingDone();
            }
        }, true, currentUser).execute();
    }

    /**
     * Fetches comments for the book; every caller here passes quality id 0. It does not touch
     * pendingLoads, so the loading dialog does not wait for it. Only the first page updates the
     * stored comment total and the count text.
     */
    protected void loadComments(int bookId, int qualityId)
    {
        AppContext app = AppUtils.getAppContext(this);
        int currentUser = app.getUserId();
        new CommentListRequest4(app, qualityId, bookId, 0, new CommentListRequest4.CommentListListener()
        {
            @Override
            public void onComments(int current, int total, int qid, List<TaskInfo> list, int z, int totalCount)
            {
                // An empty response on a later page keeps the current preview; the first page
                // always replaces it. Otherwise the preview is replaced by at most
                // MAX_PREVIEW_COMMENTS entries, e.g. 5 results keep the first 3.
                if (current == 0 || !list.isEmpty())
                {
                    commentList.clear();
                    int count = Math.min(list.size(), MAX_PREVIEW_COMMENTS);
                    for (int i = 0; i < count; i++)
                    {
                        commentList.add(list.get(i));
                    }
                    commentAdapter.notifyDataSetChanged();
                }
                if (current == 0)
                {
                    bookInfo.setCommentCount(totalCount);
                    refreshCommentCount();
                }
                refreshCommentTips();
            }

            @Override
            public void onFinish()
            {
            }
        }, currentUser).execute();
    }

    /**
     * Keeps up to MAX_PREVIEW_COMMENTS author comments. Unlike loadComments, an empty list leaves
     * the current preview unchanged on every page, and no comment count is updated.
     */
    protected void loadAuthorComments(int bookId, int qualityId)
    {
        AppContext app = AppUtils.getAppContext(this);
        int currentUser = app.getUserId();

        CommentListTask2 authorTask = new CommentListTask2(app, qualityId, bookId, 0, currentUser,
                new CommentListTask2.CommentListListener()
                {
                    @Override
                    public void onLoaded(int current, int total, int qid, List<TaskInfo> list, int z, int totalCount)
                    {
                        if (!list.isEmpty())
                        {
                            authorCommentList.clear();
                            int count = Math.min(list.size(), MAX_PREVIEW_COMMENTS);
                            for (int i = 0; i < count; i++)
                            {
                                authorCommentList.add(list.get(i));
                            }
                            authorCommentAdapter.notifyDataSetChanged();
                        }
                        refreshCommentTips();
                    }

                    @Override
                    public void onFailure()
                    {
                    }
                });
        authorTask.setPageName(pageName);
        authorTask.execute();

    }

    /**
     * Both outcomes go through addRecommendBooks. A failure passes null and false, which hides the
     * section and its more button.
     */
    protected void loadRecommendBooks(int bookId)
    {
        new ComicListRequest(this, bookId, true, 0, 0, new ComicListRequest.ComicListListener()
        {
            @Override
            public void onLoaded(List<Book2> books, int total, boolean cached, int offset, int limit,
                    boolean hasMore, boolean last)
            {
                addRecommendBooks(books, hasMore);
            }

            @Override
            public void onFailed(Message message, int what, boolean cached)
            {
                addRecommendBooks(null, false);
            }

            @Override
            public void onFinished()
            {
            }
        }, false).execute();
    }

    /**
     * Opens the "more" list with type 0 and this book's id as its extra id.
     */
    protected void openMoreBooks(int bookId)
    {
        Intent intent = new Intent(this, MoreBookListActivity.class);
        intent.putExtra("more_type", 0);
        intent.putExtra("more_extra_id", bookId);
        AppUtils.openActivity(this, MoreBookListActivity.class, intent);
    }

    /**
     * Any loaded books are appended to the same-series grid; the retries count is not used.
     */
    protected void loadSameBooks(int bookId)
    {
        AppContext app = AppUtils.getAppContext(this);
        int currentUser = app.getUserId();
        new NotificationListTask(this, currentUser, bookId, new NotificationListTask.NotificationListListener()
        {
            @Override
            public void onLoaded(List<Book2> books, int retries)
            {
                addSameBooks(books);
            }
        }).execute();
    }

    /**
     * Posts the user id and book id to the theme-recommend URL. The CDN prefix is stored for any
     * non-null result, but the list is replaced only when same_theme holds at least one theme.
     */
    private void loadThemes(int bookId)
    {
        AppContext appContext = AppUtils.getAppContext(this);
        int currentUser = appContext.getUserId();
        ApiRequest request = new ApiRequest(this, BookDetailTheme.class, new ApiRequest.ResultListener()
        {
            @Override
            public void onResult(Object resultList)
            {
                if (resultList != null)
                {
                    BookDetailTheme result = (BookDetailTheme)resultList;
                    themeCdn = result.cdn;
                    if (result.same_theme != null && result.same_theme.size() > 0)
                    {
                        themeList.clear();
                        themeAdapter.setCdn(themeCdn);
                        themeList.addAll(result.same_theme);
                        themeAdapter.refresh();
                    }
                }
            }
        });
        request.setUrl(AppUrls.BOOK_THEME_RECOMMEND_URL);
        request.putParam("userid", currentUser);
        request.putParam("bid", bookId);
        request.execute();
    }

    /**
     * Books are appended rather than replacing the list. The more button follows hasMore on its
     * own, even when no books came back.
     */
    protected void addRecommendBooks(List<Book2> books, boolean hasMore)
    {
        if (books != null && !books.isEmpty())
        {
            otherLayout.setVisibility(View.VISIBLE);
            otherBooks.addAll(books);
            otherAdapter.notifyDataSetChanged();
        } else
        {
            otherLayout.setVisibility(View.GONE);
        }
        if (hasMore)
        {
            otherMoreBtn.setVisibility(View.VISIBLE);
        } else
        {
            otherMoreBtn.setVisibility(View.GONE);
        }
    }

    /**
     * A null or empty result leaves the grid as it is. Otherwise the books are appended.
     */
    protected void addSameBooks(List<Book2> books)
    {
        if (books != null && !books.isEmpty())
        {
            sameBooks.addAll(books);
            if (sameAdapter != null)
            {
                sameAdapter.notifyDataSetChanged();
            }
        }
    }

    /* 加载书的目录 */
    protected void loadChapterPreview(int bookId, final int v)
    {
        if (bookId == -1)
        {
            AppUtils.showToast(this, R.string.CartoonBookId_Error);
            return;
        }
        AppContext app = AppUtils.getAppContext(this);
        ChapterBeginRequest request = new ChapterBeginRequest(app, bookId, v, bookInfo,
                new ChapterBeginRequest.ChapterBeginListener()
                {
                    @Override
                    public void onChapters(int totalCount, int v, Book2 b)
                    {
                        int max = b.getChapters().size();
                        if (max <= MAX_VISIBLE_ITEMS)
                        {
                            allChapterBtn.setVisibility(View.GONE);
                        } else
                        {
                            allChapterBtn.setVisibility(View.VISIBLE);
                            max = MAX_VISIBLE_ITEMS;
                        }
                        for (int i = 0; i < max; i++)
                        {
                            chapterList.add(b.getChapters().get(i));
                        }
                        chapterAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onFinish()
                    {
                        pendingLoads++;
                        checkLoadingDone();
                    }

                    @Override
                    public void onChapter(int qid, int index, DownloadConfig chapterItem)
                    {
                        int qualityId = chapterItem.getQuality();
                        if (chapterStateHelper.isFinishedTask(qualityId))
                        {
                            chapterItem.setState(2);
                        }
                    }
                });
        request.execute();
    }

    /**
     * The threshold 2 stands for the header and chapter-preview requests. The counter is reset so
     * that a later pair of loads is counted from zero.
     */
    private void checkLoadingDone()
    {
        if (pendingLoads >= 2)
        {
            if (loadingDialog != null && loadingDialog.isShowing())
            {
                loadingDialog.dismiss();
            }
            pendingLoads = 0;
        }
    }

    /* 打开书籍详情 */
    protected void openBookDetail(int bookId)
    {
        ActivityStack.getInstance().finishActivity(BookNewDetailsActivity.class);
        Intent intent = new Intent(this, BookNewDetailsActivity.class);
        intent.putExtra(BookNewDetailsActivity.EXTRA_ID, bookId);
        AppUtils.openActivity(this, BookNewDetailsActivity.class, intent);
    }

    /**
     * Records the current user id and asks CollectManager whether this book is collected. The
     * result object is cast to Boolean and applied; failures leave the button as it was.
     */
    protected void loadCollectState(int bookId)
    {
        if (bookId == -1)
        {
            return;
        }
        AppContext ctx = AppUtils.getAppContext(this);
        currentUserId = ctx.getUserId();
        CollectManager.checkCollected(ctx, currentUserId, bookId, new BaseRequest.RequestListener()
        {
            @Override
            public void onResult(Object result, Map<String, Object> extra, Map<String, File> files)
            {
                isCollected = (Boolean)result;
                setCollected(isCollected);
            }

            @Override
            public void onSuccess(ApiError resp, Map<String, Object> extra, Map<String, File> files)
            {
            }

            @Override
            public void onFailure(ApiException e, Map<String, Object> extra, Map<String, File> files)
            {
            }

            @Override
            public void onFinished()
            {
            }
        });
    }

    // 加载显示语言，目前只做中英文显示
    @SuppressWarnings("deprecation")
    private void applyLanguage(int type)
    {
        Resources resources = getResources();
        Configuration configuration = resources.getConfiguration();
        DisplayMetrics dm = resources.getDisplayMetrics();
        if (type == 1)
        {
            configuration.locale = Locale.SIMPLIFIED_CHINESE;
        } else if (type == 2)
        {
            configuration.locale = Locale.UK;
        } else
        {
            configuration.locale = Locale.UK;
        }
        resources.updateConfiguration(configuration, dm);
        AppContext app = AppUtils.getAppContext(this);
        if (app != null)
        {
            app.setLanguageType(type);
        }
    }

    /**
     * The language is applied before anything else. Read position and collect state are fetched
     * only for a valid book id. The chapter states are recomputed on every resume, but the list is
     * redrawn and the comment lists reloaded only after the first resume.
     */
    @Override
    protected void onResume()
    {
        super.onResume();

        AppContext app = AppUtils.getAppContext(this);
        // 加载显示语言--目前只做中英文显示
        applyLanguage(app.getLanguageType());
        if (bookId != -1)
        {
            loadLastReadState(app);
            loadCollectState(bookId);
        }
        refreshChapterStates();
        if (!firstResume)
        {
            loadComments(bookId, 0);
            loadAuthorComments(bookId, 0);
            notifyChapterAdapter();
        } else
        {
            firstResume = false;
        }
        refreshCommentTips();
    }

    /**
     * The read record's offset is the chapter id, with -1 meaning no record, and its length is the
     * page index. A record with offset 37 and length 5 sets the continue label and resumes chapter
     * 37 at page 5.
     */
    protected void loadLastReadState(AppContext app)
    {
        DownloadProgress history = app.getApiClient().getReadRecord(bookId);
        int qid = history.getOffset();
        if (qid != -1)
        {
            readBtn.setText(getResources().getString(R.string.continue_read));
            lastReadChapterId = qid;
            lastReadPageIndex = history.getLength();
        } else
        {
            readBtn.setText(getResources().getString(R.string.begin_read));
            lastReadChapterId = -1;
            lastReadPageIndex = -1;
        }
    }

    /**
     * Forwards every result to UMShareAPI so the share SDK can finish a share started from this
     * page.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        UMShareAPI uAPI = UMShareAPI.get(this);
        uAPI.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The first time the window gains focus, the labels have been laid out, so their positions are
     * real; the comment tab is then highlighted to match the comment layout that bindBookInfo puts
     * in the flipper.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus && selectedIndex == -1)
        {
            highlightTab(1);
        }
    }

    /**
     * Animates the indicator from its own left edge to centered under the label. With a label at
     * left 200 and width 100, and an indicator 40 wide, the end point is 250 - 20 = 230. fillAfter
     * keeps the indicator drawn at the end point after the animation.
     */
    protected void highlightTab(int pos)
    {
        final TextView currSelectedText = views[pos];

        final int oldRight = currSelectedText.getLeft();
        final int currentRight = currSelectedText.getWidth() / 2 + oldRight;
        final int oldPosition = currentRight - tabIndicator.getWidth() / 2;
        final int transX = tabIndicator.getLeft();// 同一位置点
        TranslateAnimation trans = new TranslateAnimation(transX, oldPosition, 0,
                0);
        trans.setDuration(100);
        trans.setFillAfter(true);
        tabIndicator.startAnimation(trans);
        selectedIndex = pos;
        if (pos == 0)
        {
            views[0].setTextColor(getResources()
                    .getColor(R.color.text_recommend));
            views[1].setTextColor(getResources()
                    .getColor(R.color.comment_title));
        } else
        {
            views[0].setTextColor(getResources()
                    .getColor(R.color.comment_title));
            views[1].setTextColor(getResources()
                    .getColor(R.color.text_recommend));
        }
    }

    /**
     * Slides the indicator from centered under the previously selected label to centered under the
     * new one, then records the new index. The label colours are left to the caller.
     */
    private void moveTabIndicator(int pos)
    {
        final TextView currSelectedText = views[pos];
        // oldPosition代表起点值,newPosition为终点值
        if (selectedIndex != -1)
        {
            TextView oldSelectedText = views[selectedIndex];
            final int oldRight = oldSelectedText.getLeft();
            final int currentRight = oldRight + oldSelectedText.getWidth() / 2;
            final int oldPosition = currentRight - tabIndicator.getWidth() / 2;
            final int newRight = currSelectedText.getLeft()
                    + currSelectedText.getWidth() / 2;
            final int newPosition = newRight - tabIndicator.getWidth() / 2;
            TranslateAnimation trans = new TranslateAnimation(oldPosition,
                    newPosition, 0, 0);
            trans.setDuration(100);
            trans.setFillAfter(true);
            tabIndicator.startAnimation(trans);
            selectedIndex = pos;
        }
    }

    /**
     * Moves the indicator first. With doSwap set, a swap happens only when the target layout's
     * visibility is GONE: the flipper is emptied, the target layout is added, the other layout is
     * set GONE and the label colours are updated.
     */
    private void switchTab(int index, boolean doSwap)
    {
        moveTabIndicator(index);
        if (doSwap)
        {
            if (index == 0)
            {
                boolean test = authorLayout.getVisibility() == View.GONE;
                if (test)
                {
                    /* 执行向右滑动效果 */
                    tabFlipper.showPrevious();
                    tabFlipper.removeAllViews();
                    tabFlipper.addView(authorLayout);
                    commentLayout.setVisibility(View.GONE);
                    views[0].setTextColor(getResources().getColor(
                            R.color.text_recommend));
                    views[1].setTextColor(getResources().getColor(
                            R.color.comment_title));
                }
            } else
            {
                boolean test1 = commentLayout.getVisibility() == View.GONE;
                if (test1)
                {
                    /* 执行向左滑动的效果 */
                    tabFlipper.showNext();
                    tabFlipper.removeAllViews();
                    tabFlipper.addView(commentLayout);
                    authorLayout.setVisibility(View.GONE);
                    views[0].setTextColor(getResources().getColor(
                            R.color.comment_title));
                    views[1].setTextColor(getResources().getColor(
                            R.color.text_recommend));
                }
            }
        }
    }
}
