/*
 * Shows one novel's detail screen for the id passed in the bookid extra: cover, info, labels,
 * latest chapters, illustrations, the author's other books, similar books, and previews of author
 * messages and reader comments. onCreate binds views, builds adapters over empty lists and fires
 * independent requests. Their callbacks fill those lists in place, and each callback is guarded by
 * the attached flag that onDestroy clears. A loading dialog closes once both the detail load and
 * the chapter load have finished, tracked by loadCount. The favourite button toggles the server
 * state, mirrors it into the local database and moves cached book files. onResume refreshes
 * comments, collect state and the reading history that decides where the read button starts.
 */
package com.gv.djc.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import butterknife.Bind;
import butterknife.BindString;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.b.a.a.a.HttpCallback;
import com.b.a.a.a.HttpRequest2;
import com.netlib.http.client.result.ApiErrorInfo;
import com.netlib.http.client.result.ResponseInfo;
import com.netlib.http.client.helper.RequestHelper;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gv.app.AppConstants;
import com.gv.app.ActivityStack;
import com.gv.app.AppContext;
import com.gv.app.R;
import com.gv.djc.adapter.AuthorCommentAdapter;
import com.gv.djc.adapter.BookImageAdapter;
import com.gv.djc.adapter.CommentListAdapter2;
import com.gv.djc.adapter.LabelAdapter;
import com.gv.djc.adapter.NovelGridAdapter;
import com.garmelor.api.ApiUtils;
import com.gv.djc.comment.ApiRequest;
import com.gv.djc.comment.CommentRequest;
import com.gv.djc.comment.RequestManager2;
import com.gv.djc.dispatch.ActionThrottle;
import com.gv.djc.dispatch.SearchController;
import com.gv.djc.model.ApiConfig;
import com.gv.djc.model.TaskInfo;
import com.gv.djc.qcRead.ChapterActivity;
import com.gv.djc.qcRead.QcBigImageActivity;
import com.gv.djc.qcRead.ReadActivity;
import com.gv.djc.qcbean.BaseBean;
import com.gv.djc.qcbean.BookHistoryBean;
import com.gv.djc.qcbean.BookImageBean;
import com.gv.djc.qcbean.ChapterInfo;
import com.gv.djc.qcbean.NovelAddCollect;
import com.gv.djc.qcbean.NovelDeleteCollect;
import com.gv.djc.qcbean.NovelDetailInfo;
import com.gv.djc.qcbean.NovelDetailPic;
import com.gv.djc.qcbean.NovelInfo;
import com.gv.djc.qcbean.NovelOtherInfo;
import com.gv.djc.qcdownload.QcDownloadActivity;
import com.gv.djc.umeng.ShareHelper;
import com.gv.djc.util.AppUtils;
import com.gv.djc.util.FileUtils;
import com.gv.djc.util.StringUtils;
import com.gv.djc.widget.ExpandableNewTextView;
import com.gv.djc.widget.FollowListView;
import com.gv.djc.widget.GridImageTxtView;
import com.gv.djc.widget.HugeListView;
import com.gv.djc.widget.ShareDialog2;
import com.gv.djc.widget.TextLoadingDialog;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.File;
import java.io.Serializable;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalBitmap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 小说详情
 */
public class NovelDetailActivity extends BaseActivity {
	/**
	 * The page name handed to setPageName in onCreate.
	 */
	public static final String TAG = "NovelDetailActivity";

	@Bind(R.id.title_txt)
	TextView titleTxt;

	/**
	 * Filled from resources by the binder and copied into the header by initViews.
	 */
	@BindString(R.string.novel_detail_title)
	String title;

	@Bind(R.id.iv_novel_detail_show)
	SimpleDraweeView iv_Show;// 封面

	@Bind(R.id.ctv_novel_detail_favor)
	CheckedTextView storebtn;// 收藏

	@Bind(R.id.tv_novel_detail_info_name)
	TextView tvInfoName;// 名字

	@Bind(R.id.tv_novel_detail_info_status)
	TextView tvInfoStatus;// -状态 完结，连载

	@Bind(R.id.tv_novel_detail_info_author)
	TextView tvInfoAuthor;// 作者

	@Bind(R.id.tv_novel_detail_info_views)
	TextView tvInfoViews;// 人气

	@Bind(R.id.tv_novel_detail_info_content)
	ExpandableNewTextView tvInfoContent;// 简介

	@Bind(R.id.tv_novel_detail_info_count)
	TextView tvInfoCount;// 章数

	@Bind(R.id.tv_novel_detail_info_date)
	TextView tvInfoDate;// - 数据更新时间

	@Bind(R.id.recycle_pic)
	RecyclerView recyclePic;// -插图

	@Bind(R.id.labels_view)
	FollowListView labelsView;
	
	@Bind(R.id.author_txt)
	TextView author_txt;
	
	@Bind(R.id.comment_txt)
	TextView comment_txt;
	
	@Bind(R.id.all_comment_btn)
	TextView all_comment_btn;

	@Bind(R.id.other_gridview)
	GridImageTxtView otherGridview;// 作者其他书

	@Bind(R.id.iv_novel_detail_same_go)
	ImageView ivSameGo;

	@Bind(R.id.same_gridview)
	GridImageTxtView sameGridview;// 同类书
	
	/**
	 * Made visible by showPics only after a non-empty picture list arrives.
	 */
	@Bind(R.id.ll_novel_detail_pic)
	LinearLayout llNovelDetailPic;// 插画显示条件

	/**
	 * Made visible by showLabels once either label list has entries.
	 */
	@Bind(R.id.ll_square_label)
	LinearLayout llSquareLabel;// 作品广场显示条件

	/**
	 * Made visible by showOtherNovels when that response has data.
	 */
	@Bind(R.id.ll_square_other)
	LinearLayout llSquareOther;// 作品广场显示条件

	/**
	 * Made visible by showSameNovels when that response has data.
	 */
	@Bind(R.id.ll_square_same)
	LinearLayout llSquareSame;// 作品广场显示条件
	
	@Bind(R.id.all_author_comment_btn)
	TextView all_author_comment_btn;
	
	@Bind(R.id.author_area_list)
	HugeListView author_area_list;
	
	@Bind(R.id.novel_author_linlay)
	LinearLayout novel_author_linlay;//作者留言
	
	@Bind(R.id.novel_comment_linlay)
	LinearLayout novel_comment_linlay;//总评论
	
	/**
	 * Holds one comment panel at a time; selectTab empties it and adds the panel for the chosen
	 * tab.
	 */
	@Bind(R.id.viewFlipper)
	ViewFlipper viewFlipper; 
	
	@Bind(R.id.commene_tip)
	TextView comment_tip;
	
	@Bind(R.id.author_commene_tip)
	TextView author_comment_tip;//作者评论
	
	@Bind(R.id.iv_novel_detail_other_go)
	ImageView ivOtherGo;// 右转箭头

	@Bind(R.id.tv_gotoread)
	TextView tv_gotoread;
	
	@Bind(R.id.iv_novel_detail_illustration_go)
	ImageView ivIllustrationMore;
	
	@Bind(R.id.book_state)
	ImageView ivState;// 完本，首发专享等
	
	@Bind(R.id.book_gx)
	ImageView ivGx;// 完结在售更新章数
	
	/**
	 * Tab indicator moved by a TranslateAnimation in moveTabIndicator. Only its drawn offset
	 * changes, not its layout position.
	 */
	@Bind(R.id.imgTransTab)
	ImageView imgTransTab;//移动块
	
	@Bind(R.id.fl_author_text)
	FrameLayout flAuthorText;
	
	@Bind(R.id.fl_comment_text)
	FrameLayout flCommentText;

	@Bind(R.id.rl_novel_detail_head)
	RelativeLayout head;

	@Bind(R.id.fl_novel_detail_start_read)
	FrameLayout FlStartRead;

	@Bind(R.id.ll_novel_detail_chapter_newest)
	LinearLayout llChapterNewest;// 最新章节
	
	@Bind(R.id.tv_novel_detail_info_pic_author)
	TextView tvPicAuthor;// 插画作者

	@Bind(R.id.book_detail_state)
	LinearLayout vgState;

	@Bind(R.id.ll_book_detail_title)
	LinearLayout llTitle;

	/**
	 * Source of login state, user id, network check and the local database reached through
	 * getApiClient.
	 */
	private AppContext appContext;
	private FinalBitmap apiHelper;
	/**
	 * Alias for this, used as the Context inside anonymous listeners and adapters.
	 */
	private Activity activity2;
	/**
	 * Request queue for the chapter list; loadChapters adds its request and then starts the queue.
	 */
	private RequestHelper requestLoader;
	public static final String EXTRA_BOOK_ID = "bookid";
	/**
	 * Null until the chapter response is parsed, then replaced as a whole. gotoRead,
	 * showNewestChapters and onResume each check it before use.
	 */
	private ArrayList<ChapterInfo> chapters;
	private List<BookImageBean> picList;
	private BookImageAdapter picAdapter;
	/**
	 * Read from the bookid extra. Reading, collecting and onResume all call Integer.parseInt on
	 * it, so it has to be a decimal integer string.
	 */
	private String bookId;
	/**
	 * The same list instance the LabelAdapter renders, so it is cleared and refilled in place.
	 */
	private ArrayList<NovelDetailInfo.NovelDetailLabel> labels;
	private LabelAdapter labelAdapter;
	private List<NovelDetailInfo> otherList;
	private NovelGridAdapter otherAdapter;
	private List<NovelDetailInfo> sameList;
	private NovelGridAdapter sameAdapter;
	private ShareDialog2 dialog;
	/**
	 * picHost comes from the picture response and is forwarded to the big image viewer. cdnHost
	 * comes from the chapter response and is also copied into ApiConfig.cdnUrl.
	 */
	private String picHost, cdnHost;
	/**
	 * Preview lists of at most three entries each, shared by reference with their adapters. Load
	 * callbacks therefore clear and refill them rather than reassigning them.
	 */
	private List<TaskInfo> authorComments = new ArrayList<TaskInfo>();
	private List<TaskInfo> comments = new ArrayList<TaskInfo>();
	protected AuthorCommentAdapter authorCommentAdapter;
	protected CommentListAdapter2 commentAdapter;
	/**
	 * Above this value formatCount switches to units of ten thousand.
	 */
	protected static final int WAN_THRESHOLD = 9999;// 超过1万起转成多少万
	/**
	 * Index 0 is the author-message tab and index 1 the reader-comment tab. initViews fills both
	 * arrays with each tab's title text and its clickable frame.
	 */
	private TextView tabTitles[] = new TextView[2];
	private View tabViews[] = new View[2];
	/**
	 * Current favourite state. Change it only through setCollected so the button stays in step.
	 */
	private boolean collected = false;
	/**
	 * Tab whose position the indicator currently shows; it starts at the author tab.
	 */
	private int currentTab = 0;
	/**
	 * Refreshed from appContext on each resume and used for local history and collect lookups.
	 */
	private int userId;
	/**
	 * goAllIllustration uses this code too, so an OK result from either screen marks the book
	 * collected in onActivityResult.
	 */
	public static final int REQUEST_CODE_DOWNLOAD = 209;
	protected TextLoadingDialog loadingDialog = null;
	/**
	 * Count of finished requests among the detail load and the chapter load.
	 */
	private int loadCount;

	/**
	 * Local reading record for this book and user, read in onResume; null when getBookHistory
	 * finds none.
	 */
	private BookHistoryBean history;

	/**
	 * Order matters here. The layout must be bound before initViews touches fields, and initData
	 * must supply bookId and requestLoader before any load starts. attached is set before the
	 * loads so their callbacks may update views. The seven loads run independently, and only the
	 * detail and chapter loads count toward closing the loading dialog.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setPageName(TAG);
		BookCollectManager.init();
		setContentView(R.layout.activity_novel_detail);
		ButterKnife.bind(this);
		attached = true;
		initData();
		initViews();
		loadNovelDetail();
		loadChapters();
		loadPics();
		loadOtherNovels();
		loadSameNovels();

		loadAuthorComments(bookId, 0);

		loadComments(bookId, 0);
		// The dialog is created after the requests are fired, which is why dismissLoadingIfDone
		// checks it for null before dismissing.
		loadingDialog = new TextLoadingDialog(this, true);
		loadingDialog.show();
	}
	
	/**
	 * For example, the detail load finishing brings the count to 1 and nothing happens. The
	 * chapter load finishing brings it to 2, which closes the dialog and resets the counter to 0
	 * so a later pair of completions is counted from zero.
	 */
	private void dismissLoadingIfDone() {
		if (loadCount >= TOTAL_LOADS) {
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
			loadCount = 0;
		}
	}

	// 详情和章节两个请求都结束后关闭加载框
	private static final int TOTAL_LOADS = 2;
	
	/**
	 * A label click goes on only when tryAct returns true for this activity.
	 */
	private ActionThrottle loginChecker;

	/**
	 * Must run before initViews and the loads. bookId is null if the launching intent lacked the
	 * extra.
	 */
	private void initData() {
		appContext = AppUtils.getAppContext(this);
		bookId = getIntent().getStringExtra(EXTRA_BOOK_ID);
		apiHelper = ApiUtils.getImageCache(this);
		activity2 = this;
		requestLoader = new RequestHelper(this);
		loginChecker = new ActionThrottle();
	}

	/**
	 * Sizes the cover and the start-read button from the screen width, then creates every list and
	 * adapter over empty backing lists that the load callbacks fill later. It also wires the click
	 * listeners the binder does not handle.
	 */
	private void initViews() {
		titleTxt.setText(title);// 标题文字
		ViewGroup.LayoutParams params = iv_Show.getLayoutParams();// 封面
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		float sw = dm.widthPixels;
		// The int cast applies to sw before the division, so the height is width/72 rounded down,
		// times 43. A 1080 px width gives 15 × 43 = 645, while 1000 px gives 13 × 43 = 559.
		params.height = (int) sw / 72 * 43;
		iv_Show.setLayoutParams(params);
		RelativeLayout.LayoutParams paramsHead = (RelativeLayout.LayoutParams) FlStartRead
				.getLayoutParams();
		// The right margin is a sixteenth of the width (1080 px gives 67). The bottom margin is
		// space_45 minus half of space_75, both converted to pixels before subtracting.
		paramsHead.setMargins(0, 0, (int) sw / 16,
				(int) (getResources().getDimension(R.dimen.space_45) - getResources().getDimension(R.dimen.space_75) / 2));
		FlStartRead.setLayoutParams(paramsHead);

		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(
				activity2);
		linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

		recyclePic.setLayoutManager(linearLayoutManager);
		picList = new ArrayList<>();
		picAdapter = new BookImageAdapter(picList, activity2);
		// Opens the full-size viewer at the tapped position with the whole list and the image
		// host. Book title, illustration author and thumbnail are added only once the detail has
		// loaded.
		picAdapter.setOnItemClickListener(new BookImageAdapter.BookImageClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				Intent intent = new Intent(activity2, QcBigImageActivity.class);
				intent.putExtra("position", position);
				// picList is created as an ArrayList, which is what lets this Serializable cast
				// succeed.
				intent.putExtra("list",(Serializable) picList);
				intent.putExtra("host", picHost);
				if(novelInfo!=null){
					intent.putExtra("bookname",novelInfo.getTitle());
					intent.putExtra("authorName",novelInfo.getInset_author_name());
					intent.putExtra("bookthumb",novelInfo.getThumb());
				}
				startActivity(intent);
			}
		});
		recyclePic.setAdapter(picAdapter);

		labels = new ArrayList<>();
		labelAdapter = new LabelAdapter(activity2,
				0, labels);
		labelsView.setAdapter(labelAdapter);
		labelsView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Builds a member search for the tapped label, with the label id as category and
				// the label name as text; label and from are both set to 1.
				if(loginChecker.tryAct(activity2)){
					NovelDetailInfo.NovelDetailLabel nl = labels.get(position);
					NovelSearchResultActivity.SearchParams data  = new NovelSearchResultActivity.SearchParams();
					data.category = nl.getLabel_id();
					data.text = nl.getLabelname();
					data.type = SearchController.MODE_MEMBER;
					data.label = 1;
					data.from = 1;
					NovelSearchResultActivity.launch(
							activity2,
							data,
							false);
				}
			}
		});

		otherList = new ArrayList<NovelDetailInfo>();
		otherAdapter = new NovelGridAdapter(otherList, activity2, R.layout.edgridviewitem);
		otherGridview.setAdapter(otherAdapter);
		otherGridview.setOnItemClickListener(new GridImageTxtView.OnItemClickListener() {
			@Override
			public void onItemClick(View view, int position, long id) {
				// Book ids arrive as numbers and are turned into the string form openNovel
				// expects.
				openNovel(otherList.get(position).getBookid()+"");
			}
		});

		sameList = new ArrayList<NovelDetailInfo>();
		sameAdapter = new NovelGridAdapter(sameList, activity2, R.layout.edgridviewitem);
		sameGridview.setAdapter(sameAdapter);
		sameGridview.setOnItemClickListener(new GridImageTxtView.OnItemClickListener() {
			@Override
			public void onItemClick(View view, int position, long id) {
				openNovel(sameList.get(position).getBookid()+"");
			}
		});
		tabTitles[0] = author_txt;
		tabViews[0] = flAuthorText;
		// Tapping the author frame selects tab 0 and shows its panel; the comment frame below does
		// the same for tab 1.
		flAuthorText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectTab(0,true);
			}
		});
		tabTitles[1] = comment_txt;
		tabViews[1] = flCommentText;
		flCommentText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectTab(1,true);
			}
		});
		all_author_comment_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openAuthorComments();
			}
		});

		// The position and bag arguments are ignored: any refresh request from the adapter reloads
		// the first page of author messages.
		authorCommentAdapter = new AuthorCommentAdapter(this,
				authorComments, 1, new AuthorCommentAdapter.OnRefreshListener() {

			@Override
			public void onRefresh(int position, int bag) {
				loadAuthorComments(bookId, 0);
			}
		});
		author_area_list.setAdapter(authorCommentAdapter);
		author_area_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				TaskInfo tc = authorComments.get(position);
				Intent intent = new Intent(activity2,
						BookCommentDetailsActivity.class);
				// Reply entries (getMessageId above 0) open with getReplyToId as the id and getId
				// as targetid. Top-level entries pass getId as the id.
				if (tc.getMessageId() > 0) {
					intent.putExtra("id",
							tc.getReplyToId());// 回复评论
					intent.putExtra("targetid",
							tc.getId());
				} else {
					intent.putExtra("id",
							tc.getId());// 原始评论
				}
				// pagetype 1 is sent for both author messages and reader comments opened from this
				// screen.
				intent.putExtra("pagetype", 1);

				intent.putExtra("bookid", tc.getBookId());
				// onActivityResult here acts only on REQUEST_CODE_DOWNLOAD. The comment previews
				// are refreshed instead by onResume when this screen comes back.
				startActivityForResult(intent,
						BookCommentDetailsActivity.REQUEST_REPLY);
			}
		});
		
		all_comment_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openAllComments();
			}
		});
		
		// The reader comment list is not a bound field, so it is looked up directly here and must
		// exist in the layout.
		HugeListView hugeListView = (HugeListView) findViewById(R.id.comments_list);
		
		commentAdapter = new CommentListAdapter2(this, comments, 1, new CommentListAdapter2.OnRefreshListener() {
			@Override
			public void onRefresh(int position, int segment) {
				loadComments(bookId, 0);
			}
		});
		hugeListView.setAdapter(commentAdapter);
		hugeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// Reader comments open by their own id only, without the reply split used for
				// author messages.
				TaskInfo tc = comments.get(position);
				Intent intent = new Intent(activity2,
						BookCommentDetailsActivity.class);
				intent.putExtra("id", tc.getId());// 原始评论
				intent.putExtra("bookid", tc.getBookId());
				intent.putExtra("pagetype", 1);
				startActivityForResult(intent, BookCommentDetailsActivity.REQUEST_REPLY);
			}
		});
		// Leaves the flipper holding only the author panel, marked GONE. selectTab reads GONE as
		// "not shown" and swaps the chosen panel in.
		novel_author_linlay.setVisibility(View.GONE);
		viewFlipper.removeAllViews();
		viewFlipper.addView(novel_author_linlay);
	}

	/**
	 * Asks ActivityStack to finish NovelDetailActivity, then starts a fresh instance for the
	 * chosen book id.
	 */
	private void openNovel(String mBookId) {
		ActivityStack.getInstance().finishActivity(NovelDetailActivity.class);
		Intent intent = new Intent(this, NovelDetailActivity.class);
		intent.putExtra(NovelDetailActivity.EXTRA_BOOK_ID, mBookId);
		AppUtils.startActivityWithIntent(this, NovelDetailActivity.class, intent);
	}

	@OnClick(R.id.back_layout)
	void goBack() {
		// Back closes the screen through ActivityStack rather than calling finish directly.
		ActivityStack.getInstance().finishActivity(NovelDetailActivity.class);
	}

	@OnClick(R.id.ll_novel_detail_chapter)
	void goChapter() {
		// Does nothing until the detail has loaded, because the chapter screen is given the title
		// and thumbnail.
		if(novelInfo!=null){
			Intent intent = new Intent(this, ChapterActivity.class);
			intent.putExtra("id", bookId);
			intent.putExtra("name", novelInfo.getTitle());
			intent.putExtra("thumb", novelInfo.getThumb());
			intent.putExtra("collected", collected);
			startActivity(intent);
		}
	}
	@OnClick(R.id.iv_novel_detail_download)
	void onDownLoad(){
		// Logged-out users go to TestActivity instead. Logged-in users open the download screen
		// for a result, and RESULT_OK from it marks the book collected.
		if(!appContext.isLoggedIn()){
			AppUtils.startActivity(activity2, TestActivity.class);
		}else {
			Intent intent = new Intent(this, QcDownloadActivity.class);
			intent.putExtra("id", bookId);
			if(novelInfo!=null){
				intent.putExtra("name", novelInfo.getTitle());
				intent.putExtra("thumb", novelInfo.getThumb());
			}
			startActivityForResult(intent, REQUEST_CODE_DOWNLOAD);
		}
	}

	/**
	 * The chapter the start-read button opens; gotoRead or onResume default it to the first
	 * chapter.
	 */
	private ChapterInfo currentChapter;

	@OnClick(R.id.fl_novel_detail_start_read)
	void gotoRead() {
		Intent intent = new Intent(this, ReadActivity.class);
		// With no chapters loaded yet, the tap is ignored.
		if(chapters!=null && !chapters.isEmpty()){
			if(currentChapter==null){
				currentChapter = chapters.get(0);
			}
			// With history, the chapter whose cid matches the saved one is chosen; saved cid 57
			// against chapters with cids 55, 56 and 57 selects the third. If none matches, the
			// previous currentChapter stays. The saved position is sent as a string in mindex.
			if(history!=null){
				int cid = history.getCid();
				for(int i=0;i<chapters.size();i++){
					if(chapters.get(i).getCid() ==cid){
						currentChapter = chapters.get(i);
						break;
					}
				}
				int mindex = history.getMindex();
				if(novelInfo!=null){
					intent.putExtra("bookName", novelInfo.getTitle());
					intent.putExtra("bookThumb", novelInfo.getThumb());
				}
				intent.putExtra("cid", cid);
				intent.putExtra("mindex", mindex+"");
			} else if(novelInfo!=null){
				// This bookid value does not survive: a later putExtra with the same key
				// overwrites it, so the reader receives the parsed bookId.
				intent.putExtra("bookid", novelInfo.getBookid());
				intent.putExtra("bookName", novelInfo.getTitle());
				intent.putExtra("bookThumb", novelInfo.getThumb());
			}
			intent.putExtra("chapterinfo", currentChapter);
			intent.putExtra("chapterlist", chapters);
			intent.putExtra("collected", collected);
			// Integer.parseInt makes this step require a numeric bookId.
			intent.putExtra("bookid", Integer.parseInt(bookId));
			startActivity(intent);
		}
	}

	/**
	 * collecting blocks a second toggle while a request is in flight. setCollected releases it
	 * when storebtn is bound. It is also released when checkNetworkAndWarn returns true, in which
	 * case no request is sent.
	 */
	@OnClick(R.id.ctv_novel_detail_favor)
	void onFavor() {
		if (!appContext.isLoggedIn()){
			AppUtils.startActivity(activity2,TestActivity.class);
		} else if (!collecting) {
			collecting = true;
			// Set as soon as a toggle starts, before the server answers.
			BookCollectManager.collectChanged = true;
			if(appContext.checkNetworkAndWarn()) {
				collecting = false;
			} else {
				final int uid = appContext.getUserId();
				if (!collected) {//添加收藏
					ApiRequest request = new ApiRequest(this, NovelAddCollect.class, new ApiRequest.ResultListener() {

						@Override
						public void onResult(Object result) {
							if (attached) {
								if (result != null){
									setCollected(true);
									// A successful add is mirrored into the local database using
									// title and thumbnail from novelInfo. Any cached copy of the
									// book is then moved from the cache directory to the
									// collected-books directory.
									appContext.getApiClient().addCollect(Integer.parseInt(bookId),uid,novelInfo.getTitle(),novelInfo.getThumb());
									if(FileUtils.fileExists(AppConstants.BOOK_CACHE_PATH,bookId)){
										boolean isSuces = FileUtils.moveDirectory(AppConstants.BOOK_CACHE_PATH+bookId,AppConstants.COLLECT_BOOK_PATH+bookId);
										System.out.println("移目录------" + isSuces);
									}
								}
							}
						}
					});
					request.setErrorListener(new ApiRequest.ErrorListener() {
						@Override
						public void onError() {
							// 收藏失败，恢复显示情况
							if (attached) {
								// Re-applies the unchanged state, which resets the button text and
								// releases the collecting flag.
								setCollected(collected);
							}
						}
					});
					request.setCacheable(true);
					request.putParam("bid", bookId);
					request.putParam("userid", uid);
					request.setUrl(ApiConfig.URL_ADD_COLLECT);
					request.execute();
				} else {//删除收藏
					ApiRequest request = new ApiRequest(this, NovelDeleteCollect.class, new ApiRequest.ResultListener() {
						@Override
						public void onResult(Object o) {
							if (attached) {
								if (o != null) {
									setCollected(false);
									// A successful removal deletes the local record, and the
									// collected-books copy of the book if one exists.
									appContext.getApiClient().deleteCollect(Integer.parseInt(bookId), uid);
									File file = new File(AppConstants.COLLECT_BOOK_PATH+bookId);
									if(file.exists()){
										FileUtils.deleteFile(file);
										System.out.println("删除书----成功");
									}
								}
							}
						}
					});
					request.setErrorListener(new ApiRequest.ErrorListener() {
						@Override
						public void onError() {
							// 取消收藏失败，恢复显示情况
							if (attached) {
								setCollected(collected);
							}
						}
					});
					// The delete endpoint takes bid as a JSON array string, so book id 123 becomes
					// ["123"].
					JSONArray jsonArray = new JSONArray();
					jsonArray.put(bookId);
					String ss = jsonArray.toString();
					request.setCacheable(true);
					request.putParam("bid", ss);
					request.putParam("userid", uid);
					request.setUrl(ApiConfig.URL_DEL_COLLECT);
					request.execute();
				}
			}
		}
	}
	
	@OnClick(R.id.ctv_novel_detail_share)
	void onShare(){
		// The dialog and its share listener are built once and reused, while the payload is
		// rebuilt on every tap from the current novelInfo.
		if (dialog == null) {
			dialog = new ShareDialog2(this, new ShareAction(this));
			dialog.setShareListener(new UMShareListener() {
				@Override
				public void onStart(SHARE_MEDIA platform) {
				}

				@Override
				public void onResult(SHARE_MEDIA platform) {
					// Only a completed share is reported, using the platform value's string form.
					shareNovel(platform.toString());
				}

				@Override
				public void onError(SHARE_MEDIA platform, Throwable t) {
				}

				@Override
				public void onCancel(SHARE_MEDIA platform) {
				}
			});
		}
		dialog.setResultListener(ShareHelper.buildNovelSimplePayload(novelInfo, this));
		dialog.show();
	}
	
	private void shareNovel(String platform){
		// Shares by logged-out users are not reported. The request has no result class and its
		// listener ignores the result.
		if(AppUtils.getAppContext(this).isLoggedIn()){
			final int uid = AppUtils.getAppContext(this).getUserId();
			ApiRequest request = new ApiRequest(this, null, new ApiRequest.ResultListener() {
				@Override
				public void onResult(Object o) {
				}
			});
			request.setUrl(ApiConfig.URL_BOOK_SHARE_SUCCESS);
			request.setCacheable(true);
			request.putParam("userid", uid);
			request.putParam("id", bookId);
			request.putParam("platform", platform);
			
			request.execute();
		}
	}
	
	private boolean collecting;

	/**
	 * Stores the state even when storebtn is null. Otherwise it switches the button's checked mark
	 * and text between the remove and add strings. collecting is cleared only inside this null
	 * check.
	 */
	protected void setCollected(boolean collected) {
		this.collected = collected;
		if (storebtn != null) {
			storebtn.setChecked(collected);
			if(collected){
				storebtn.setText(getResources().getString(R.string.del_collect));
			} else {
				storebtn.setText(getResources().getString(R.string.add_collect));
			}
			collecting = false;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK under REQUEST_CODE_DOWNLOAD has an effect, and both the download screen
		// and the illustration screen use that code.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CODE_DOWNLOAD://下载
				setCollected(true);
				break;
			}
		}
	}


	/**
	 * 章节列表
	 */
	private void loadChapters() {
		
		// Logged-out users send userid 0. The request skips the cache and runs through
		// requestLoader. All of the work happens in onParse; onFinish only counts toward the
		// loading dialog.
		LinkedHashMap<String, Object> params = new LinkedHashMap<String, Object>();
		params.put("id", bookId);
		params.put("userid", appContext.isLoggedIn() ? appContext.getUserId() : 0);
		params.put("ui","CatalogueFragment");
		params.put("ui_id", 0);
		HttpRequest2 request = new HttpRequest2(this);
		request.setUseCache(false);
		request.setUrl(ApiConfig.URL_CHAPTER_LIST);
		request.setParams(params);
		HttpCallback callback = new HttpCallback() {

			@Override
			public void onFailure(ApiErrorInfo errorInfo, ResponseInfo exception) {

			}

			@Override
			public void onError(ApiErrorInfo errorInfo, ResponseInfo exception,Exception results) {

			}

			@Override
			public void onSuccess(Object t, ResponseInfo e) {

			}

			@Override
			public void onStart(ResponseInfo exception) {

			}

			@Override
			public void onFinish(boolean cacheEMPTY, ResponseInfo exception) {
				// The chapter load's contribution toward TOTAL_LOADS.
				loadCount = loadCount + 1;
				dismissLoadingIfDone();
			}

			@Override
			protected ApiErrorInfo onParse(String rawData,ApiErrorInfo mApiErrorInfo) throws Exception {
				// After onDestroy, parsing is skipped entirely, so the destroyed screen's fields
				// and views are not touched.
				if (attached) {
					JSONObject json = new JSONObject(rawData);
					// data is read as text and parsed twice: Gson maps it onto BaseBean to get the
					// chapter list, and a JSONObject reads its cdn field.
					String data = json.getString("data");
					Gson gson = new Gson();
					BaseBean<ArrayList<ChapterInfo>> chapterList = gson.fromJson(data,new TypeToken<BaseBean<ArrayList<ChapterInfo>>>() {
							}.getType());
					chapters = chapterList.getData();
					JSONObject dataObject = new JSONObject(data);
					cdnHost = dataObject.getString("cdn");
					// The cdn host is also stored in the static ApiConfig.cdnUrl, where code
					// outside this screen can read it.
					ApiConfig.cdnUrl = cdnHost;
					
					// This book's local chapters are deleted before the new list is saved, so
					// chapters missing from the response do not remain.
					appContext.getApiClient().deleteChapters(Integer.valueOf(bookId));
					
					for (int i = 0; i < chapters.size(); i++) {
						ChapterInfo chapterinfo = chapters.get(i);
						appContext.getApiClient().saveChapter(chapterinfo);
					}
					
					System.out.println("------目录保存成功---");
					showNewestChapters();
				}
				return null;
			}
		};
		requestLoader.addRequest(request, callback);
		
		requestLoader.start();
	}

	/**
	 * 显示最新3章
	 */
	private void showNewestChapters() {

		// Shows up to three chapters from the end of the list, newest first, plus the chapter
		// total. An empty or null list hides the section.
		if (chapters != null && chapters.size()>0) {
			
			llChapterNewest.setVisibility(View.VISIBLE);
			// Cleared first so repeated calls do not stack duplicate rows.
			llChapterNewest.removeAllViews();
			int count = Math.min(chapters.size(), 3);
			int last = chapters.size();
			for (int i = 0; i < count; i++) {//取最后3章
				
				// 1 最后3章 5 4 3
				final ChapterInfo chapter = chapters.get(last - 1 - i);
				
				final TextView chapterView = (TextView) View.inflate(activity2, R.layout.tv_chapter, null);
				chapterView.setText(chapter.getName());
				
				// Chapters that have a local history entry for userId are drawn in the light gray
				// read colour.
				if (appContext.getApiClient().getChapterHistory(userId, chapter.getBookid(),
						chapter.getCid()) != null)
					chapterView.setTextColor(getResources().getColor(R.color.gray_light));
				
				chapterView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						
						// Tapping opens the reader at that chapter with the full list, then grays
						// the row right away.
						Intent intent = new Intent(activity2, ReadActivity.class);
						intent.putExtra("chapterinfo", chapter);
						intent.putExtra("bookid", Integer.parseInt(bookId));
						if(novelInfo!=null){
							intent.putExtra("bookName", novelInfo.getTitle());
							intent.putExtra("bookThumb", novelInfo.getThumb());
						}
						intent.putExtra("chapterlist", chapters);
						intent.putExtra("collected", collected);
						startActivity(intent);
						
						chapterView.setTextColor(getResources().getColor(R.color.gray_light));
						
					}
				});
				llChapterNewest.addView(chapterView);
			}
			
			tvInfoCount.setVisibility(View.VISIBLE);
			// For example, 120 chapters gives 共120章.
			tvInfoCount.setText("共" + chapters.size() + "章");
			
		} else {
			llChapterNewest.setVisibility(View.GONE);
		}

	}

	/**
	 * 插图更多
	 */
	@OnClick(R.id.iv_novel_detail_illustration_go)
	void goAllIllustration() {
		// Reuses ChapterActivity with position 2 under the download request code, so an OK result
		// from it marks the book collected.
		Intent intent = new Intent(this, ChapterActivity.class);
		intent.putExtra("id", bookId);
		if(novelInfo!=null){
			intent.putExtra("name", novelInfo.getTitle());
			intent.putExtra("thumb", novelInfo.getThumb());
		}
		intent.putExtra("position", 2);
		startActivityForResult(intent, REQUEST_CODE_DOWNLOAD);
	}

	private void loadNovelDetail() {
		// The user id is taken without a login check, unlike the chapter and comment loads.
		final int uid = AppUtils.getAppContext(this).getUserId();
		ApiRequest request = new ApiRequest(this,
				NovelInfo.class,
				new ApiRequest.ResultListener() {
					@Override
					public void onResult(Object object) {
						if (attached) {
							if (object != null) {
								showNovelInfo( (NovelInfo) object);
							}
						}
					}
				});
		// Counting happens in the dismiss callback rather than in onResult.
		request.setDismissListener(new ApiRequest.DismissListener() {
			@Override
			public void onDismiss() {
				loadCount = loadCount + 1;
				dismissLoadingIfDone();
			}
		});

		request.setUrl(ApiConfig.URL_BOOK_INFO);
		request.putParam("id", bookId);
		request.putParam("userid", uid);
		request.execute();

	}
	
	private void loadPics() {
		final int uid = AppUtils.getAppContext(this).getUserId();
		ApiRequest request = new ApiRequest(this,
				NovelDetailPic.class,
				new ApiRequest.ResultListener() {
					@Override
					public void onResult(Object object) {
						if (attached) {
							if (object != null) {
								showPics((NovelDetailPic) object);
							}
						}
					}
				}
		);
		request.setUrl(ApiConfig.URL_BOOK_PIC);
		request.putParam("id", bookId);
		request.putParam("userid", uid);
		// Only the page starting at offset 0 is requested.
		request.putParam("start", 0);
		request.execute();
	}

	/**
	 * Null until showNovelInfo runs. The share, chapter, reading and image handlers check it, but
	 * the collect success path reads it directly.
	 */
	private NovelDetailInfo novelInfo;
	
	/**
	 * Loads author messages for the book and keeps at most the first three as the on-screen
	 * preview.
	 */
	public void loadAuthorComments(String bid, int start) {

		Map<String, Object> params = new HashMap<String, Object>();
		
		params.put("ui", "NovelDetailActivity");
		params.put("ui_id", "NovelDetailActivity");
		params.put("bid", bid);
		params.put("userid", (appContext.isLoggedIn() ? appContext.getUserId() : 0));
		params.put("start", 0);

		CommentRequest request = new CommentRequest(
				RequestManager2.getInstance(this)
						.getClient(), this,
				ApiConfig.URL_AUTHOR_COMMENT, params,
				null, false, new CommentRequest.CommentCallback() {
			@Override
			public void onLoaded(Object o, int start, int count, int pageSize, int total) {

				if (attached) {

					ArrayList<TaskInfo> acs = (ArrayList<TaskInfo>) o;
					// An empty result leaves the previous preview untouched. A non-empty one
					// replaces it; five results, for example, keep the first three.
					if (!acs.isEmpty()) {
						authorComments.clear();
						
						for (int i = 0, j = Math.min(acs
								.size(), 3); i < j; i++) {
							authorComments.add(acs.get(i));
						}

						authorCommentAdapter
								.notifyDataSetChanged();
					}
					// The tips are refreshed in both cases.
					updateCommentTips();
				}
			}

			@Override
			public void onResult(ApiErrorInfo result) {
				
			}

			@Override
			public void onError(ResponseInfo e) {
			}
		}
		);
		request.pause();
	}

	/**
	 * Like loadAuthorComments, but for reader comments: an empty first page clears the preview, and
	 * the total goes into the tab title.
	 */
	public void loadComments(String bid, int start) {

		Map<String, Object> params = new HashMap<String, Object>();
		
		params.put("ui", "NovelDetailActivity");
		params.put("ui_id", "NovelDetailActivity");
		params.put("bid", bid);
		params.put("userid", (appContext.isLoggedIn() ? appContext.getUserId() : 0));
		params.put("start", 0);
		params.put("type", 0);
		params.put("commentid", 0);
		
		CommentRequest request = new CommentRequest(RequestManager2.getInstance(this).getClient(), this,
				ApiConfig.URL_COMMENT,
				params,
				null,
				false,
				new CommentRequest.CommentCallback() {
					@Override
					public void onLoaded(Object o, int start, int count, int pageSize, int total) {
						
						if (attached) {
							
							ArrayList<TaskInfo> acs = (ArrayList<TaskInfo>) o;
							// start 0 marks a first page, so even an empty first page clears the
							// preview, while an empty later page leaves it.
							if (start == 0 || !acs.isEmpty()) {
								comments.clear();
								
								for (int i = 0, j = Math.min(acs.size(), 3); i < j; i++) {
									comments.add(acs.get(i));
								}
								
								// Only a first page's total goes into the tab title.
								if(start == 0){
									showCommentCount(total);
								}
								commentAdapter.notifyDataSetChanged();
							}
							updateCommentTips();
						}
					}

					@Override
					public void onResult(ApiErrorInfo result) {
						
					}

					@Override
					public void onError(ResponseInfo e) {
						
					}
				});
		request.pause();
	}

	/**
	 * Total 25 gives the afterComment text followed by (25); 12345 gives (1.2万).
	 */
	private void showCommentCount(int total) {//显示评论总数
		String cText = getResources().getString(R.string.afterComment);
		String countText = "(" + formatCount(total) + ")";//显示总数
		String textShow = cText + countText;
		comment_txt.setText(textShow);
		
	}
	
	/**
	 * The float is turned into a string first so BigDecimal rounds the printed value. 12345 →
	 * 1.2345 → rounded half up to 1.2 → 1.2万. 99999 → 9.9999 → 10.0万. 9999 stays 9999.
	 */
	private String formatCount(int pageSize) {
		
		String fCount;
		if(pageSize > WAN_THRESHOLD){//超过1万起转成多少万
			String options = String.valueOf(pageSize/10000.0f);
			fCount = String.valueOf((new BigDecimal(options)).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue()) + "万";
		} else {
			fCount = String.valueOf(pageSize);
		}
		
		return fCount;
	}
	
	protected void openAuthorComments() {
		Intent intent = new Intent(activity2,
				BookAuthorCommentListActivity.class);
		// The author list gets bookid as an int, 0 when blank, while openAllComments passes the
		// raw string.
		intent.putExtra(
				"bookid",
				!StringUtils.isBlank(bookId) ? Integer
						.parseInt(bookId) : 0);
		intent.putExtra("type", 1);
		AppUtils.startActivityWithIntent(activity2,
				BookAuthorCommentListActivity.class, intent);
	}
	
	protected void openAllComments() {
		
		Intent intent = new Intent(activity2,BookCommentListActivity.class);
		intent.putExtra("bookid",bookId);
		intent.putExtra("type", 1);
		AppUtils.startActivityWithIntent(activity2,BookCommentListActivity.class, intent);
	}

	/**
	 * Reader comments keep their all-comments button visible in both cases and toggle only the
	 * empty tip. Author messages hide their all button when the list is empty.
	 */
	protected void updateCommentTips() {
		if (comments != null && comments.size() != 0) {
			comment_tip.setVisibility(View.GONE);
			all_comment_btn.setVisibility(View.VISIBLE);
		} else {
			comment_tip.setVisibility(View.VISIBLE);//点击评论
			all_comment_btn.setVisibility(View.VISIBLE);
		}
		if (authorComments != null && authorComments.size() != 0) {
			author_comment_tip.setVisibility(View.GONE);
			all_author_comment_btn.setVisibility(View.VISIBLE);
		} else {
			author_comment_tip.setVisibility(View.VISIBLE);
			all_author_comment_btn.setVisibility(View.GONE);
		}
		
	}

	private void showPics(NovelDetailPic pic) {
		// A null or empty list returns early, leaving the previous pictures and section visibility
		// as they were.
		if(pic.data == null || pic.data.size()==0)
			return;
		picList.clear();
		picList.addAll(pic.data);
		picHost = pic.src_host;
		picAdapter.setImageBaseUrl(pic.src_host);
		llNovelDetailPic.setVisibility(View.VISIBLE);
		picAdapter.notifyDataSetChanged();
		// The more arrow appears only above ten pictures: 11 shows it, 10 hides it.
		if(picList.size()>10){
			ivIllustrationMore.setVisibility(View.VISIBLE);
		} else {
			ivIllustrationMore.setVisibility(View.GONE);
		}
	}

	private void showNovelInfo(NovelInfo data) {
		// A response without data is ignored.
		if(data==null || data.data==null)
			   return;
		novelInfo = data.data;
		// The server's collect flag drives the button. A positive flag is also written to the
		// local collect table, where refreshCollectState finds it later.
		setCollected(data.getCollect());
		if(data.getCollect()){
			appContext.getApiClient().addCollect(data.data.getBookid(),appContext.getUserId(),data.data.getTitle(),data.data.getThumb());
		}
		Uri uri = Uri.parse(data.data.getThumb());
		iv_Show.setImageURI(uri);
		fitTitleName(data.data.getTitle());
		tvInfoStatus.setText(data.data.getStatusText());
		String author = getResources().getString(R.string.pic_novel_author_title) + data.data.getAuthor();
		tvInfoAuthor.setText(author);
		tvInfoViews.setText(String.valueOf(data.data.getViews()));
		tvInfoContent.setExpandableText(data.data.getDescription());//简介
		// getUpdatetime is multiplied by 1000L, which turns seconds into milliseconds in long
		// arithmetic.
		String infoDate = "更新于" +
				new SimpleDateFormat("yyyy-MM-dd").
						format(new Date(data.data.getUpdatetime()*1000L));
		tvInfoDate.setText(infoDate);
		List<NovelDetailInfo.NovelDetailLabel> label = data.data.getLabel();
		List<NovelDetailInfo.NovelDetailLabel> labeltwo = data.data.getLabeltwo();
		// Labels are shown if either list has entries.
		if((label!= null && label.size()>0)||(labeltwo!=null && labeltwo.size()>0)){
			showLabels(label,labeltwo);
		}
		ivState.setImageDrawable(getResources().getDrawable(novelInfo.getStateResId()));
		// The update badge appears only for a continuing book whose gx resource id is positive.
		if (novelInfo.isChapterContinue()) {
			int gxResid = novelInfo.getGxTypeResId();
			if (gxResid > 0) {
				ivGx.setImageDrawable(getResources().getDrawable(gxResid));
				ivGx.setVisibility(View.VISIBLE);
			} else {
				ivGx.setVisibility(View.GONE);
			}
		} else {
			ivGx.setVisibility(View.GONE);
		}
		// The illustration author line is set only when a name is present.
		if(!TextUtils.isEmpty(novelInfo.getInset_author_name())){
			String pic_author = getResources().getString(R.string.pic_author_title) + novelInfo.getInset_author_name();
			tvPicAuthor.setText(pic_author);
		}
	}

	/**
	 * measure(0, 0) uses unspecified specs, giving the title's natural one-line width. If the
	 * title plus the state badges exceed the row, the title is narrowed to what remains: row 600,
	 * badges 150 and title 520 give 670 > 600, so the width becomes 450.
	 */
	private void fitTitleName(final String title) {
		int availableWidth = llTitle.getWidth();
		int stateWidth = vgState.getMeasuredWidth();
		tvInfoName.setText(title);
		tvInfoName.measure(0, 0);
		int titleWidth = tvInfoName.getMeasuredWidth();
		if (titleWidth + stateWidth > availableWidth) {
			ViewGroup.LayoutParams lps = tvInfoName.getLayoutParams();
			lps.width = (availableWidth - stateWidth);
			tvInfoName.setLayoutParams(lps);
		}
	}

	/**
	 * Primary labels come first, then secondary ones, in one list shared with the adapter.
	 */
	private void showLabels(List<NovelDetailInfo.NovelDetailLabel> label,List<NovelDetailInfo.NovelDetailLabel> labeltwo) {
		labels.clear();
		if(label!=null){
			labels.addAll(label);
		}
		if(labeltwo!=null){
			labels.addAll(labeltwo);
		}
		llSquareLabel.setVisibility(View.VISIBLE);
		labelAdapter.notifyDataSetChanged();
	}

	private void loadOtherNovels() {
		final int uid = AppUtils.getAppContext(this).getUserId();
		ApiRequest request = new ApiRequest(this,
				NovelOtherInfo.class,
				new ApiRequest.ResultListener() {
					@Override
					public void onResult(Object object) {
						if (attached) {
							if (object != null) {
								showOtherNovels((NovelOtherInfo) object);
							}
						}
					}
				});
		request.setUrl(ApiConfig.URL_AUTHOR_BOOKS);
		request.putParam("bid", bookId);
		// The current book id is sent in both bid and except.
		request.putParam("except", bookId);
		request.putParam("type", 0);
		request.putParam("start", 0);
		request.putParam("userid", uid);
		request.execute();
	}


	@OnClick(R.id.iv_novel_detail_other_go)
	void goAuhterMore() {
		// Opens NovelMoreListActivity with bookId as a string.
		Intent intent = new Intent(this,NovelMoreListActivity.class);
		intent.putExtra("bookid", bookId);
		startActivity(intent);
	}

	private void showOtherNovels(NovelOtherInfo data) {
		if(data.data == null || data.data.size() == 0)
			return;
		otherList.clear();
		otherList.addAll(data.data);
		otherAdapter.notifyDataSetChanged();
		llSquareOther.setVisibility(View.VISIBLE);
		// The more arrow is shown only when more equals 1. Empty data returns before this, leaving
		// the section as it was.
		if(data.more == 1){
			ivOtherGo.setVisibility(View.VISIBLE);
		} else {
			ivOtherGo.setVisibility(View.GONE);
		}
	}
	private void loadSameNovels() {
		final int uid = AppUtils.getAppContext(this).getUserId();
		ApiRequest request = new ApiRequest(this,
				NovelOtherInfo.class,
				new ApiRequest.ResultListener() {
					@Override
					public void onResult(Object object) {
						if (attached) {
							if (object != null) {
								showSameNovels((NovelOtherInfo) object);
							}
						}
					}
				}
		);
		request.setUrl(ApiConfig.URL_SAME_BOOKS);
		request.putParam("bid", bookId);
		request.putParam("userid", uid);
		request.execute();
	}
	/**
	 * Same rules as showOtherNovels: empty data leaves the section untouched, and more == 1 shows
	 * the arrow.
	 */
	private void showSameNovels(NovelOtherInfo data) {
		if(data.data == null || data.data.size() == 0)
			return;
		sameList.clear();
		sameList.addAll(data.data);
		sameAdapter.notifyDataSetChanged();
		llSquareSame.setVisibility(View.VISIBLE);
		if(data.more == 1){
			ivSameGo.setVisibility(View.VISIBLE);
		} else {
			ivSameGo.setVisibility(View.GONE);
		}
	}
	
	/**
	 * moveTabIndicator runs on every call. The panels swap only if the chosen panel is GONE, which
	 * avoids rebuilding the flipper when that tab is already shown. A swap also recolours both
	 * titles and hides the other panel. With showContent false, only the indicator moves.
	 */
	private void selectTab(int index,boolean showContent){
		moveTabIndicator(index);
		if(showContent){
			if(index==0){
				if(novel_author_linlay.getVisibility()==View.GONE){
					tabTitles[0].setTextColor(getResources().getColor(R.color.comment_title_select));
					tabTitles[1].setTextColor(getResources().getColor(R.color.comment_title));
					viewFlipper.removeAllViews();
					viewFlipper.addView(novel_author_linlay);
					novel_comment_linlay.setVisibility(View.GONE);

				}
			}else{
				if(novel_comment_linlay.getVisibility()==View.GONE){
					tabTitles[0].setTextColor(getResources().getColor(R.color.comment_title));
					tabTitles[1].setTextColor(getResources().getColor(R.color.comment_title_select));
					viewFlipper.removeAllViews();
					viewFlipper.addView(novel_comment_linlay);
					novel_author_linlay.setVisibility(View.GONE);
				}
			}
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Each time the window gains focus, including on return from another screen, the
		// reader-comment tab is selected.
		if(hasFocus){
			selectTab(1, true);
		}
	}

	private void moveTabIndicator(int index){
		TextView tabView = tabTitles[index];
		View lay = tabViews[index];
		if(currentTab!=-1){
			TextView laytxt = tabTitles[currentTab];
			View laya = tabViews[currentTab];
			// Both positions are tab centres minus half the indicator width: frame left 0, title
			// left 40, title width 120 and indicator width 60 give 0 + 40 + 60 − 30 = 70. The
			// offsets are relative to the indicator's layout position, and fillAfter keeps it at
			// the end point.
			int oldleft = laya.getLeft() + laytxt.getLeft()+laytxt.getWidth()/2-imgTransTab.getWidth()/2;
			int newleft = lay.getLeft() + tabView.getLeft()+tabView.getWidth()/2 - imgTransTab.getWidth()/2;
			TranslateAnimation animation = new TranslateAnimation
					(oldleft,newleft,0,0);
			animation.setDuration(100);//设置动画持续时间
			animation.setFillAfter(true);
			imgTransTab.startAnimation(animation);
			currentTab = index;
		}
	}

	/**
	 * Unlike moveTabIndicator, starts from the indicator's own layout left and leaves currentTab
	 * unchanged.
	 */
	protected void snapTabIndicator(int index){
		TextView tabView = tabTitles[index];
		View lay = tabViews[index];
		int left = lay.getLeft() + tabView.getLeft();
		int newleft = left + tabView.getWidth()/2-imgTransTab.getWidth()/2;
		int oldleft = imgTransTab.getLeft();
		TranslateAnimation animation = new TranslateAnimation
				(oldleft,newleft,0,0);
		animation.setDuration(100);//设置动画持续时间
		animation.setFillAfter(true);
		imgTransTab.startAnimation(animation);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rebinds if the views were released; attached records that they are bound.
		if(!attached){
			ButterKnife.bind(this);
			attached = true;
		}
		userId = appContext.getUserId();
		// The first resume follows onCreate, which has already started these loads. Later resumes
		// reload the comment previews and read the collect state from the local database.
		if(!firstResume){
			loadComments(bookId, 0);
			loadAuthorComments(bookId, 0);
			refreshCollectState();
		} else {
			firstResume = false;
		}
		// Reading history picks the button label. Without history, currentChapter is reset to the
		// first chapter so reading starts from the beginning.
		history = appContext.getApiClient().getBookHistory(Integer.parseInt(bookId),appContext.getUserId());
		if(history!=null){
			tv_gotoread.setText(R.string.novel_continue_read);
		} else {
			if(chapters!=null && !chapters.isEmpty()){
				currentChapter = chapters.get(0);
			}
			tv_gotoread.setText(R.string.novel_begin_read);
		}
	}

	/**
	 * Lets onResume skip reloading on the resume that directly follows onCreate.
	 */
	private boolean firstResume = true;

	/**
	 * Checked by every load and collect callback before it touches fields or views; false after
	 * onDestroy.
	 */
	private boolean attached;

	private void refreshCollectState(){
		// A local collect record for this book and user means the book is collected.
		setCollected(appContext.getApiClient().getCollect(Integer.parseInt(bookId),userId)==null?false:true);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the view fields through the binder, and clearing attached makes late responses
		// skip their view updates.
		ButterKnife.unbind(this);
		attached = false;
	}
}
