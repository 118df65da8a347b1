/*
 * Shows one square work in detail: a header with author, text, pictures, tags, related themes and
 * top comments sits above a paged comment list, with a bottom bar for writing comments and
 * collecting the work. onCreate binds views, reads the intent, then starts separate requests for
 * the detail, the top comments, the first comment page and the city. Each comment, collect and
 * detail callback checks isActive before touching views, and the loading dialog closes when the
 * detail request finishes. Comment, praise and share actions update workInfo's counts and set
 * dataChanged, and saveResultAndExit returns those counts to the caller.
 */
package com.gv.djc.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gv.app.ActivityStack;
import com.gv.app.ApiException;
import com.gv.app.AppContext;
import com.gv.app.R;
import com.gv.djc.adapter.SquareCommentAdapter;
import com.gv.djc.adapter.WorkPicAdapter;
import com.garmelor.api.ApiUtils;
import com.gv.djc.bean.SquareComment;
import com.gv.djc.bean.SquareDetialInfo;
import com.gv.djc.bean.SquareNewstInfo;
import com.gv.djc.bean.SquareTheme;
import com.gv.djc.bean.WorkPic;
import com.gv.djc.bean.WorkPraise;
import com.gv.djc.bean.WorkTag;
import com.gv.djc.comment.ApiRequest;
import com.gv.djc.dispatch.ThemeGridBuilder;
import com.gv.djc.model.ApiError;
import com.gv.djc.model.AppUrls;
import com.gv.djc.request.IpLocationRequest;
import com.gv.djc.request.TagAddRequest;
import com.gv.djc.request.TagIdRequest;
import com.gv.djc.request.WorkReportRequest;
import com.gv.djc.request.WorksInfoRequest;
import com.gv.djc.request.WorksListRequest;
import com.gv.djc.request.WorksStringRequest;
import com.gv.djc.request.WorksTagRequest;
import com.gv.djc.umeng.ShareContent;
import com.gv.djc.umeng.ShareHelper;
import com.gv.djc.util.AppUtils;
import com.gv.djc.util.BaseRequest;
import com.gv.djc.util.BitmapUtils;
import com.gv.djc.widget.FlowLayout;
import com.gv.djc.widget.PromptDialog;
import com.gv.djc.widget.RefreshpullListView;
import com.gv.djc.widget.ScrollGridView;
import com.gv.djc.widget.SelectDialog;
import com.gv.djc.widget.ShareDialog2;
import com.gv.djc.widget.TextLoadingDialog;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;

public class SquareDetailNewActivity extends BaseActivity implements
		View.OnClickListener, SquareCommentAdapter.CommentActionListener {

	/**
	 * Number of finished requests that dismissLoadingIfDone waits for; only loadDetail's
	 * onFinished counts, so one is enough.
	 */
	private static final int REQUEST_NONE = 1;
	private ShareDialog2 shareDialog;

	private SquareCommentAdapter commentAdapter;
	private SquareCommentAdapter themeCommentAdapter;
	private List<SquareComment.SquareCommentInfo> comments;
	private List<SquareComment.SquareCommentInfo> themeComments;
	/**
	 * Id of the comment a reply targets; onCommentClick sets it and onComment sends it as both cid
	 * and mid.
	 */
	private int replyCommentId;
	private ImageView contentImage;
	private LinearLayout relatedThemeList;// 相关广场主题
	private ArrayList<SquareTheme.ThemeData> themes;
	private CheckedTextView praiseView;
	private CheckedTextView shareView;
	private ThemeGridBuilder themeAdapter;
	private TextView themeText;
	private ListView themeCommentList;
	private LinearLayout themeCommentLayout;
	private CheckedTextView commentView;
	private View relatedLayout;
	private EditText bottomCommentInput;
	private EditText commentInput;
	/**
	 * Starts as the intent's authorId, is passed to both comment adapters, and is replaced by the
	 * work's user id once the detail loads; updateOwnerControls compares it with currentUserId.
	 */
	private int authorId;

	/**
	 * Filled in later by loadLocation; a comment sent before the lookup returns, or after it
	 * fails, carries whatever value it holds then.
	 */
	private String city;
	private ImageView deleteButton;

	/**
	 * Incremented in loadDetail's onFinished and reset to zero when the dialog is dismissed.
	 */
	private int pendingRequests;

	public static final String DEL_WORK_ID_KEY = "del_work_id";
	public static final String COMMENT_COUNT_KEY = "comment_count";
	public static final String SHARE_COUNT_KEY = "share_count";
	public static final String FAVOR_COUNT_KEY = "favor_count";

	public static final int PAGE_SIZE = 10;
	/**
	 * True from onCreate until onDestroy; result callbacks that touch views return early once it
	 * is false, because responses can arrive after the screen is gone.
	 */
	private boolean isActive;
	/**
	 * Set when a comment, praise or share count changes; saveResultAndExit sets a result only when
	 * it is true.
	 */
	private boolean dataChanged;

	/**
	 * Only REPLY_TYPE_COMMENT and REPLY_TYPE_SUB_COMMENT choose a URL in onComment. onCommentClick
	 * switches to SUB_COMMENT, and a successfully sent comment switches back to COMMENT.
	 */
	private static int REPLY_TYPE_NONE = 0;
	private static int REPLY_TYPE_COMMENT = 1;
	private static int REPLY_TYPE_SUB_COMMENT = 2;
	private int replyType = REPLY_TYPE_COMMENT;

	/**
	 * Paging cursor for loadCommentPage: 0 means the next page replaces the list, any other value
	 * is the end of the last page and the next page is appended.
	 */
	private int commentStart = 0;

	protected TextLoadingDialog loadingDialog = null;

	private boolean keyboardShown = false;

	int workId;
	/**
	 * Id of the collection entry, taken from the detail's collected value or from the add-collect
	 * response; the remove request sends it.
	 */
	int bookId;
	boolean isDeleteMode = false;
	int position;
	String headUrl;
	@Bind(R.id.blur_view)
	View blur;
	TextView contentText;
	TextView timeText;
	AppContext appContext;
	String[] reportReasons;
	SquareNewstInfo workInfo;
	ScrollGridView imageGrid;
	View reportView;
	WorkPicAdapter imageAdapter;
	ImageView headerImage;
	String cdnPrefix;
	ImageView shareImage;
	ImageView moreImage;
	TextView authorText;
	TextView timeLabel;
	FlowLayout flowLayout;
	ArrayList<WorkPic> workPics;
	ArrayList<WorkPraise> workPraises;
	ArrayList<WorkTag> workTags;
	LinearLayout tagInputPanel;
	EditText tagInput;
	Button tagSubmitButton;
	/**
	 * Nonzero once a tag has been praised, either from the detail's taghit or after a tap here;
	 * tag taps send a praise only while it is 0, and deleting a tag resets it.
	 */
	int tagClicked;
	int currentUserId;
	/**
	 * 1 once the work is praised, from the detail or after onPraise succeeds; onPraise then only
	 * shows a toast.
	 */
	int isPraised;

	private TextView reportText;

	/**
	 * Becomes 1 after a praise in this session and is returned to the caller under "praise".
	 */
	int praiseChanged;
	/**
	 * While true, the add-tag button is hidden; it comes from the detail's taged value, is set
	 * after adding a tag and is cleared after deleting one.
	 */
	boolean hasTagAddPermission;
	boolean isOwner;

	@Bind(R.id.iv_square_detail_collect)
	ImageView ivCollect;
	@Bind(R.id.rl_square_detail_bottom)
	RelativeLayout rlBottom;
	/**
	 * Chooses between the add and remove branches of onCollect and decides which icon is shown.
	 */
	boolean isCollected = false;

	@Bind(R.id.rl_square_detail)
	RelativeLayout rlRoot;
	@Bind(R.id.rv_square_detail_content)
	RefreshpullListView rvContent;// ListView数据

	@Bind(R.id.title_txt)
	TextView titleTxt;// 标题名称

	View addTagButtonView;
	PromptDialog tagDeleteDialog;


	/**
	 * Leaves every item offset at its default, because getItemOffsets changes nothing.
	 */
	public class ItemSpacingDecoration extends RecyclerView.ItemDecoration {
		@Override
		public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
				RecyclerView.State state) {

		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// pageName is also passed to each request through setUiName.
		pageName = "SquareDetailNewActivity";
		setPageName(pageName);
		setContentView(R.layout.activity_square_detail_new);
		// Binding has to come before initViews, which reads the bound titleTxt, rvContent,
		// rlBottom and rlRoot.
		ButterKnife.bind(this);
		isActive = true;
		// Intent arguments and the user id are read first, because every load below sends workId
		// and currentUserId.
		loadIntentArgs();
		initViews();
		loadDetail();
		loadComments();
		loadCommentPage(true);// 广场评论列表区域人
		loadLocation();

		// The dialog is shown after the requests start; dismissLoadingIfDone closes it once
		// loadDetail's request has finished.
		loadingDialog = new TextLoadingDialog(this, true);
		loadingDialog.show();
	}

	// Draws the bitmap at half size, blurs it and uses it as the view's background.
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void applyBlur(Bitmap bkg, View view) {
		// Example: a 1080x200 view gives a 540x100 overlay; translating by minus half the view's
		// left and top and then scaling by 0.5 maps the view's area of bkg onto that overlay.
		float scaleFactor = 2f;
		float radius = 5;
		Bitmap overlay = Bitmap.createBitmap(
				(int) (view.getMeasuredWidth() / scaleFactor),
				(int) (view.getMeasuredHeight() / scaleFactor),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(overlay);
		canvas.translate(-view.getLeft() / scaleFactor, -view.getTop()
				/ scaleFactor);
		canvas.scale(1 / scaleFactor, 1 / scaleFactor);
		Paint paint = new Paint();
		paint.setFlags(Paint.FILTER_BITMAP_FLAG);
		canvas.drawBitmap(bkg, 0, 0, paint);

		// Blurring the half-size copy processes a quarter of the pixels of the full view.
		overlay = BitmapUtils.blur(overlay, (int) radius, true);
		view.setBackground(new BitmapDrawable(getResources(), overlay));

	}

	/**
	 * Missing extras become 0. A currentUserId of 0 sends the comment, collect, praise, report and
	 * tag actions to TestActivity instead of making a request.
	 */
	private void loadIntentArgs() {
		Intent intent = getIntent();
		workId = intent.getIntExtra("id", 0);
		authorId = intent.getIntExtra("authorId", 0);
		position = intent.getIntExtra("position", 0);
		reportReasons = getResources()
				.getStringArray(R.array.report_comment);

		appContext = AppUtils.getAppContext(activity);
		currentUserId = appContext.getUserId();
	}

	private void initViews() {
		titleTxt.setText(activity.getResources().getString(R.string.work_detial));

		rvContent
				.setVerticalScrollBarEnabled(false);
		rvContent.setDivider(null);
		// Reaching the end of the list asks for the next page; commentStart decides whether it is
		// appended or replaces the list.
		rvContent
				.setOnRefreshListener(new RefreshpullListView.OnLoadMoreListener() {
					@Override
					public void onLoadMore() {
						loadCommentPage(false);
					}
				});

		// 头视图
		View headView = activity.getLayoutInflater().inflate(
				R.layout.item_square_works_detail, null);

		bindHeaderViews(headView);
		// The header goes in before setAdapter, and it shifts list positions so that comment rows
		// start after it.
		rvContent.addHeaderView(headView);
		comments = new ArrayList<>();
		commentAdapter = new SquareCommentAdapter(activity, comments,
				authorId, this);
		rvContent.setAdapter(commentAdapter);

		rvContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				if (comments.size() > 0) {
					// Positions 0 and 1 are treated as rows that are not comments, so position 2
					// opens comments.get(0).
					if (position > 1) {
						SquareComment.SquareCommentInfo scInfo = comments
								.get(position - 2);
						Intent intent = new Intent(activity,
								SquareCommentDetailsActivity.class);
						intent.putExtra("id", scInfo.id);
						intent.putExtra("bookid", scInfo.bookid);
						intent.putExtra("pagetype", 2);
						// Request code 10 makes onActivityResult reload the comments from the
						// first page when the details screen returns RESULT_OK.
						startActivityForResult(intent, 10);
					}
				}
			}
		});


		rlBottom.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						// The root view shrinks while the soft keyboard is shown.
						int heightDiff = rlRoot.getRootView().getHeight()
								- rlRoot.getHeight();
						// A difference above 100 pixels is taken as the keyboard being up: the
						// overlay is hidden and the input grows to nine lines. When the difference
						// drops back, the text is copied into the bottom placeholder input.
						// keyboardShown keeps each branch from repeating on every layout pass.
						if (heightDiff > 100) {
							if (!keyboardShown) {
								blur.setVisibility(View.INVISIBLE);
								commentInput.setMinLines(9);
								keyboardShown = true;
							}
						} else {
							if (keyboardShown) {
								keyboardShown = false;
								commentInput.setMinLines(0);
								bottomCommentInput.setText(commentInput
										.getText().toString());
							}
						}
					}
				});

		// Two et_square_comment inputs exist, one in each container, so each is found through its
		// parent; commentInput is the one whose text onComment sends.
		bottomCommentInput = (EditText) findViewById(
				R.id.fl_square_detail_bottom_null).findViewById(
				R.id.et_square_comment);
		commentInput = (EditText) findViewById(R.id.rl_square_detail_bottom)
				.findViewById(R.id.et_square_comment);
	}

	@OnClick(R.id.blur_view)
	void hideInput() {
		AppUtils.hideKeyboard(this);
	}

	/**
	 * Finds the header views and routes their clicks. The tag button, delete, report, praise,
	 * share and comment go to onClick; pictures open the big-image screen; themes open
	 * SquareThemeActivity. reportView and reportText are the same view, one used for clicks and
	 * the other for visibility.
	 */
	private void bindHeaderViews(View headView) {
		authorText = (TextView) headView
				.findViewById(R.id.square_newst_item_author);
		timeLabel = (TextView) headView.findViewById(R.id.square_newst_item_time);
		contentText = (TextView) headView
				.findViewById(R.id.square_newst_item_content);
		reportText = (TextView) headView.findViewById(R.id.tv_square_newst_report);
		headerImage = (ImageView) headView
				.findViewById(R.id.square_newst_item_headerimg);
		imageGrid = (ScrollGridView) headView
				.findViewById(R.id.square_newst_item_grid);
		contentImage = (ImageView) headView
				.findViewById(R.id.square_newst_item_contentimg);

		reportView = headView.findViewById(R.id.tv_square_newst_report);
		praiseView = (CheckedTextView) headView
				.findViewById(R.id.square_hot_item_praise);
		shareView = (CheckedTextView) headView
				.findViewById(R.id.square_detail_item_share);
		commentView = (CheckedTextView) headView
				.findViewById(R.id.square_hot_item_comment);
		themeText = (TextView) headView.findViewById(R.id.tv_square_detail_theme);
		themeCommentList = (ListView) headView.findViewById(R.id.hlv_square_comment_top);
		themeCommentLayout = (LinearLayout) headView.findViewById(R.id.ll_square_detail_top);

		deleteButton = (ImageView) headView.findViewById(R.id.iv_work_delete);
		flowLayout = (FlowLayout) headView.findViewById(R.id.flowlayout);
		tagInputPanel = (LinearLayout) headView.findViewById(R.id.ll_bottom);
		tagInput = (EditText) headView.findViewById(R.id.et_content);
		tagSubmitButton = (Button) headView.findViewById(R.id.btn_flag);
		tagSubmitButton.setOnClickListener(this);
		deleteButton.setOnClickListener(this);
		reportView.setOnClickListener(this);
		praiseView.setOnClickListener(this);
		shareView.setOnClickListener(this);
		commentView.setOnClickListener(this);
		contentImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The single picture is index 0 of workPics.
				openBigImage(0);
			}
		});

		imageAdapter = new WorkPicAdapter(this);
		imageGrid.setAdapter(imageAdapter);
		imageGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				openBigImage(position);
			}
		});

		relatedLayout = headView.findViewById(R.id.ll_square_detail_related);
		relatedThemeList = (LinearLayout) headView
				.findViewById(R.id.rv_square_detail_related);
		themes = new ArrayList<>();

		// ThemeGridBuilder creates rows inside relatedThemeList itself; loadDetail fills themes
		// and then calls buildViews.
		themeAdapter = new ThemeGridBuilder(activity, getResources()
				.getDimension(R.dimen.space_5), getResources()
				.getDimension(R.dimen.space_11), R.layout.item_recycle_theme1,
				relatedThemeList);
		themeAdapter.setItemClickListener(new ThemeGridBuilder.ThemeItemClickListener() {

			@Override
			public void onItemClick(View row, int position) {
				Intent intent = new Intent(activity,
						SquareThemeActivity.class);
				// position indexes themes, the list shared with the builder through setThemes.
				intent.putExtra("id", themes.get(position).id);
				intent.putExtra("name", themes.get(position).title);
				startActivity(intent);
			}

		});
		themeAdapter.setThemes(themes);
		themeComments = new ArrayList<>();
		themeCommentAdapter = new SquareCommentAdapter(activity,
				themeComments, authorId,
				new SquareCommentAdapter.CommentActionListener() {

					@Override
					public void onDeleteComment(View view, int position) {
						// Type 1 marks the top list: after the server deletes the comment, the
						// same id is also removed from the main list.
						deleteComment(themeComments, position,
								themeCommentAdapter, 1);
					}

					@Override
					public void onCommentClick(View view, int position) {

					}

					@Override
					public void onCommentAction(View view, int position) {

					}
				});
		themeCommentList.setAdapter(themeCommentAdapter);
	}

	/**
	 * The owner sees the delete button, everyone else the report text. It runs in onResume and
	 * after the detail loads, so a change of login updates it.
	 */
	private void updateOwnerControls() {
		if (authorId == currentUserId) {
			deleteButton.setVisibility(View.VISIBLE);
			reportText.setVisibility(View.GONE);
		} else {
			deleteButton.setVisibility(View.GONE);
			reportText.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Fetches the most-praised comments for the header. A non-empty result replaces the list and
	 * shows the section; an empty one hides it; a null result or a closed screen changes nothing.
	 */
	private void loadComments() {
		ApiRequest sr = new ApiRequest(activity, SquareComment.class,
				new ApiRequest.ResultListener() {
					@Override
					public void onResult(Object result) {
						if (!isActive)
							return;
						if (result == null)
							return;
						SquareComment comment = (SquareComment) result;

						if (comment.data != null && comment.data.size() > 0) {
							themeCommentLayout.setVisibility(View.VISIBLE);
							themeComments.clear();
							themeComments.addAll(comment.data);
							themeCommentAdapter.notifyDataSetChanged();
							themeCommentLayout.setVisibility(View.VISIBLE);
						} else {
							themeCommentLayout.setVisibility(View.GONE);
						}
					}
				}, false);
		sr.setDismissListener(new ApiRequest.DismissListener() {
			@Override
			public void onDismiss() {
			}
		});
		sr.setUrl(AppUrls.PLAZA_TOP_PRAISE_URL);
		sr.putParam("userid", currentUserId);
		sr.putParam("bid", workId);
		sr.execute();
	}

	void refreshComments() {
		refreshThemeComments(true);
	}

	private void refreshThemeComments( boolean scrollToFooter) {
	}

	/**
	 * Sends commentInput's text as a new comment on the work or, after onCommentClick, as a reply
	 * to replyCommentId. Empty text only shows a toast.
	 */
	@OnClick(R.id.tv_square_comment_comment)
	void onComment() {
		if (currentUserId == 0) {
			AppUtils.startActivity(activity, TestActivity.class);
		} else {
			String content = commentInput.getText().toString();
			if (TextUtils.isEmpty(content)) {
				AppUtils.showToast(activity,
						getString(R.string.square_comment_alert));
			} else {
				int userId = AppUtils.getAppContext(activity).getUserId();

				ApiRequest sr = new ApiRequest(activity, null,
						new ApiRequest.ResultListener() {
							@Override
							public void onResult(Object result) {
								AppUtils.showToast(activity,
										R.string.comment_sent);
								if (isActive) {
									commentInput.getText().clear();
									bottomCommentInput.getText().clear();
									refreshThemeComments(false);
									replyType = REPLY_TYPE_COMMENT;
									// Resetting commentStart makes loadCommentPage replace the
									// list, so the new comment appears in the fresh first page.
									commentStart = 0;
									loadCommentPage(true);
									hideInput();
									// Example: a count of 12 becomes 13 and the header shows 13;
									// dataChanged makes the new count reach the caller.
									if (workInfo != null) {
										workInfo.setComment_num(workInfo
												.getComment_num() + 1);
										commentView
												.setText(formatCount(workInfo
														.getComment_num()));
										dataChanged = true;
									}

								}
							}
						});

				if (replyType == REPLY_TYPE_COMMENT) {

					sr.setUrl(AppUrls.PLAZA_WRITE_COMMENT_URL);
					sr.putParam("bid", workId);

				} else if (replyType == REPLY_TYPE_SUB_COMMENT) {

					sr.setUrl(AppUrls.PLAZA_WRITE_REPLY_URL);
					sr.putParam("cid", replyCommentId);
					sr.putParam("mid", replyCommentId);
				}
				// city is whatever loadLocation has stored so far.
				sr.setCacheable(true);
				sr.putParam("userid", userId);
				sr.putParam("content", content);
				sr.putParam("city", city);
				sr.execute();

			}

		}
	}

	/**
	 * Only stores the city for later comment requests; a failure leaves city unchanged.
	 */
	protected void loadLocation() {
		new IpLocationRequest(this, new IpLocationRequest.IpLocationCallback() {

			@Override
			public void onLocation(String country, String province,
					String city, String district) {
				SquareDetailNewActivity.this.city = city;
			}

			@Override
			public void onFailure() {

			}
		}).startTask();
	}

	/**
	 * Toggles the collection. When collected, it removes the entry by bookId; otherwise it adds
	 * the work by workId and keeps the returned bookId for a later removal. The icon and flag
	 * change only after the server responds.
	 */
	@OnClick(R.id.iv_square_detail_collect)
	void onCollect() {
		if (appContext.checkNetworkAndWarn())
			return;
		if (currentUserId == 0) {
			AppUtils.startActivity(activity, TestActivity.class);
		} else {
			if (isCollected) {

				ApiRequest sr = new ApiRequest(activity, null,
						new ApiRequest.ResultListener() {
							@Override
							public void onResult(Object result) {

								if (isActive) {

									isCollected = false;
									ivCollect
											.setImageResource(R.mipmap.icon_collect_no);
									Toast.makeText(
											SquareDetailNewActivity.this,
											R.string.cancelled, Toast.LENGTH_SHORT)
											.show();
								}
							}
						});

				sr.setUrl(AppUrls.DELETE_PLAZA_WORK_COLLECT_URL);
				sr.setCacheable(true);
				sr.putParam("userid", currentUserId);
				// The remove endpoint takes a JSON array of ids; here it holds the single bookId,
				// for example [57].
				JSONArray jsonArray = new JSONArray();
				jsonArray.put(bookId);
				sr.putParam("id", jsonArray.toString());
				sr.putParam("type", 0);
				sr.execute();

			} else {

				ApiRequest sr = new ApiRequest(activity,
						CollectInfo.class,
						new ApiRequest.ResultListener() {
							@Override
							public void onResult(Object result) {

								if (isActive) {
									// A null result still marks the work collected but keeps the
									// previous bookId.
									if (result != null) {
										CollectInfo info = (CollectInfo) result;
										bookId = info.bookId;
									}
									isCollected = true;
									ivCollect
											.setImageResource(R.mipmap.icon_collect);
									Toast.makeText(
											SquareDetailNewActivity.this,
											R.string.added_bookshelf,
											Toast.LENGTH_SHORT).show();
								}
							}
						});

				sr.setUrl(AppUrls.ADD_PLAZA_WORK_COLLECT_URL);
				sr.setCacheable(true);
				sr.putParam("userid", currentUserId);
				sr.putParam("works_id", workId);
				sr.execute();

			}
		}
	}

	/**
	 * Shape of the add-collect response; only bookId is read.
	 */
	class CollectInfo {
		int id;
		int status;
		int bookId;
	}

	/**
	 * Type 2 marks the main list, so the same id is also removed from the top list.
	 */
	@Override
	public void onDeleteComment(View view, int position) {

		deleteComment(comments, position, commentAdapter, 2);
	}

	/**
	 * Deletes one comment on the server, then removes it by position from the given list and by id
	 * from the other list, because a comment can appear in both. position is the index at call
	 * time and is used unchanged when the response arrives. The comment count drops by one.
	 */
	private void deleteComment(
			final List<SquareComment.SquareCommentInfo> comments, final int position,
			final SquareCommentAdapter commentAdapter, final int commentType) {
		final SquareComment.SquareCommentInfo comment = comments.get(position);

		ApiRequest sr = new ApiRequest(activity, null,
				new ApiRequest.ResultListener() {
					@Override
					public void onResult(Object result) {

						// The toast shows even if the screen is already gone; only the list and
						// count changes wait on isActive.
						AppUtils.showToast(activity, R.string.deleted);
						if (isActive) {
							comments.remove(position);
							commentAdapter.notifyDataSetChanged();
							// commentType 1 means the given list was themeComments, so the copy in
							// comments is removed; 2 means the reverse.
							if (commentType == 1) {

								removeComment(comment.id);
							} else {
								removeThemeComment(comment.id);
							}

							if (workInfo != null) {
								workInfo.setComment_num(workInfo
										.getComment_num() - 1);
								commentView.setText(formatCount(workInfo
										.getComment_num()));
								dataChanged = true;
							}
						}
					}
				});

		sr.setUrl(AppUrls.PLAZA_DEL_COMMENT_URL);
		sr.setCacheable(true);
		sr.putParam("commentid", comment.id);
		sr.putParam("userid", currentUserId);
		sr.execute();
	}

	private void removeComment(int commentId) {
		SquareComment.SquareCommentInfo comment = null;
		for (SquareComment.SquareCommentInfo info : comments) {
			if (info.id == commentId) {
				comment = info;
				break;
			}
		}

		if (comment != null) {
			comments.remove(comment);
			commentAdapter.notifyDataSetChanged();
		}
	}

	private void removeThemeComment(int commentId) {
		SquareComment.SquareCommentInfo comment = null;
		for (SquareComment.SquareCommentInfo info : themeComments) {
			if (info.id == commentId) {
				comment = info;
				break;
			}
		}

		if (comment != null) {
			themeComments.remove(comment);
			themeCommentAdapter.notifyDataSetChanged();

			// Hides the top section once it is empty, as loadComments does for an empty result.
			if (themeComments.size() == 0) {
				themeCommentLayout.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Tapping a comment in the main list makes the next sent text a reply to it; the reply type
	 * stays until a comment is sent successfully.
	 */
	@Override
	public void onCommentClick(View view, int position) {
		replyCommentId = comments.get(position).id;
		replyType = REPLY_TYPE_SUB_COMMENT;
		refreshThemeComments(true);
	}

	@Override
	public void onCommentAction(View view, int position) {

	}

	private void deleteTag(int position) {
		int userId = AppUtils.getAppContext(activity).getUserId();

		ApiRequest sr = new ApiRequest(activity, null,
				new ApiRequest.ResultListener() {
					@Override
					public void onResult(Object result) {

					}
				});

		sr.setUrl(AppUrls.PLAZA_REPORT_COMMENT_URL);
		sr.putParam("userid", userId);
		sr.putParam("type", 0);
		sr.putParam("commentid", 0);
		sr.execute();
	}

	/**
	 * Applies the stored language to this activity's resources: 1 selects simplified Chinese and
	 * any other value the UK locale. The type is then stored back in AppContext.
	 */
	private void setLocale(int languageType) {

		Resources resources = getResources();
		Configuration configuration = resources.getConfiguration();
		// 获得屏幕参数：主要是分辨率，像素等。
		DisplayMetrics displayMetrics = resources.getDisplayMetrics();

		if (languageType == 1) {
			configuration.locale = Locale.SIMPLIFIED_CHINESE;
		} else if (languageType == 2) {
			configuration.locale = Locale.UK;
		} else {
			configuration.locale = Locale.UK;
		}

		resources.updateConfiguration(configuration, displayMetrics);

		AppContext appContext = AppUtils.getAppContext(this);

		if (appContext != null) {
			appContext.setLanguageType(languageType);
		}
	}

	/**
	 * Reapplies the locale and rereads the user id each time the screen returns, so a login made
	 * elsewhere takes effect on the owner controls.
	 */
	@Override
	protected void onResume() {

		super.onResume();

		int languageType = AppUtils.getAppContext(this).getLanguageType();
		setLocale(languageType);
		currentUserId = AppUtils.getAppContext(activity).getUserId();

		updateOwnerControls();
	}

	/**
	 * The result is set before the activity is finished, so the caller receives the changed
	 * counts.
	 */
	@OnClick(R.id.back_layout)
	void onBack() {
		saveResultAndExit();
		ActivityStack.getInstance().finishActivity(SquareDetailNewActivity.class);
	}

	/**
	 * Requests one page from commentStart. A non-empty page replaces the list when commentStart is
	 * 0 and is appended otherwise, then commentStart moves to the page's end. An empty or null
	 * page leaves both unchanged. The footer is reset when the request is dismissed.
	 */
	private void loadCommentPage(final boolean isIn) {
		ApiRequest sr = new ApiRequest(activity, SquareComment.class,
				new ApiRequest.ResultListener() {
					@Override
					public void onResult(Object result) {

						if (!isActive)
							return;
						if (result == null)
							return;
						SquareComment code = (SquareComment) result;
						if (code.data != null && code.data.size() > 0) {
							// Example: a first page ending at 10 fills the list and sets
							// commentStart to 10; the next load-more sends start 10 and appends.
							if (commentStart == 0) {
								comments.clear();
							}
							comments.addAll(code.data);
							commentAdapter.notifyDataSetChanged();
							commentStart = code.end;
						}
					}
				});
		sr.setDismissListener(new ApiRequest.DismissListener() {
			@Override
			public void onDismiss() {
				if (!isActive)
					return;
				rvContent.resetFooter();
			}
		});
		sr.setUrl(AppUrls.PLAZA_COMMENT_URL);
		sr.putParam("bid", workId);
		sr.putParam("start", commentStart);
		sr.putParam("type", 0);
		sr.putParam("commentid", 0);
		sr.putParam("userid", currentUserId);
		sr.execute();

	}

	/**
	 * Passes the whole picture list with the tapped index, along with workInfo and cdnPrefix; all
	 * of these are filled by loadDetail.
	 */
	private void openBigImage(int position) {

		Intent intent = new Intent(this, SquareBigImageActivity.class);
		intent.putExtra("workpiclist", workPics);
		intent.putExtra("title", authorText.getText().toString());
		intent.putExtra("position", position);
		intent.putExtra("workinfo", workInfo);
		intent.putExtra("cdn", cdnPrefix);
		startActivity(intent);
	}

	/**
	 * Loads the work detail and fills the header: related themes, author, time, content, ownership
	 * controls, counts, avatar, CDN prefix, collection state, tags, pictures and praise state.
	 * Gson parses obj's string form into SquareDetialInfo. onFinished counts the request so the
	 * loading dialog can close.
	 */
	private void loadDetail() {
		WorksListRequest request = new WorksListRequest(this, currentUserId,
				workId);
		request.setUiName(pageName);
		request.setListener(new BaseRequest.RequestListener() {
			@Override
			public void onSuccess(ApiError error, Map<String, Object> params,
					Map<String, File> files) {
			}

			@Override
			public void onResult(Object obj, Map<String, Object> params,
					Map<String, File> files) {
				if (!isActive)
					return;
				if (obj == null)
					return;
				Gson gson = new Gson();

				SquareDetialInfo detail = gson.fromJson(obj.toString(),
						new TypeToken<SquareDetialInfo>() {
						}.getType());

				themeText.setText(detail.getTheme());
				// Themes are copied into the list the builder holds, then buildViews redraws the
				// rows using the CDN base.
				if (detail.getSame_theme() != null
						&& detail.getSame_theme().size() > 0) {
					themes.clear();
					themes.addAll(detail.getSame_theme());
					themeAdapter.setImageBaseUrl(detail.getCdn());
					themeAdapter.buildViews();
					relatedLayout.setVisibility(View.VISIBLE);
				} else {
					relatedLayout.setVisibility(View.GONE);
				}

				workInfo = detail.getWork_info();
				if (workInfo != null) {
					authorText.setText(workInfo.getAuthor());
					headUrl = workInfo.getHead();
					String time = ApiUtils.formatTimeWithFlag(
							workInfo.getTime(), true);
					timeLabel.setText(time);
					if (!TextUtils.isEmpty(workInfo.getContent())) {
						contentText.setVisibility(View.VISIBLE);
						contentText.setText(workInfo.getContent());
					}

					// Ownership is checked against the work's user id. authorId is then replaced
					// and updateOwnerControls runs again, which for the owner sets the report text
					// to GONE rather than INVISIBLE.
					if (workInfo.getUserid() != currentUserId) {
						isOwner = false;
						reportText.setVisibility(View.VISIBLE);
						deleteButton.setVisibility(View.GONE);
					} else {
						isOwner = true;
						reportText.setVisibility(View.INVISIBLE);
						deleteButton.setVisibility(View.VISIBLE);
					}

					commentView.setText(formatCount(workInfo.getComment_num()));

					shareView.setText(formatCount(workInfo.getShare_count()));
					praiseView.setText(formatCount(workInfo.getPraise()));

					authorId = workInfo.getUserid();
					updateOwnerControls();
				}
				headerImage.setImageURI(Uri.parse(headUrl));

				// With no CDN in the server list, cdnPrefix is an empty string, so picture URLs
				// are just the thumb path; with no server list at all, it keeps its earlier value.
				if (detail.getSrc_server_list() != null) {
					if (detail.getSrc_server_list().getCdn() == null) {
						cdnPrefix = "";
					} else {
						cdnPrefix = detail.getSrc_server_list().getCdn();
					}
				}

				// collected is both a flag and the collection entry id: 0 means not collected, and
				// any other value is kept as bookId for removal.
				if (detail.getCollected() == 0) {
					isCollected = false;
					ivCollect.setImageResource(R.mipmap.icon_collect_no);

				} else {
					isCollected = true;
					ivCollect.setImageResource(R.mipmap.icon_collect);
					bookId = detail.getCollected();
				}
                // The tag fields are set before renderFlags, which reads workTags and
                // hasTagAddPermission and, through showAddTagButton, isOwner as set above.
                tagClicked = detail.getTaghit();
                hasTagAddPermission = detail.getTaged() != 0;
                workTags = detail.getWork_tag();
                renderFlags();
                workPics = detail.getWork_pic();

                // More than one picture uses the grid with the CDN prefix; exactly one shows a
                // single image from prefix plus thumb; zero pictures changes neither view.
                if (workPics.size() > 1) {
                    imageGrid.setVisibility(View.VISIBLE);
                    contentImage.setVisibility(View.GONE);
                    imageAdapter.setData(workPics, cdnPrefix);
                    imageAdapter.notifyDataSetChanged();
                } else if (workPics.size() == 1) {
                    imageGrid.setVisibility(View.GONE);
                    contentImage.setVisibility(View.VISIBLE);
                    WorkPic pic = workPics.get(0);
                    contentImage.setImageURI(Uri.parse(cdnPrefix
                            + pic.getThumb()));
                }

                // A praised value of 0 shows the unpraised icon and lets onPraise send a praise;
                // any other value marks the work as praised.
                if (detail.getPraised() == 0) {
                    praiseView
                            .setCompoundDrawablesWithIntrinsicBounds(
                                    getResources()
                                            .getDrawable(
                                                    R.mipmap.icon_square_favor),
                                    null, null, null);
                    isPraised = 0;
                } else {
                    isPraised = 1;
                    praiseView
                            .setCompoundDrawablesWithIntrinsicBounds(
                                    getResources()
                                            .getDrawable(
                                                    R.drawable.icon_square_normal_praise),
                                    null, null, null);
                }

			}

			@Override
			public void onFailure(ApiException error,
					Map<String, Object> params, Map<String, File> files) {
			}

			// Counts the finished request; with REQUEST_NONE at 1, this alone closes the dialog.
			@Override
			public void onFinished() {
				pendingRequests++;
				dismissLoadingIfDone();
			}
		});
		request.startTask();
	}

	/**
	 * Counts above 9999 are shown in units of 10,000 with one decimal, rounded half up, plus the
	 * suffix. For example, 12345 gives 1.2345, which rounds to 1.2 and shows 1.2万, and 10000 shows
	 * 1.0万. Up to 9999 the plain number is shown.
	 */
	private String formatCount(int count) {
		if (count > 9999) {
			float num = count / 10000f;
			String numbs = String.valueOf(num);
			BigDecimal bigdeNum = new BigDecimal(numbs);
			numbs = String.valueOf(bigdeNum.setScale(1, BigDecimal.ROUND_HALF_UP)
					.floatValue());
			return numbs + "万";
		} else {
			return String.valueOf(count);
		}
	}

	/**
	 * Closes the dialog once pendingRequests reaches REQUEST_NONE and resets the counter.
	 */
	private void dismissLoadingIfDone() {
		if (pendingRequests >= REQUEST_NONE) {
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}

			pendingRequests = 0;
		}
	}

	/**
	 * Shows the report reasons; the index picked is sent as the reason together with workId.
	 */
	private void onReport() {
		if (currentUserId == 0) {
			AppUtils.startActivity(activity, TestActivity.class);
		} else {
			SelectDialog dialog = new SelectDialog(this, -1, reportReasons,
					new SelectDialog.SelectListener() {

						@Override
						public void onCancel() {
						}

						@Override
						public void onItemSelected(int pos) {
							WorkReportRequest reportRequest = new WorkReportRequest(
									SquareDetailNewActivity.this, currentUserId,
									workId, pos);
							reportRequest.setUiName(pageName);
							reportRequest.startTask();
						}
					});
			dialog.setTitle(R.string.report_title);
			dialog.show();
		}
	}

	/**
	 * Handles the header clicks registered in bindHeaderViews by view id.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.square_hot_item_comment:
			commentInput.setFocusable(true);
			commentInput.requestFocus();
			((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
					.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			break;
		case R.id.square_hot_item_praise:
			onPraise();
			break;
		case R.id.tv_square_newst_report:
			onReport();
			break;

		case R.id.iv_work_delete:
			showDeleteDialog();
			break;
		case R.id.square_detail_item_share:
			showShareDialog(workInfo);
			break;
		case R.id.btn_flag:
			if (currentUserId == 0) {
				AppUtils.startActivity(activity, TestActivity.class);
			} else if (TextUtils.isEmpty(tagInput.getText().toString())) {
				AppUtils.showToast(activity, R.string.content_empty);
			} else {
				// Sends the typed tag for this work. The response's string form becomes the new
				// tag's id and must parse as an int, because the tag's click handlers call
				// Integer.parseInt on it; the name comes from the request params.
				TagAddRequest tagAddRequest = new TagAddRequest(this, currentUserId, workId, tagInput.getText().toString());
				tagAddRequest.setUiName(pageName);
				tagAddRequest.setListener(new BaseRequest.RequestListener() {
					@Override
					public void onSuccess(ApiError error, Map<String, Object> params, Map<String, File> files) {
					}

					@Override
					public void onResult(Object obj, Map<String, Object> params, Map<String, File> files) {
						// addTagView takes the new tag's label from tagInput, so it is cleared after.
						addTagView(obj.toString(), params.get("tag_name").toString());
						tagInput.setText("");
						tagInputPanel.setVisibility(View.GONE);
						// Adding sets hasTagAddPermission and hides the add button;
						// confirmDeleteTag reverses both.
						hasTagAddPermission = true;
						addTagButtonView.findViewById(R.id.ibtn_addflag).setVisibility(View.GONE);
					}

					@Override
					public void onFailure(ApiException error, Map<String, Object> params, Map<String, File> files) {
					}

					@Override
					public void onFinished() {
					}
				});
				tagAddRequest.startTask();
			}
			break;

		}
	}

	/**
	 * Asks for confirmation, then deletes the work. On success it broadcasts the work id, sets
	 * result code 4 with the same intent and finishes. The dialog is dismissed only on success.
	 */
	private void showDeleteDialog() {
		final PromptDialog dialog = new PromptDialog(this, true);
		Resources res = getResources();
		dialog.setMessage(res.getString(R.string.delete));
		dialog.setConfirmText(res.getString(R.string.yes));
		dialog.setCancelText(res.getString(R.string.no));
		dialog.setPromptListener(new PromptDialog.PromptDialogListener() {
			@Override
			public void onShow(PromptDialog dialog) {

			}

			@Override
			public void onConfirm(PromptDialog dialog) {
				WorksStringRequest deleteRequest = new WorksStringRequest(
						SquareDetailNewActivity.this, currentUserId, workId);
				deleteRequest.setUiName(pageName);
				deleteRequest.setListener(new BaseRequest.RequestListener() {

					@Override
					public void onSuccess(ApiError error,
							Map<String, Object> params,
							Map<String, File> files) {

					}

					@Override
					public void onResult(Object obj,
							Map<String, Object> params,
							Map<String, File> files) {
						dialog.dismiss();
						Intent intent = new Intent();
						intent.putExtra(DEL_WORK_ID_KEY, workId);
						intent.setAction("cn.kidstone.cartoon.square");
						sendBroadcast(intent);
						setResult(4, intent); // the deleted work, for a list that opened this screen for a result
						finish();
					}

					@Override
					public void onFailure(ApiException error,
							Map<String, Object> params,
							Map<String, File> files) {

					}

					@Override
					public void onFinished() {

					}
				});
				deleteRequest.startTask();
			}

			@Override
			public void onCancel(PromptDialog dialog) {
				dialog.dismiss();
			}

			@Override
			public void onDismiss(PromptDialog dialog) {

			}
		});
		dialog.show();
	}

	/**
	 * Praises the work once: a repeat only shows a toast. The button is disabled while the request
	 * runs to block a second tap. Success swaps the icon, plays a pulse, adds one to the count and
	 * sets isPraised and praiseChanged; failure only re-enables the button.
	 */
	private void onPraise() {
		if (isPraised == 1) {
			Toast.makeText(activity, R.string.already_like,
					Toast.LENGTH_SHORT).show();
		} else {
			if (currentUserId == 0) {
				AppUtils.startActivity(activity, TestActivity.class);

			} else {
				praiseView.setEnabled(false);
				WorksInfoRequest praiseRequest = new WorksInfoRequest(this,
						currentUserId, workId);
				praiseRequest.setUiName(pageName);
				praiseRequest.setListener(new BaseRequest.RequestListener() {
					@Override
					public void onSuccess(ApiError error,
							Map<String, Object> params,
							Map<String, File> files) {
						praiseView.setEnabled(true);
					}

					@Override
					public void onResult(Object obj,
							Map<String, Object> params,
							Map<String, File> files) {

						praiseView
								.setCompoundDrawablesWithIntrinsicBounds(
										getResources()
												.getDrawable(
														R.drawable.icon_square_normal_praise),
										null, null, null);
						// Scales from 1.0 to 1.5 about the view's centre for 300 ms; with
						// fillAfter false, the view returns to normal size afterwards.
						ScaleAnimation praiseAnimation = new ScaleAnimation(
								1.0f, 1.5f, 1.0f, 1.5f, Animation.RELATIVE_TO_SELF,
								0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
						praiseAnimation.setDuration(300);
						praiseAnimation.setFillAfter(false);
						praiseView.startAnimation(praiseAnimation);
						if (workInfo != null) {
							workInfo.setPraise(workInfo.getPraise() + 1);
							praiseView.setText(formatCount(workInfo.getPraise()));
							dataChanged = true;
						}
						praiseView.setEnabled(true);
						isPraised = 1;
						praiseChanged = 1;

					}

					@Override
					public void onFailure(ApiException error,
							Map<String, Object> params,
							Map<String, File> files) {
						praiseView.setEnabled(true);
					}

					@Override
					public void onFinished() {

					}
				});

				praiseRequest.startTask();
			}
		}

	}

	/**
	 * Inserts a newly added tag with a count of 0, unless flowLayout already holds 10 children,
	 * which include the add button. Its remove and tap handlers work like those in renderFlags but
	 * use the given id and name.
	 */
	private void addTagView(final String tagId, final String tagName) {
		int maxTags = 10;
		if (flowLayout.getChildCount() < maxTags) {


			final View tagView = LayoutInflater.from(this).inflate(
					R.layout.item_square_flag, null);
			final TextView tagNameView = (TextView) tagView
					.findViewById(R.id.tv_flag);
			LinearLayout tagLayout = (LinearLayout) tagView
					.findViewById(R.id.ll_flag);
			final TextView tagCountView = (TextView) tagView
					.findViewById(R.id.tv_praisecount);
			ImageButton removeButton = (ImageButton) tagView
					.findViewById(R.id.ibtn_flagdel);
			removeButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					confirmDeleteTag(flowLayout.indexOfChild(tagView),
								tagName, Integer.parseInt(tagId));

				}
			});

			tagNameView.setText(tagInput.getText().toString());
			tagCountView.setText("(" + 0 + ")");
			tagLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (isDeleteMode) {
						confirmDeleteTag(flowLayout.indexOfChild(tagView),
									tagName, Integer.parseInt(tagId));

					} else {
						// A tap praises the tag only while tagClicked is 0, and tagClicked is set
						// right away, before the response arrives.
						if (tagClicked == 0) {
							praiseTag(tagNameView, tagCountView, tagId, tagName);
							tagClicked = 1;
						}
					}
				}

			});

			// The add button stays the last child.
			if (flowLayout.getChildCount() != 0) {
				flowLayout.addView(tagView, flowLayout.getChildCount()
						- 1);
			} else {
				flowLayout.addView(tagView);
			}

		}
	}

	/**
	 * Sends a praise for a tag added in this session; since such a tag starts at 0, success shows
	 * (1).
	 */
	private void praiseTag(final TextView tagNameView,
			final TextView tagCountView, final String tagId,
			final String tagName) {

					WorksTagRequest request = new WorksTagRequest(this, currentUserId, workId, Integer.parseInt(tagId));
					request.setUiName(pageName);
					request.setListener(new BaseRequest.RequestListener() {
						@Override
						public void onSuccess(ApiError error, Map<String, Object> params, Map<String, File> files) {

						}

						@Override
						public void onResult(Object obj, Map<String, Object> params, Map<String, File> files) {
							tagNameView.setText(tagName);
							tagCountView.setText("(" + 1 + ")");
						}

						@Override
						public void onFailure(ApiException error, Map<String, Object> params, Map<String, File> files) {

						}

						@Override
						public void onFinished() {

						}

					});
					request.startTask();
	}

	/**
	 * Clears flowLayout and builds one view per tag in workTags, showing its name and count. Each
	 * tap either praises the tag or, in delete mode, asks to delete it. The add control is
	 * appended when there are no tags or fewer than 9.
	 */
	public void renderFlags() {
		flowLayout.reset();
		if (workTags == null || workTags.size() == 0) {
			showAddTagButton(true);
		} else {
			for (int i = 0; i < workTags.size(); i++) {

				final View tagView = LayoutInflater.from(this).inflate(
						R.layout.item_square_flag, null);
				final TextView tagNameView = (TextView) tagView
						.findViewById(R.id.tv_flag);
				LinearLayout tagLayout = (LinearLayout) tagView
						.findViewById(R.id.ll_flag);
				final TextView tagCountView = (TextView) tagView
						.findViewById(R.id.tv_praisecount);
				tagNameView.setText(workTags.get(i).getTag_name());
				tagCountView.setText("(" + workTags.get(i).getCount() + ")");

				ImageButton removeButton = (ImageButton) tagView
						.findViewById(R.id.ibtn_flagdel);
				// index is the tag's place in workTags and is used to read its id and name. The
				// view's place in flowLayout is looked up at click time, because deletions shift
				// it.
				final int index = i;
				tagLayout.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (currentUserId == 0) {
							AppUtils.startActivity(activity, TestActivity.class);
						} else {
							if (isDeleteMode) {
								confirmDeleteTag(flowLayout.indexOfChild(tagView),
										workTags.get(index).getTag_name(),
										workTags.get(index).getId());
							} else {
								if (tagClicked == 0) {
									WorksTagRequest request = new WorksTagRequest(
											SquareDetailNewActivity.this,
											currentUserId, workId, workTags.get(
													index).getId());
									request.setUiName(pageName);
									request.setListener(new BaseRequest.RequestListener() {
										@Override
										public void onSuccess(ApiError error,
												Map<String, Object> params,
												Map<String, File> files) {

										}

										@Override
										public void onResult(Object obj,
												Map<String, Object> params,
												Map<String, File> files) {
											// The shown count is the loaded count plus one;
											// workTags itself is not changed, and tagClicked
											// blocks another praise.
											int oldcount = workTags.get(index)
													.getCount();
											int newcount = oldcount + 1;
											tagNameView.setText(workTags.get(
													index).getTag_name());
											tagCountView.setText("(" + newcount
													+ ")");
											tagClicked = 1;
										}

										@Override
										public void onFailure(ApiException error,
												Map<String, Object> params,
												Map<String, File> files) {

										}

										@Override
										public void onFinished() {

										}
									});
									request.startTask();
								}
							}
						}
					}
				});
				removeButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						confirmDeleteTag(flowLayout.indexOfChild(tagView),
								workTags.get(index).getTag_name(),
								workTags.get(index).getId());
					}
				});
				flowLayout.addView(tagView);
			}
			// With 9 or more tags, no add control is appended.
			if (workTags.size() < 9) {
				showAddTagButton(false);
			}
		}
	}

	/**
	 * One dialog is reused, and each call replaces its message and listener, so confirming acts on
	 * the latest tag. position is read when the dialog opens and is used to remove the view after
	 * the server confirms.
	 */
	private void confirmDeleteTag(final int position, final String tagName,
			final int tagId) {
		if (tagDeleteDialog == null) {
			tagDeleteDialog = new PromptDialog(this, true);
		}
		Resources res = getResources();
		tagDeleteDialog.setMessage(getString(R.string.isdelete) + tagName
				+ getString(R.string.label) + "?");
		tagDeleteDialog.setConfirmText(res.getString(R.string.yes));
		tagDeleteDialog.setCancelText(res.getString(R.string.no));
		tagDeleteDialog.setPromptListener(new PromptDialog.PromptDialogListener() {
					@Override
					public void onShow(PromptDialog dialog) {

					}

					@Override
					public void onConfirm(final PromptDialog dialog) {

				TagIdRequest request = new TagIdRequest(
						SquareDetailNewActivity.this, currentUserId, tagId);
				request.setUiName(pageName);
				request.setListener(new BaseRequest.RequestListener() {
					@Override
					public void onSuccess(ApiError error,
							Map<String, Object> params,
							Map<String, File> files) {

					}

					@Override
					public void onResult(Object obj,
							Map<String, Object> params,
							Map<String, File> files) {
						dialog.dismiss();
						flowLayout.removeViewAt(position);
						addTagButtonView.findViewById(R.id.ibtn_addflag)
								.setVisibility(View.VISIBLE);
						// Deletion reopens tag adding: the add button shows again,
						// hasTagAddPermission clears and tagClicked resets so another tag can be
						// praised.
						hasTagAddPermission = false;
						tagSubmitButton.setEnabled(true);
						tagClicked = 0;
					}

					@Override
					public void onFailure(ApiException error,
							Map<String, Object> params,
							Map<String, File> files) {

					}

					@Override
					public void onFinished() {

					}
				});
				request.startTask();
			}

			@Override
			public void onCancel(PromptDialog dialog) {
				dialog.dismiss();
			}

			@Override
			public void onDismiss(PromptDialog dialog) {

			}
		});
		tagDeleteDialog.show();
	}

	/**
	 * Inflates the add/delete-mode control once and appends it to flowLayout. The add button
	 * toggles the tag input panel; the delete-mode button flips isDeleteMode and shows or hides
	 * the remove button on every child except the last. Non-owners get no delete-mode button, and
	 * users with hasTagAddPermission set get no add button.
	 */
	private void showAddTagButton(boolean noTags) {

		if (addTagButtonView == null) {
			addTagButtonView = LayoutInflater.from(this).inflate(
					R.layout.item_square_add, null);
		}
		ImageButton addButton = (ImageButton) addTagButtonView
				.findViewById(R.id.ibtn_addflag);
		ImageButton removeButton = (ImageButton) addTagButtonView
				.findViewById(R.id.ibtn_delflag);
		addButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (tagInputPanel.getVisibility() == View.GONE) {
					tagInputPanel.setVisibility(View.VISIBLE);
				} else {
					tagInputPanel.setVisibility(View.GONE);
				}

			}
		});
		removeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The last child is the add button itself.
				if (isDeleteMode) {
					isDeleteMode = false;
					for (int i = 0; i < flowLayout.getChildCount()
							- 1; i++) {
						flowLayout
								.getChildAt(i)
								.findViewById(R.id.ibtn_flagdel)
								.setVisibility(View.GONE);
					}
				} else {
					isDeleteMode = true;
					for (int i = 0; i < flowLayout.getChildCount()
							- 1; i++) {
						flowLayout
								.getChildAt(i)
								.findViewById(R.id.ibtn_flagdel)
								.setVisibility(View.VISIBLE);
					}
				}

			}
		});
		if (!isOwner) {
			removeButton.setVisibility(View.GONE);
		}
		if (hasTagAddPermission) {
			addButton.setVisibility(View.GONE);
		}
		flowLayout.addView(addTagButtonView);
	}

	/**
	 * Builds the share payload from the work and its server id. The dialog and its listener are
	 * created once and reused, and a completed share calls recordShare with the platform name.
	 */
	private void showShareDialog(SquareNewstInfo squareNewstInfo) {
		ShareContent payload = ShareHelper.buildSquareNewsPayload(
				squareNewstInfo, SquareDetailNewActivity.this, AppUrls.getPlazaUrl(squareNewstInfo.getSrc_server_id()));

		if (shareDialog == null) {
			shareDialog = new ShareDialog2(this, new ShareAction(this),
					squareNewstInfo, this, cdnPrefix, 2);
			shareDialog
					.setShareListener(new UMShareListener() {

						@Override
						public void onStart(SHARE_MEDIA share_media) {

						}

						@Override
						public void onResult(SHARE_MEDIA share_media) {
							recordShare(share_media.toString());
						}

						@Override
						public void onError(SHARE_MEDIA share_media,
                                            Throwable throwable) {

						}

						@Override
						public void onCancel(SHARE_MEDIA share_media) {

						}
					});
		}
		shareDialog.setResultListener(payload);
		shareDialog.show();
	}

	/**
	 * Raises the local share count first, then reports the platform to the server without acting
	 * on the reply.
	 */
	private void recordShare(String name) {
		if (workInfo != null) {
			workInfo.setShare_count(workInfo.getShare_count() + 1);
			shareView.setText(formatCount(workInfo.getShare_count()));
			dataChanged = true;
		}
		ApiRequest sr = new ApiRequest(activity, null,
				new ApiRequest.ResultListener() {
					@Override
					public void onResult(Object result) {

					}
				});

		sr.setUrl(AppUrls.PLAZA_SHARE_SUCCESS_URL);
		sr.setCacheable(true);
		sr.putParam("userid", currentUserId);
		sr.putParam("works_id", workId);
		sr.putParam("platform", name);
		sr.execute();
	}

	/**
	 * Lets the share library handle its own results first. Request 10 with RESULT_OK resets
	 * commentStart so the comment list reloads from the first page.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		ShareHelper.handleActivityResult(this, requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 10:
				commentStart = 0;
				loadCommentPage(false);
				break;
			}
		}
	}

	/**
	 * The back key also sets the result before finishing.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			saveResultAndExit();
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Sets RESULT_OK only when dataChanged; otherwise no result is set. The counts are added only
	 * when workInfo has loaded, while id and praise are always added. It does not finish the
	 * activity; its callers do.
	 */
	public void saveResultAndExit() {
		if (dataChanged) {
			Intent intent = new Intent();
			if (workInfo != null) {
				intent.putExtra(COMMENT_COUNT_KEY, workInfo.getComment_num());
				intent.putExtra(SHARE_COUNT_KEY, workInfo.getShare_count());
				intent.putExtra(FAVOR_COUNT_KEY, workInfo.getPraise());
			}
			intent.putExtra("id", workId); // not DEL_WORK_ID_KEY: the theme and god lists drop that work on RESULT_OK
			intent.putExtra("praise", praiseChanged);
			setResult(RESULT_OK, intent);
		}
	}

	/**
	 * Dismisses the dialog so its window does not outlive the activity, unbinds the views and
	 * clears isActive, so that later callbacks return early.
	 */
	@Override
	protected void onDestroy() {
		if (loadingDialog != null) {
			if (loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
			loadingDialog = null;
		}
		super.onDestroy();

		ButterKnife.unbind(this);
		isActive = false;
	}
}
