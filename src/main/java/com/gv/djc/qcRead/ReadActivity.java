/*
 * A full-screen novel reader that shows the pages of several adjacent chapters as one flat list in
 * a TouchViewPager. A chapter is read from a cache or download folder, or queued for download when
 * the folder is missing; a worker thread then splits it into pages with ReadSettings. The worker
 * posts a Message code to handler, whose cases splice the staged previous, current and next
 * chapter page lists into pageLoader.getPages() and move the pager. Boolean fields shared by the
 * UI and worker threads decide which code a finished load produces, so every caller sets them
 * before calling loadChapter. Taps, swipes, volume keys, menu buttons and the seek bar all go
 * through that same path.
 */
package com.gv.djc.qcRead;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.gv.app.AppConstants;
import com.gv.app.AppContext;
import com.gv.app.R;
import com.gv.djc.comment.PageRequest;
import com.gv.djc.dispatch.TouchGestureTracker;
import com.gv.djc.model.ApiConfig;
import com.gv.djc.qcbean.BaseBean;
import com.gv.djc.qcbean.BookFlagBean;
import com.gv.djc.qcbean.ChapterInfo;
import com.gv.djc.qcbean.PageBean;
import com.gv.djc.qcbean.ParagraphBean;
import com.gv.djc.qcdownload.DownloadManager;
import com.gv.djc.qcdownload.DownloadQueue;
import com.gv.djc.qcdownload.DownloadTask;
import com.gv.djc.qcdownload.QcDownloadList;
import com.gv.djc.ui.BaseActivity;
import com.gv.djc.ui.NovelFinishRecommendActivity;
import com.gv.djc.ui.TestActivity;
import com.gv.djc.util.BitmapUtils2;
import com.gv.djc.util.BrightnessUtils;
import com.gv.djc.util.FileUtils;
import com.gv.djc.widget.TextLoadingDialog;
import com.netlib.http.client.result.ApiErrorInfo;
import com.netlib.http.client.result.ResponseInfo;
import com.netlib.http.client.helper.RequestHelper;

import common.viewpagerindicator.TouchViewPager;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * 阅读界面
 */
public class ReadActivity extends BaseActivity implements View.OnClickListener, PageAdapter.RetryListener {

	/**
	 * Also passed to setPageName in initViews.
	 */
	String TAG = "ReadActivity";
	ImageButton backButton;
	ImageButton flagButton;
	TouchViewPager pager;
	TextView titleView;
	/**
	 * pageLoader.getPages() is the flat page list the pager shows; getChapterPages() holds only
	 * the pages of the chapter that was paginated last.
	 */
	ReadSettings pageLoader;

	RelativeLayout loadingLayout;
	TextView loadingText;
	TextLoadingDialog loadingDialog;

	int screenHeight;
	int screenWidth;
	/**
	 * Last value (0–100) reported by the chapter progress bar; it is applied only when the user
	 * lifts the finger, in seekToProgress.
	 */
	int seekProgress;

	boolean firstLoad = true; // 章节是否第一次加载
	boolean fontChanging = false; // 标志字体大小是否正在改变

	// 当前章节的页面集合
	ArrayList<PageBean> currentChapterPages = new ArrayList<PageBean>();

	/**
	 * These staging lists, with currentChapterPages, are filled on the worker thread and merged
	 * into pageLoader.getPages() by handler cases 1, 3 and 4; onDestroy sets them to null.
	 */
	ArrayList<PageBean> prevChapterPages = new ArrayList<PageBean>(); // 上一章的页面集合
	ArrayList<PageBean> nextChapterPages = new ArrayList<PageBean>(); // 下一章

	boolean loadingPrevChapter = false; // 是否上一章
	boolean loadingNextChapter = false; // 是否加载下一章页面
	/**
	 * While prevFirst or nextFirst is true, a finished load of that side is staged in its list
	 * instead of being shown at once (see loadChapterPages).
	 */
	boolean prevFirst = true; // 判断是不是先加加载的是不是上一章
	boolean nextFirst = true; // 同上，下一章
	boolean openedFlagPage = false;
	boolean jumpingChapter = false; // 标志是否跳转章节

	/**
	 * X position at ACTION_DOWN, used to tell a tap (under 50 px of movement) from a swipe.
	 */
	float downX;
	float touchStartY;

	// 手指滑动的方向
	private MoveDirection direction = MoveDirection.Move_None;
	/**
	 * Direction of the last finished swipe, set by the scroll listener and read by onPageSelected
	 * to decide which neighbouring chapter to preload.
	 */
	enum MoveDirection {
		Move_Left, Move_Right, Move_None
	}

	RelativeLayout topLayout; // 上部菜单
	LinearLayout bottomLayout; // 下部菜单
	LinearLayout settingLayout; // 系统设置

	// 顶部菜单view
	TextView chapterNameView;
	TextView batteryView;
	TextView timeView;
	ImageView netStateView;
	RelativeLayout notifyLayout;

	BatteryReceiver batteryReceiver; // 系统电池广播
	TimeTickReceiver timeReceiver; // 系统时间广播
	NetworkStateReceiver netStateReceiver; // 网络状态广播

	int bookId;
	String bookName;
	String bookThumb;
	private boolean collected; // 是否收藏

	/**
	 * Index into chapters; loadChapter sets it, and the download callback passes it back to
	 * openChapter.
	 */
	int chapterIndex; // 当前阅读的章节号

	// 底部菜单view
	SeekBar progressBar;
	TextView preChapterView;
	TextView nextChapterView;

	Button menuButton;
	Button settingButton;

	// 系统设置中的菜单
	Button nightButton;
	SeekBar lightBar;

	boolean nightMode; // 是否夜间模式

	PageAdapter pageAdapter;
	RelativeLayout parentLayout;
	ArrayList<ChapterInfo> chapters; // 所有的章节
	/**
	 * Stays true from creation until a load settles; while it is true, edge swipes, the chapter
	 * buttons, the bookmark button and the font buttons do nothing.
	 */
	boolean busy = true; // 是否正在加载
	/**
	 * Set by prevChapterFromPage so that case 6 lands on the last page of the chapter that was
	 * just prepended.
	 */
	boolean prevChapterJump = false;
	/**
	 * This is a position in pageLoader.getPages(), not a page number inside one chapter.
	 */
	int currentPage = 0; // 当前的页数
	/**
	 * In-chapter index of the page that was showing when a previous-chapter load started; case 6
	 * adds it to the new chapter's page count so the same page stays in view after prepending.
	 */
	int prevChapterPageIndex = 0; // 上一章节跳转锚点
	String markIndex = null; // 书签索引
	/**
	 * Keeps its old value if no page contains the bookmarked paragraph.
	 */
	int markChapterIndex; // 书签索引对应的页码
	/**
	 * Copied in startDownloadTask and reused by the download callback to reopen the chapter with
	 * the same flag.
	 */
	boolean needLoadTwo; // 是否加载相邻的章节
	ImageView guideView; // 首次阅读引导画面
	/**
	 * Per-book queue from DownloadManager, obtained in startDownload; chapter downloads are added
	 * to its list.
	 */
	protected DownloadQueue downloadTask;
	protected DownloadManager downloadManager;
	/**
	 * Direction of the pending download; the task callback reads it to decide whether the reopened
	 * chapter goes in front or behind.
	 */
	boolean loadingPrev;
	/**
	 * Set to true once an offline or damaged-chapter placeholder is inserted; while true,
	 * onPageSelected skips preloading.
	 */
	boolean hasPrevLoaded = false;
	boolean hasNextLoaded = false;
	/**
	 * True from onRetry until case 3 rebuilds the list; it blocks a second retry and forces
	 * message code 3.
	 */
	boolean loadingPage = false;
	/**
	 * Pager position of the placeholder page being retried; -1 means there is no retry target.
	 */
	int targetPage = -1;
	AppContext appContext;
	/**
	 * Set in onDestroy so handler drops messages that worker threads post after the activity is
	 * gone.
	 */
	private boolean destroyed = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, which comes a few lines later.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		appContext = (AppContext) getApplicationContext();
		pageLoader = ReadSettings.getInstance(this);

		// Screen size in pixels, used by PageAdapter for page layout and by the touch listener for
		// its tap zones.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenHeight = dm.heightPixels;
		screenWidth = dm.widthPixels;
		setContentView(R.layout.ac_read);

		// The adapter is created before initViews because initViews calls
		// pageAdapter.setNightMode.
		pageAdapter = new PageAdapter(this, screenWidth, screenHeight, this);
		initViews();
		pager.setAdapter(this.pageAdapter);

		Intent intent = getIntent();
		// chapterinfo is the chapter to open and chapterlist is the whole chapter list; later
		// lookups by chapter number index into chapters.
		ChapterInfo information = (ChapterInfo) intent
				.getSerializableExtra("chapterinfo");
		chapters = (ArrayList<ChapterInfo>) intent
				.getSerializableExtra("chapterlist");
		bookName = intent.getStringExtra("bookName");
		bookThumb = intent.getStringExtra("bookThumb");
		bookId = intent.getIntExtra("bookid", 0);
		collected = intent.getBooleanExtra("collected", false);

		// mindex is a bookmarked paragraph number kept as a string; loadChapterPages parses it
		// with Integer.parseInt.
		if (intent.hasExtra("mindex")) {
			markIndex = intent.getStringExtra("mindex");
		}
		titleView.setText(bookName);

		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Every change of page refreshes the bookmark icon, the progress bar, the title
				// percentage and the read record for the page now shown.
				currentPage = position;
				PageBean bean = pageLoader.getPages().get(position);
				if (bean.isFlag()) {
					flagButton.setImageResource(R.drawable.iv_bookflaged);
				} else {
					flagButton.setImageResource(R.drawable.iv_bookflag);
				}
				updateSeekProgress(bean);
				// The percentage uses the zero-based page index, so page index 3 of 10 shows 30%.
				chapterNameView.setText(bean.getChapterName() + "  " + bean.getIndex() * 100
						/ bean.getPagecount() + "%");
				ensureBookRecord(bean);

				// Preloading: after a left swipe that reaches the third item from the end, the
				// next chapter is loaded; with 20 items, reaching item 17 triggers it. After a
				// right swipe that reaches item 2, the previous chapter is loaded.
				if (direction == MoveDirection.Move_Left) {
					if (pager.getCurrentItem() == pager.getAdapter().getCount() - 3) {
						if (!hasPrevLoaded) {

							int chapterIndex = pageLoader.getPages()
									.get(currentPage).getChapterNumber();
							// Loads only when a later chapter exists; jumpingChapter makes case 7
							// append without moving the pager.
							if (chapterIndex < chapters.size() - 1) {
								loadingNextChapter = true;
								jumpingChapter = true;
								prevFirst = false;
								nextFirst = false;
								chapterIndex += 1;
								loadChapter(chapterIndex, false, false);
							}
						}
					}
				} else if (direction == MoveDirection.Move_Right) {
					if (pager.getCurrentItem() == 2) {
						if (!hasNextLoaded) {

							int chapterNumber = pageLoader.getPages()
									.get(currentPage)
									.getChapterNumber();

							// Remembered so that case 6 can shift the pager by the prepended
							// chapter's length and keep this page visible.
							prevChapterPageIndex = pageLoader
									.getPages()
									.get(currentPage)
									.getIndex();
							if (chapterNumber > 0) {
								jumpingChapter = true;
								loadingPrevChapter = true;
								nextFirst = false;
								prevFirst = false;
								prevChapterJump = false;
								loadChapter(chapterNumber - 1, true, false);
							}
						}
					}
				}
				// Any page change closes open menus, including the settings panel.
				if (topLayout.getVisibility() == View.VISIBLE) {
					topLayout.setVisibility(View.GONE);
					bottomLayout.setVisibility(View.GONE);
					settingLayout.setVisibility(View.GONE);
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		// 翻页监听
		pager.setOnScorllImageListener(new TouchViewPager.OnScrollImageListener() {
			@Override
			public void onScrollImage(TouchGestureTracker tracker) {
				// Only finished, uncancelled slides count, and they act only at the very ends of
				// the list, where the pager cannot move any further by itself.
				if (tracker.isSlideFinished() && !tracker.isCancelled()) {
					if (tracker.getSlideDirection() == 2) {
						// 手指向左滑动，下一页/章
						direction = MoveDirection.Move_Left;
						// At the last item, the last chapter shows a toast and the
						// finish-recommendation screen; otherwise the next chapter is loaded
						// unless a load is already running.
						if (pager.getCurrentItem() == pager.getAdapter().getCount() - 1) {
							int chapterIndex = pageLoader.getPages()
									.get(currentPage)
									.getChapterNumber();
							if (chapterIndex == chapters.size() - 1) {
								Toast.makeText(ReadActivity.this, "\u6ca1\u6709\u66f4\u591a\u4e86",
										Toast.LENGTH_SHORT).show();
								showFinishRecommend();
							} else if (!busy) {
								loadingDialog.show();
								// busy is set before the load starts; a handler case clears it
								// when the load settles.
								busy = true;
								nextChapterOnClick(currentPage);
								hideMenus();
							}
						}
					} else if (tracker.getSlideDirection() == 3) {
						// 手指向右滑动，上一页/章
						direction = MoveDirection.Move_Right;
						// At item 0, chapter 0 only shows a toast; otherwise prevChapterFromPage
						// loads the previous chapter and lands on its last page.
						if (pager.getCurrentItem() == 0) {
							int chapterIndex = pageLoader.getPages()
									.get(currentPage)
									.getChapterNumber();
							if (chapterIndex == 0) {
								Toast.makeText(ReadActivity.this, "\u5df2\u7ecf\u662f\u7b2c\u4e00\u7ae0",
										Toast.LENGTH_SHORT).show();
							} else {
								if (!busy) {
									loadingDialog.show();
									busy = true;
									prevChapterFromPage(currentPage);
									hideMenus();
								}
							}
						}
					}
				}
			}
		});

		// Keeps two pages on each side of the current one built.
		pager.setOffscreenPageLimit(2);

		// Taps are sorted by x position: under 30% of the width goes back, 30–60% toggles the
		// menus (only between 11/32 and 21/32 of the height), and anything else goes forward. On a
		// 1080×1920 screen that is x < 324, 324–648 with y 660–1260, and the rest. The listener
		// returns false so the pager still handles swipes.
		pager.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					downX = event.getX();
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					// Movement under 50 px between down and up counts as a tap rather than a
					// swipe.
					if (Math.abs(event.getX() - downX) < 50) {
						if (event.getX() > 0
								&& event.getX() < screenWidth * 0.3) {
							turnPrevious();

						} else if (event.getX() >= (screenWidth * 0.3)
								&& event.getX() <= (screenWidth * 0.6)) {
							if (event.getY() >= (screenHeight * 11 / 32)
									&& event.getY() <= (screenHeight * 21 / 32)) {
								if (topLayout.getVisibility() == View.VISIBLE) {
									topLayout.setVisibility(View.GONE);
									bottomLayout.setVisibility(View.GONE);
									settingLayout.setVisibility(View.GONE);
								} else {
									topLayout.setVisibility(View.VISIBLE);
									bottomLayout.setVisibility(View.VISIBLE);
								}
							}
						} else {
							turnNext();
						}
					}
				}
				return false;
			}
		});
		// The loading layout covers the reader until a handler case hides it once the first
		// chapters are shown.
		loadingLayout.setVisibility(View.VISIBLE);

		// findChapterIndex returns -1 for a cid that is not in the list; the field then falls back
		// to 0.
		int chapterIndex = findChapterIndex(information.getCid());
		if (chapterIndex != -1) {
			this.chapterIndex = chapterIndex;
		} else {
			this.chapterIndex = 0;
		}

		// The download queue and its callback must exist before loadChapter, because openChapter
		// may start a download.
		startDownload(bookId);

		loadingDialog = new TextLoadingDialog(this, true);
		// needLoadTwoChapter = true starts the first-load chain that begins with message code 2.
		loadChapter(chapterIndex, false, true);

		reportPopularity(bookId);

	}

	/**
	 * Moves one page back. At item 0 it loads the previous chapter with jumpingChapter set, so
	 * case 6 keeps the same page in view; at chapter 0 it shows a toast.
	 */
	private void turnPrevious() {
		if (currentPage > 0) {
			currentPage = currentPage - 1;
			pager.setCurrentItem(currentPage);
		} else if (currentPage == 0) {
			if (pageLoader.getPages().get(currentPage)
					.getChapterNumber() > 0) {
				int chapterNumber = pageLoader.getPages().get(currentPage)
						.getChapterNumber();
				prevChapterPageIndex = pageLoader.getPages()
						.get(currentPage).getIndex();
				if (chapterNumber > 0) {
					jumpingChapter = true;
					loadingPrevChapter = true;
					prevFirst = false;
					nextFirst = false;
					prevChapterJump = false;
					loadChapter(chapterNumber - 1, true, false);
				}
			} else {
				Toast.makeText(ReadActivity.this, "\u5df2\u7ecf\u662f\u7b2c\u4e00\u7ae0",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Moves one page forward. At the last item it loads the next chapter with jumpingChapter set,
	 * so case 7 appends it without moving; on the last chapter it shows a toast and the
	 * finish-recommendation screen.
	 */
	private void turnNext() {
		if (currentPage < pageLoader.getPages().size() - 1) {
			currentPage = currentPage + 1;
			pager.setCurrentItem(currentPage);
		} else if (pageLoader.getPages().get(currentPage)
				.getChapterNumber() < chapters.size() - 1) {
			int chapterNumber = pageAdapter.pages
					.get(currentPage).getChapterNumber();
			if (chapterNumber < chapters.size() - 1) {
				loadingNextChapter = true;
				jumpingChapter = true;
				prevFirst = false;
				nextFirst = false;
				chapterNumber += 1;
				loadChapter(chapterNumber, false, false);
			}
		} else {
			Toast.makeText(ReadActivity.this, "\u6ca1\u6709\u66f4\u591a\u4e86",
					Toast.LENGTH_SHORT).show();
			showFinishRecommend();
		}
	}

	/**
	 * Adds a (user, book, chapter) record through the API client when none exists yet. Type-2
	 * pages are skipped; those are the single-page placeholders built for an offline or damaged
	 * chapter.
	 */
	private void ensureBookRecord(PageBean bean) {
		if (bean.getType() != 2) {
			if (appContext.getApiClient()
					.getBookRecord(appContext.getUserId(),
							bean.getBid(),
							bean.getCid()) == null) {
				appContext.getApiClient().addBookRecord(appContext
						.getUserId(), bean.getBid(), bean.getCid());
			}
		}
	}

	private void updateChapterTitle(PageBean bean) {

		// Integer percentage of the way through the chapter; getPagecount must not be 0.
		int index = bean.getIndex();
		int count = bean.getPagecount();
		chapterNameView.setText(bean.getChapterName() + "  " + index * 100
				/ count + "%");
	}

	/**
	 * 显示完本推荐页面
	 */
	private void showFinishRecommend() {
		// Passes the book id, name, cover and collected flag to the recommendation screen.
		Intent intent = new Intent(ReadActivity.this,
				NovelFinishRecommendActivity.class);
		intent.putExtra("bookid", bookId);
		intent.putExtra("name", bookName);
		intent.putExtra("thumb", bookThumb);
		intent.putExtra("collected", collected);
		startActivity(intent);
	}

	/**
	 * Shows a full-screen guide image over the reader the first time only. The preference is
	 * written before the image is added, so it never appears again; tapping the image removes it.
	 */
	private void showFirstReadGuide() {
		SharedPreferences sp = getSharedPreferences("isFirstRead",MODE_PRIVATE);
		if (sp.getBoolean("isFirstRead", true)) {
			SharedPreferences.Editor editor = sp.edit();
			editor.putBoolean("isFirstRead", false);
			// commit writes the flag synchronously.
			editor.commit();

			if (guideView == null) {
				guideView = new ImageView(appContext);
				Bitmap bm = BitmapUtils2.readBitmap(appContext,
						R.drawable.novel_read);
				guideView.setImageBitmap(bm);
				guideView.setScaleType(ImageView.ScaleType.FIT_XY);
				guideView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						parentLayout.removeView(guideView);
					}
				});
			}
			ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			parentLayout.addView(guideView, lp);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Only intents carrying again = true reset the reader; others leave the current state
		// alone.
		boolean again = intent.getBooleanExtra("again", false);
		if (again) {
			// Opening from the chapter list or a bookmark again restarts the first-load sequence
			// from the chosen chapter, at the bookmark's page if there is one.
			firstLoad = true;
			prevFirst = true;
			nextFirst = true;
			loadingPrevChapter = false;
			loadingNextChapter = false;
			prevChapterPages.clear();
			nextChapterPages.clear();
			loadingLayout.setVisibility(View.VISIBLE);
			// The adapter's list is emptied first so the previous book position is not shown while
			// the new chapter loads.
			if (pageAdapter != null && pageAdapter.pages != null) {
				pageAdapter.pages.clear();
				pageAdapter.notifyDataSetChanged();
			}
			ChapterInfo information = (ChapterInfo) intent
					.getSerializableExtra("chapterinfo");
			chapters = (ArrayList<ChapterInfo>) intent
					.getSerializableExtra("chapterlist");
			int chapterIndex = findChapterIndex(information.getCid());
			if (chapterIndex != -1) {
				this.chapterIndex = chapterIndex;
			} else {
				this.chapterIndex = 0;
			}
			currentPage = 0;
			// getStringExtra gives null when mindex is absent, and then no bookmark positioning
			// takes place.
			markIndex = intent.getStringExtra("mindex");
			loadChapter(chapterIndex, false, true);
		}
	}

	RequestHelper aQuery;

	/**
	 * 人气统计
	 * 
	 * @param id
	 *            小说id
	 */
	public void reportPopularity(int id) {
		if (aQuery == null) {
			aQuery = new RequestHelper(this);
		}
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("id", id);
		params.put("code", appContext.getAppDeviceId());
		PageRequest topicsHandler = new PageRequest(
				aQuery, this, ApiConfig.URL_RG_COUNT,
				1, params,
				new TypeToken<BaseBean>() {
				}.getType(), false,
				new PageRequest.PageResultListener() {

					@Override
					public void onSuccess(Object obj, String info,
							int status, int page, int count) {
						System.out.println("\u4eba\u6c14\u7edf\u8ba1\u6210\u529f----");
					}

					@Override
					public void onError(ApiErrorInfo errorInfo) {

					}

					@Override
					public void onFinish(ResponseInfo ex) {

					}
				});
		topicsHandler.setMode(1);
		topicsHandler.showLoading();
	}

	/**
	 * Linear search that returns the position of the first chapter with this cid, or -1.
	 */
	private int findChapterIndex(int cid) {
		int chapterIndex = -1;
		for (int i = 0; i < chapters.size(); i++) {
			if (cid == chapters.get(i).getCid()) {
				chapterIndex = i;
				break;
			}
		}
		return chapterIndex;
	}

	/**
	 * 加载某一章内容 chapterIdx目录索引 isPrevChapter是否前一章 needLoadTwoChapter 是否需要加载相邻章
	 */
	private void loadChapter(int chapterIdx, boolean isPrevChapter,
			boolean needLoadTwoChapter) {
		// chapterIdx must be a valid index into chapters; it is also stored for the download
		// callback.
		this.chapterIndex = chapterIdx;
		ChapterInfo information = chapters.get(chapterIdx);
		openChapter(information, information.getBookid(), information.getSid(),
				information.getCid(), chapterIdx, isPrevChapter, needLoadTwoChapter);
	}

	/**
	 * 打开一章 bid小说id sid分卷id cid章节id index 章节目录索引值 isPrevChapter是否前一章
	 * needLoadTwoChapter 是否需要加载相邻章
	 */
	private void openChapter(ChapterInfo inforamtion, int bid, int sid, int cid,
			int index, boolean isPrevChapter, boolean needLoadTwoChapter) {

		// The chapter is read from the cache folder unless the user is logged in and the API
		// client has a download status for the book, in which case the download folder is used.
		boolean isLocal = true;
		if (appContext.isLoggedIn()) {
			isLocal = appContext.getApiClient().getDownloadStatus(bid,
					appContext.getUserId()) == null;
		}
		String parentDir = isLocal ? AppConstants.CACHE_BOOK_PATH : AppConstants.DOWNLOAD_BOOK_PATH;
		// Chapter folder path is parentDir + bid + "/" + cid. If it exists, the chapter is
		// paginated; if not, and the network is up, it is queued for download and the callback
		// reopens it; otherwise a placeholder page is shown.
		File file = new File(parentDir + bid + "/" + cid);
		if (file.exists()) {
			loadChapterPages(bid, sid, cid, index, isLocal, isPrevChapter, needLoadTwoChapter);
		} else if (((AppContext) getApplicationContext()).isNetworkConnected() && inforamtion != null) {
			loadingPrev = isPrevChapter;
			startDownloadTask(downloadTask, inforamtion, bookName,bookThumb, needLoadTwoChapter, isLocal);
		} else {// 断网提示
			// The placeholder is a single type-2 page carrying the chapter's ids and number, so
			// onRetry can reload that chapter later.
			PageBean bean = new PageBean();
			bean.setPagecount(1);
			bean.setType(2);
			bean.setBid(bid);
			bean.setCid(cid);
			bean.setSid(sid);
			bean.setChapterNumber(index);
			bean.setChapterName(inforamtion.getName());
			// Makes sure the adapter holds the list before the placeholder is inserted.
			if (pageAdapter.pages == null) {
				pageAdapter.updatePages(pageLoader.getPages(), false);
			}
			// A previous chapter goes in front of the list and any other chapter at the end.
			if (isPrevChapter) {
				pageLoader.getPages().add(0, bean);
			} else {
				pageLoader.getPages().add(bean);
			}
			pageAdapter.updatePages(pageLoader.getPages(), true);
			pageAdapter.notifyDataSetChanged();

			// For a plain chapter-button load (not the first load and not a preload), the pager
			// moves to the placeholder and the dialog closes.
			if (loadingNextChapter) {
				if (!prevFirst && !nextFirst && !jumpingChapter) {
					pager.setCurrentItem(pageLoader.getPages().size() - 1);
					pageAdapter.notifyDataSetChanged();
					loadingNextChapter = false;
					loadingDialog.dismiss();
				}
			}

			if (loadingPrevChapter) {
				if (!prevFirst && !nextFirst && !jumpingChapter) {
					pager.setCurrentItem(0);
					pageAdapter.notifyDataSetChanged();
					loadingPrevChapter = false;
					loadingDialog.dismiss();
				}
			}

			loadingLayout.setVisibility(View.GONE);
			// Marks both sides as loaded so onPageSelected stops trying to preload into an offline
			// state.
			hasPrevLoaded = true;
			hasNextLoaded = true;
			busy = false;
		}

	}

	/**
	 * 加载章节中所有书页 bid 小说id sid 卷id cid 章节id index 章节目录索引 isLocal 是否 本地文件
	 * isPrevChapter是否前一章 needLoadTwoChapter 是否需要加载相邻章
	 */
	private void loadChapterPages(final int bid, final int sid, final int cid,
			final int index, final boolean isLocal, final boolean isPrevChapter,
			final boolean needLoadTwoChapter) {

		// Runs on a worker thread: it reads the chapter's paragraphs, annotates and paginates
		// them, then posts a message code to handler. A null paragraph list means the folder is
		// unreadable; the folder is deleted and code 8 is posted.
		final String path = isLocal ? AppConstants.CACHE_BOOK_PATH
				: AppConstants.DOWNLOAD_BOOK_PATH;
		new Thread() {
			@Override
			public void run() {

				ArrayList<ParagraphBean> list = pageLoader.readParagraphs(path
						+ bid + "/" + cid);

				if (list != null) {
					ArrayList<BookFlagBean> flagList = appContext.getApiClient()
							.getBookFlags(appContext.getUserId(), bid, cid);

					String chapterName = "";
					// 章标题在第一行
					if (list.get(0).getType() == 2) {
						chapterName = list.get(0).getValue();
						list.remove(0);
					}
					// The first remaining paragraph is marked as the start of the chapter,
					// together with its title.
					list.get(0).setNewChapter(true, chapterName);

					// Bookmarks match by paragraph position i, counted after the title was
					// removed; the first matching flag marks the paragraph.
					for (int i = 0; i < list.size(); i++) {
						if (flagList.size() != 0) {
							for (int j = 0; j < flagList.size(); j++) {
								if (i == flagList.get(j).getIndex()) {
									list.get(i).setIsFlag(true);
									break;
								}
							}
						}
						list.get(i).setBid(bid);
						list.get(i).setCid(cid);
						list.get(i).setSid(sid);
						list.get(i).setChapterName(chapterName);
						// Type-1 paragraphs hold a file name that gets a folder prefix: bid 12,
						// cid 345 and "a.jpg" become "cache/books/12/345/a.jpg" for a cached
						// chapter, or "12/345/a.jpg" for a downloaded one.
						if (list.get(i).getType() == 1) {
							if (isLocal) {
								list.get(i).setValue(
										"cache/books/"
												+ bid
												+ "/"
												+ cid
												+ "/"
												+ list.get(i)
														.getValue());
							} else {
								list.get(i).setValue(
										bid
												+ "/"
												+ cid
												+ "/"
												+ list.get(i)
														.getValue());
							}
						}
					}

					// The steps must run in this order; afterwards getChapterPages() holds this
					// chapter's pages. An encoding error is only printed, and buildPages still
					// runs.
					pageLoader.reset();
					pageLoader
							.setParagraphs(list, index, isPrevChapter);
					pageLoader.layoutParagraphs();
					try {
						pageLoader.breakLines();
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					pageLoader.buildPages();

					Message msg = Message.obtain();
					// arg2 carries needLoadTwoChapter through to case 1.
					if (needLoadTwoChapter) {
						msg.arg2 = 1;
					} else {
						msg.arg2 = 0;
					}

					// On the first load the pages are copied into currentChapterPages and code 2
					// is posted with the chapter index.
					if (firstLoad) {
						firstLoad = false;

						if (currentChapterPages == null) {
							currentChapterPages = new ArrayList<PageBean>();
						}
						currentChapterPages.clear();
						currentChapterPages.addAll(pageLoader
								.getChapterPages());

						if (markIndex != null) { // 由书签进来 打开特定页 要自动定位到该页

							// Bookmark lookup: with markIndex "57", markChapterIndex becomes the
							// position of the first page whose paragraph list contains 57.
							int start = Integer.parseInt(markIndex);
							boolean found = false;
							for (int i = 0; i < currentChapterPages.size(); i++) {
								ArrayList<Integer> ls = currentChapterPages
										.get(i).getParagraphlist();

								for (int j = 0; j < ls.size(); j++) {
									if (start == ls.get(j).intValue()) {
										markChapterIndex = i;
										found = true;
										break;
									}
								}
								if (found) {
									break;
								}

							}
						}

						msg.what = 2;
						msg.arg1 = index;

					} else {
						// 如果加载上一章
						if (loadingPrevChapter) {
							if (prevFirst) { // while loading prev chapter,
												// needs to load next chapter
												// later
								prevFirst = false;
								if (prevChapterPages == null) {
									prevChapterPages = new ArrayList<PageBean>();
								}

								prevChapterPages.addAll(pageLoader
										.getChapterPages());
								msg.what = 1;
								msg.arg1 = index;
							} else { // 加载上一章已经完成
								msg.what = 6;
								msg.arg1 = index;

							}
						}

						// 若加载下一章节
						if (loadingNextChapter) {
							if (nextFirst) { // 正在等待显示下一章
								nextFirst = false;
								if (nextChapterPages == null) {
									nextChapterPages = new ArrayList<PageBean>();
								}
								nextChapterPages.addAll(pageLoader
										.getChapterPages());

							} else {
								msg.what = 7;
								msg.arg1 = index;
							}
						}

						// During the first-load chain, case 1 starts the next-chapter load while
						// loadingPrevChapter is still true, so staging the next chapter produces
						// code 4, which merges all three lists.
						if (loadingPrevChapter && loadingNextChapter) {
							msg.what = 4;
						}

						// When the first chapter was chapter 0, case 2 loads only the next chapter
						// while prevFirst is still true; code 4 then merges an empty previous
						// list, the current chapter and the next chapter.
						if (prevFirst && loadingNextChapter) {
							msg.what = 4;
						}

						// A retry overrides every other code with 3. The list is split around the
						// placeholder at targetPage: with targetPage 5 in 12 items, items 0–4
						// become the previous list and items 6–11 the next list, and the reloaded
						// chapter replaces item 5.
						if (loadingPage) {
							msg.what = 3;
							msg.arg1 = index;

							if (currentChapterPages == null) {
								currentChapterPages = new ArrayList<PageBean>();
							}
							if (prevChapterPages == null) {
								prevChapterPages = new ArrayList<PageBean>();
							}
							if (nextChapterPages == null) {
								nextChapterPages = new ArrayList<PageBean>();
							}
							currentChapterPages.clear();
							prevChapterPages.clear();
							nextChapterPages.clear();
							currentChapterPages.addAll(pageLoader
									.getChapterPages());
							if (targetPage != -1) {
								for (int i = 0; i < targetPage; i++) {
									prevChapterPages.add(pageLoader
											.getPages().get(i));
								}
								for (int i = targetPage + 1; i < pageLoader
										.getPages().size(); i++) {
									nextChapterPages.add(pageLoader
											.getPages().get(i));
								}
							}

						}
					}

					handler.sendMessage(msg);
				} else {// 本地文件损坏。删除文件

					// Deleting the folder makes the next openChapter miss the file and download
					// the chapter again; the Bundle carries the request's details to case 8.
					File folder = new File(path + bid + "/" + cid);
					if (folder.exists()) {
						FileUtils.deleteFile(folder);
					}

					Message msg = Message.obtain();
					msg.what = 8;
					Bundle data = new Bundle();
					data.putBoolean("isPreChapter", isPrevChapter);
					data.putBoolean("isNeedLoadTwo", needLoadTwoChapter);
					data.putInt("bid", bid);
					data.putInt("cid", cid);
					data.putInt("sid", sid);
					data.putInt("index", index);
					msg.setData(data);
					handler.sendMessage(msg);
				}

			};

		}.start();

	}

	/**
	 * Created during activity construction, so it handles messages on the main thread, where all
	 * view and page-list changes are made.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Worker threads can still post after onDestroy has cleared the lists.
			if (destroyed) {
				return;
			}

			switch (msg.what) {
			case 1://上一章节
				int index = msg.arg1;
				// Case 1 acts only within the first-load chain (arg2 = 1). If a chapter exists
				// after the current one (index + 2), it is loaded to reach code 4. Otherwise the
				// previous and current chapters are merged and the pager lands on the current
				// chapter's first page, or its bookmarked page: with 8 previous pages and
				// markChapterIndex 3, that is item 11.
				if (msg.arg2 == 1) {
					if (index != chapters.size() - 2) {
						loadingNextChapter = true;
						loadChapter(index + 2, false, false);
					} else {

						pageLoader.getPages().addAll(prevChapterPages);
						pageLoader.getPages().addAll(
								currentChapterPages);
						pageAdapter.updatePages(pageLoader.getPages(), true);
						pageAdapter.notifyDataSetChanged();
						if (markIndex == null) {
							pager.setCurrentItem(prevChapterPages.size());
						} else {
							pager.setCurrentItem(prevChapterPages.size()
									+ markChapterIndex);
						}
						pageAdapter.notifyDataSetChanged();
						ensureBookRecord(pageLoader.getPages().get(currentPage));
						updateChapterTitle(pageLoader.getPages().get(currentPage));
						loadingLayout.setVisibility(View.GONE);
						busy = false;
						showFirstReadGuide();
					}
				}
				break;

			case 8://文件损坏
				Bundle data = msg.getData();
				boolean needLoadTwoChapter = data.getBoolean("isNeedLoadTwo");
				boolean isPrevChapter = data.getBoolean("isPreChapter");
				int cid = data.getInt("cid");
				int bid = data.getInt("bid");
				int sid = data.getInt("sid");
				int index_1 = data.getInt("index");
				PageBean resultBean = new PageBean();
				resultBean.setType(2);
				resultBean.setPagecount(1);
				resultBean.setBid(bid);
				resultBean.setCid(cid);
				resultBean.setSid(sid);
				resultBean.setChapterNumber(index_1);
				resultBean.setChapterName(chapters.get(index_1).getName());
				// Within the first-load chain, a damaged previous chapter is staged as a
				// placeholder and the message is re-sent as code 1 with arg2 = 1, so the chain
				// goes on as if the chapter had loaded.
				if (needLoadTwoChapter && isPrevChapter) {
					prevFirst = false;
					prevChapterPages.add(resultBean);
					sendMessage(Message.obtain(this, 1, index_1, 1));
					break;
				}
				// Outside the chain, the placeholder goes in front for a previous chapter and at
				// the end otherwise.
				if (isPrevChapter) {
					pageLoader.getPages().add(0, resultBean);
				} else {
					pageLoader.getPages().add(resultBean);
				}
				pageAdapter.updatePages(pageLoader.getPages(), true);
				pageAdapter.notifyDataSetChanged();
				hasPrevLoaded = true;
				hasNextLoaded = true;
				loadingLayout.setVisibility(View.GONE);
				busy = false;
				break;

			case 2: // notify to UI for a  chapter content load completely or fail
				int position = msg.arg1;
				// Case 2 continues the first load. Online, a chapter other than 0 loads its
				// previous chapter with needLoadTwo (which leads to case 1); chapter 0 loads the
				// next chapter (which leads to code 4); a book with one chapter is shown on its
				// own.
				firstLoad = false;
				System.out.println("\u672c\u7ae0\u52a0\u8f7d\u5b8c\u6210");

				if (appContext.isNetworkConnected()) {
					if (position != 0) {
						loadingPrevChapter = true;
						loadChapter(position - 1, true, true);

					} else {
						if (position != chapters.size() - 1) {
							loadingNextChapter = true;
							loadChapter(position + 1, false, false);
						} else {
							pageLoader.addPages( currentChapterPages,
											false);
							pageAdapter.updatePages(pageLoader.getPages(), true);
							pageAdapter.notifyDataSetChanged();
							if (markIndex != null) {
								pager.setCurrentItem(markChapterIndex);
								pageAdapter.notifyDataSetChanged();
								ensureBookRecord(pageLoader
										.getPages().get(currentPage));
							}
							loadingLayout.setVisibility(View.GONE);
							updateChapterTitle(pageLoader.getPages().get(currentPage));
							busy = false;
							showFirstReadGuide();
						}
					}
				} else {
					// Offline, only the current chapter is shown, and the bookmark icon and
					// progress bar are set from its first page.
					pageLoader.addPages(pageLoader.getChapterPages(), true);
					pageAdapter.updatePages(pageLoader.getPages(), true);
					pageAdapter.notifyDataSetChanged();
					loadingLayout.setVisibility(View.GONE);
					busy = false;
					PageBean bean = pageLoader.getPages().get(0);
					if (bean.isFlag()) {
						flagButton.setImageResource(R.drawable.iv_bookflaged);
					} else {
						flagButton.setImageResource(R.drawable.iv_bookflag);
					}
					updateSeekProgress(bean);
				}
				break;
			case 3:          //跳转
				// Case 3 rebuilds the list from the three retry lists and returns the pager to
				// targetPage, which is now the first page of the reloaded chapter.
				if (targetPage != -1) {
					pageLoader.getPages().clear();
					pageLoader.getPages().addAll(prevChapterPages);
					pageLoader.getPages().addAll( currentChapterPages);
					pageLoader.getPages().addAll( nextChapterPages);
					pageAdapter.updatePages(pageLoader.getPages(), true);
					pageAdapter.notifyDataSetChanged();
					pager.setCurrentItem(targetPage);
					pageAdapter.notifyDataSetChanged();
					ensureBookRecord(pageLoader.getPages().get(currentPage));
					updateChapterTitle(pageLoader.getPages().get(currentPage));
					loadingPage = false;
				}
				break;

			case 4: //加载完一章，加载前一章和后一章跳
				// Case 4 ends the first-load chain: it concatenates previous, current and next
				// pages and opens at the current chapter's first page, or at its bookmarked page.
				pageLoader.getPages().addAll(prevChapterPages);
				pageLoader.getPages().addAll(currentChapterPages);
				pageLoader.getPages().addAll(nextChapterPages);
				loadingPrevChapter = false;
				loadingNextChapter = false;
				pageAdapter.updatePages(pageLoader.getPages(), true);
				pageAdapter.notifyDataSetChanged();
				if (markIndex == null) {
					pager.setCurrentItem(prevChapterPages.size());
				} else {
					pager.setCurrentItem(prevChapterPages.size() + markChapterIndex);
				}
				pageAdapter.notifyDataSetChanged();
				ensureBookRecord(pageLoader.getPages().get(currentPage));
				loadingLayout.setVisibility(View.GONE);
				busy = false;
				showFirstReadGuide();
				break;

			case 5:
				loadingDialog.dismiss();
				// Case 5 ends a font-size change; arg1 is the position returned by repaginate for
				// the page that was being read.
				int pageNumber = msg.arg1;
				pageAdapter.updatePages(pageLoader.getPages(), true);
				pageAdapter.notifyDataSetChanged();
				pager.setCurrentItem(pageNumber);
				pageAdapter.notifyDataSetChanged();
				fontChanging = false;
				break;
			case 6: //加载上一章
				loadingPrevChapter = false;
				// Case 6 prepends the previous chapter. After an edge load the pager moves by the
				// new chapter's length: with 15 new pages and an old in-chapter index of 0, it
				// goes to item 15, the same page as before. After prevChapterFromPage it goes to
				// item 14, the last page of the new chapter.
				pageLoader.addPages(pageLoader.getChapterPages(), true);
				pageAdapter.updatePages(pageLoader.getPages(), true);
				pageAdapter.notifyDataSetChanged();

				if (jumpingChapter) { // 跳转
					jumpingChapter = false;
					int pageIndex = pageLoader.getChapterPages().size()
							+ prevChapterPageIndex;
					pager.setCurrentItem(pageIndex);
					pageAdapter.notifyDataSetChanged();
				} else if (prevChapterJump) {
					prevChapterJump = false;
					int itemIndex = pageLoader.getChapterPages().size() - 1;
					pager.setCurrentItem(itemIndex);
					pageAdapter.notifyDataSetChanged();
				}
				loadingDialog.dismiss();
				busy = false;
				break;
			case 7:	//加载下一章
				loadingNextChapter = false;
				// Case 7 appends the next chapter. offset is the new chapter's page count, so size
				// − offset is its first page: 30 items plus 12 new pages gives 42 items and
				// position 30. A preload (jumpingChapter) leaves the pager where it is.
				int offset = pageLoader.getChapterPages().size();
				pageLoader.addPages(pageLoader.getChapterPages(), false);
				if (jumpingChapter) { // 跳转
					jumpingChapter = false;
					pageAdapter.updatePages(pageLoader.getPages(), true);
					pageAdapter.notifyDataSetChanged();
				} else {
					int index2 = pageLoader.getPages().size() - offset;
					pageAdapter.updatePages(pageLoader.getPages(), true);
					pageAdapter.notifyDataSetChanged();
					pager.setCurrentItem(index2);
					pageAdapter.notifyDataSetChanged();
					loadingDialog.dismiss();
				}
				busy = false;
				break;
			default:
				break;
			}
		};
	};
	/**
	 * 初始化view
	 */
	private void initViews() {
		// Finds the views and wires their listeners, registers three broadcast receivers that
		// onDestroy unregisters, and applies the night mode stored in preferences.
		setPageName(TAG);

		backButton = (ImageButton) findViewById(R.id.ibtn_back);
		backButton.setOnClickListener(this);
		flagButton = (ImageButton) findViewById(R.id.ibtn_bookflag);
		flagButton.setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.tv_novel_title);
		loadingLayout = (RelativeLayout) findViewById(R.id.rl_loading);
		loadingText = (TextView) findViewById(R.id.tv_loading);
		loadingLayout.setOnClickListener(this);
		bottomLayout = (LinearLayout) findViewById(R.id.ll_bottom);
		settingLayout = (LinearLayout) findViewById(R.id.ll_novel_setting);

		topLayout = (RelativeLayout) findViewById(R.id.rl_top);

		notifyLayout = (RelativeLayout) findViewById(R.id.rl_notify);
		chapterNameView = (TextView) findViewById(R.id.tv_chaptername);
		netStateView = (ImageView) findViewById(R.id.iv_netstate);
		timeView = (TextView) findViewById(R.id.tv_time);
		parentLayout = (RelativeLayout) findViewById(R.id.rl_parentview);
		batteryView = (TextView) findViewById(R.id.tv_battery);
		// Register for broadcasts on BATTERY_CHANGED, 注册电池广播
		IntentFilter batteryFilter = new IntentFilter(
				Intent.ACTION_BATTERY_CHANGED);
		batteryReceiver = new BatteryReceiver(batteryView);
		registerReceiver(batteryReceiver, batteryFilter);
		// 系统时间广播
		IntentFilter timeTickFilter = new IntentFilter();
		timeTickFilter.addAction(Intent.ACTION_TIME_TICK);
		timeReceiver = new TimeTickReceiver(timeView);
		registerReceiver(timeReceiver, timeTickFilter);
		// Sets the clock once now, because ACTION_TIME_TICK fires only at each minute change.
		updateTime(timeView);
		// 网络状态广播
		IntentFilter networkFilter = new IntentFilter(
				ConnectivityManager.CONNECTIVITY_ACTION);
		netStateReceiver = new NetworkStateReceiver(netStateView, this);
		registerReceiver(netStateReceiver, networkFilter);

		progressBar = (SeekBar) findViewById(R.id.seekbar_process);
		// The progress value is only recorded while dragging and applied when the touch ends.
		progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				seekToProgress(seekProgress);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				seekProgress = progress;
			}
		});

		preChapterView = (TextView) findViewById(R.id.tv_prechapter);
		nextChapterView = (TextView) findViewById(R.id.tv_nextchapter);
		preChapterView.setOnClickListener(this);
		nextChapterView.setOnClickListener(this);

		menuButton = (Button) findViewById(R.id.btn_menu);
		settingButton = (Button) findViewById(R.id.btn_setting);
		nightButton = (Button) findViewById(R.id.btn_night);

		menuButton.setOnClickListener(this);
		settingButton.setOnClickListener(this);
		nightButton.setOnClickListener(this);

		Button textBig = (Button) findViewById(R.id.btn_textbig);
		Button textSmall = (Button) findViewById(R.id.btn_textsmall);
		textBig.setOnClickListener(this);
		textSmall.setOnClickListener(this);

		lightBar = (SeekBar) findViewById(R.id.seekbar_light);
		int brightness = BrightnessUtils.getBrightness(this);
		lightBar.setProgress(brightness);
		lightBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Brightness values under 10 are ignored.
				if (progress >= 10) {
					BrightnessUtils.setBrightness(ReadActivity.this, progress);
				}
			}
		});

		// The pager must be found here, because onCreate sets its adapter right after initViews.
		pager = (TouchViewPager) findViewById(R.id.viewpager);

		SharedPreferences sp = getSharedPreferences("ReadParams",
				MODE_PRIVATE);
		// Night mode is read from the ReadParams preferences under isReadinNight, with day mode as
		// the default.
		nightMode = sp.getBoolean("isReadinNight", false);
		pageAdapter.setNightMode(nightMode);

		if (nightMode) {
			loadingText.setTextColor(getResources().getColor(
					R.color.text_gray_1));
			loadingLayout.setBackgroundResource(R.color.shape_sign);
			Drawable drawable = getResources().getDrawable(
					R.drawable.icon_novel_night);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			nightButton.setCompoundDrawables(null, drawable, null, null);
			nightButton.setText(R.string.day);
		} else {
			loadingText.setTextColor(getResources().getColor(
					R.color.text_nomal));
			loadingLayout.setBackgroundResource(R.color.bg_day);
			Drawable drawable = getResources().getDrawable(
					R.drawable.iv_read_innight);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			nightButton.setCompoundDrawables(null, drawable, null, null);
			nightButton.setText(R.string.night);
		}

		pageAdapter.setNightMode(nightMode);
	}

	/**
	 * 更新时间
	 * 
	 * @param textView
	 */
	private void updateTime(TextView textView) {
		// The minute is padded to two digits and the hour is not, so 9:05 in the morning shows as
		// "9:05".
		Calendar cal = Calendar.getInstance();
		int hour = cal.get(Calendar.HOUR_OF_DAY);
		int minute = cal.get(Calendar.MINUTE);
		if (minute < 10) {
			textView.setText(hour + ":" + "0" + minute);
		} else {
			textView.setText(hour + ":" + minute);
		}
	}

	private void updateSeekProgress(PageBean bean) {

		int pagecount = bean.getPagecount();
		int index = bean.getIndex();

		// Uses index + 1, so the last page gives 100: index 4 of 10 pages gives 50. The title
		// percentage uses index alone.
		progressBar.setProgress((index + 1) * 100 / pagecount);
	}

	/**
	 * Gets the book's download queue and installs a task-update callback on DownloadManager,
	 * replacing any earlier callback. After the first load, the callback resets the loading flags
	 * for the pending direction from loadingPrev and needLoadTwo, then reopens the chapter at
	 * chapterIndex.
	 */
	private void startDownload(int collectId) { // 初始化章节下载

		downloadManager = DownloadManager.getInstance();
		downloadTask = downloadManager.getQueue(collectId,this);
		downloadManager.setActive(true);

		downloadManager
				.setTaskUpdateListener(new DownloadManager.TaskUpdateListener() {

					@Override
					public void onTaskUpdate(DownloadTask task) {
						if (!firstLoad) {
							if (loadingPrev) {
								if (prevChapterPages != null) {
									prevChapterPages.clear();
								}
								loadingPrevChapter = true;
								if (needLoadTwo) {
									prevFirst = true;
								} else {
									prevFirst = false;
								}

							} else {
								if (nextChapterPages != null) {
									nextChapterPages.clear();
								}
								if (needLoadTwo) {
									nextFirst = true;
								} else {
									nextFirst = false;
								}
								loadingNextChapter = true;
							}
						}
						openChapter(null, task.getBookId(),task.getSid(),task.getCid(), chapterIndex,loadingPrev, needLoadTwo);
					}
				});
	}

	/**
	 * 进度条跳页
	 * 
	 * @param progress
	 */
	private void seekToProgress(int progress) {
		// Turns the progress into an in-chapter index and finds the item with that index in the
		// current chapter (same cid). With 20 pages and progress 37 the index is 7; with no match,
		// currentPage stays where it is.
		int count = pageLoader.getPages().get(currentPage)
				.getPagecount();
		int cid = pageLoader.getPages().get(currentPage).getCid();
		int index = progress * count / 100;
		for (int i = 0; i < pageLoader.getPages().size(); i++) {
			if (index == pageLoader.getPages().get(i).getIndex()) {
				if (cid == pageLoader.getPages().get(i).getCid()) {
					currentPage = i;
					break;
				}
			}
		}
		// At 100 the index equals count, which no page has, so the last item of the current
		// chapter is used.
		if (index == count) {
			// Every match overwrites currentPage, so the loop ends on the chapter's last item.
			for (int i = 0; i < pageLoader.getPages().size(); i++) {
				if (cid == pageLoader.getPages().get(i).getCid()) {
					currentPage = i;
				}
			}
		}
		pager.setCurrentItem(currentPage);
		pageAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		// Tapping the loading layout toggles the menus, so they can be reached while a chapter
		// loads.
		case R.id.rl_loading:
			if (topLayout.getVisibility() == View.GONE) {
				topLayout.setVisibility(View.VISIBLE);
				bottomLayout.setVisibility(View.VISIBLE);
			} else {
				topLayout.setVisibility(View.GONE);
				bottomLayout.setVisibility(View.GONE);
				settingLayout.setVisibility(View.GONE);
			}
			break;
		case R.id.ibtn_back:
			// Back works only once loading is over. It saves a read record with the paragraph
			// number of the page's first line and the current time, then saves the reader
			// settings.
			if (loadingLayout.getVisibility() == View.GONE) {
				PageBean bean = pageLoader.getPages().get(currentPage);
				appContext.getApiClient().saveReadRecord(bean.getBid(), bookName,
						bookThumb, appContext.getUserId(),
						bean.getCid(), bean.getStartLineParagraphNum(), System.currentTimeMillis());
				pageLoader.saveSettings(ReadActivity.this);
				finish();
			}
			break;
		case R.id.ibtn_bookflag:
			// Ignored while busy. A logged-in user toggles the bookmark, and only type-0 pages may
			// get one (others show a toast). A user who is not logged in gets TestActivity
			// instead.
			if (!busy) {
				if (appContext.isLoggedIn()) {
					if (pageLoader.getPages().get(currentPage).isFlag()) {
						pageLoader.getPages().get(currentPage).setFlag(false);
						flagButton.setImageResource(R.drawable.iv_bookflag);
						pageLoader.setBookmark(ReadActivity.this,
								false, appContext.getUserId(), currentPage);
					} else {
						if(pageLoader.getPages().get(currentPage).getType() == 0){
							flagButton.setImageResource(R.drawable.iv_bookflaged);
							pageLoader.setBookmark(ReadActivity.this,
								true, appContext.getUserId(), currentPage);
						}else{
							Toast.makeText(this, "\u56fe\u7247\u9875\u65e0\u6cd5\u8bbe\u7f6e\u4e66\u7b7e", Toast.LENGTH_SHORT).show();
						}
					}
				} else {
					openedFlagPage = true;
					Intent intent = new Intent(ReadActivity.this,
							TestActivity.class);
					startActivity(intent);
				}
			}
			break;
		case R.id.tv_prechapter:
			if (!busy) {
				// The dialog is dismissed either by the click method, when it returns early, or by
				// the handler case that finishes the load.
				loadingDialog.show();
				prevChapterOnClick(currentPage);
				hideMenus();
			}
			break;
		case R.id.tv_nextchapter:
			if (!busy) {
				loadingDialog.show();
				nextChapterOnClick(currentPage);
				hideMenus();
			}
			break;
		case R.id.btn_menu:
			Intent i = new Intent(ReadActivity.this, ChapterActivity.class);
			// The book id goes out as a string, and again = true is set on the chapter-list
			// intent.
			i.putExtra("id", bookId + "");
			i.putExtra("name", bookName);
			i.putExtra("thumb", bookThumb);
			i.putExtra("again", true);
			startActivity(i);
			hideMenus();
			break;
		case R.id.btn_setting:
			bottomLayout.setVisibility(View.GONE);
			settingLayout.setVisibility(View.VISIBLE);
			break;
		case R.id.btn_night:
			// Switches the theme for ReadSettings, the adapter and the status views;
			// setNeedsRefresh lets the adapter redraw pages it has already built in the old
			// colours.
			if (nightMode) {
				nightMode = false;
				pageLoader.setNightMode(nightMode);
				pageLoader.setTextColor(getResources().getColor(
						R.color.text_nomal));
				pageLoader.setBackgroundColor(getResources().getColor(
						R.color.bg_day));
				pageAdapter.setNeedsRefresh(true);
				pageAdapter.setNightMode(nightMode);
				pageAdapter.notifyDataSetChanged();
				nightButton.setText(R.string.night);
				Drawable drawable = getResources().getDrawable(
						R.drawable.iv_read_innight);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(),
						drawable.getMinimumHeight());
				nightButton.setCompoundDrawables(null, drawable, null, null);
				chapterNameView.setTextColor(getResources().getColor(
						R.color.text_nomal));
				batteryView.setTextColor(getResources().getColor(
						R.color.text_nomal));
				timeView.setTextColor(getResources().getColor(
						R.color.text_nomal));
				loadingText.setTextColor(getResources().getColor(
						R.color.text_nomal));
				loadingLayout.setBackgroundResource(R.color.bg_day);
			} else {
				nightMode = true;
				pageLoader.setNightMode(nightMode);
				pageLoader.setTextColor(getResources().getColor(
						R.color.text_gray_1));
				pageLoader.setBackgroundColor(getResources().getColor(
						R.color.shape_sign));
				pageAdapter.setNeedsRefresh(true);
				pageAdapter.setNightMode(nightMode);
				pageAdapter.notifyDataSetChanged();
				nightButton.setText(R.string.day);
				Drawable drawable = getResources().getDrawable(
						R.drawable.icon_novel_night);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(),
						drawable.getMinimumHeight());
				nightButton.setCompoundDrawables(null, drawable, null, null);
				chapterNameView.setTextColor(getResources().getColor(
						R.color.text_gray_1));
				batteryView.setTextColor(getResources().getColor(
						R.color.text_gray_1));
				timeView.setTextColor(getResources().getColor(
						R.color.text_gray_1));
				loadingText.setTextColor(getResources().getColor(
						R.color.text_gray_1));
				loadingLayout.setBackgroundResource(R.color.shape_sign);
			}
			hideMenus();
			break;
		case R.id.btn_textbig:
			// Steps one entry up in fontSizes. The current size must be in the array and not
			// already the largest; otherwise a toast is shown. Repagination runs on a worker
			// thread and ends in case 5, and fontChanging blocks further clicks until then.
			if (!busy && !fontChanging) {
				int index = pageLoader.indexOfFontSize(pageLoader.getFontSize());
				if (index != -1 && index != pageLoader.fontSizes.length - 1) {
					pageLoader.setFontSize(pageLoader.fontSizes[index + 1]);
					loadingDialog.show();
					fontChanging = true;
					new Thread() {
						@Override
						public void run() {
							int pageNumber = pageLoader.repaginate(currentPage);

							Message msg = Message.obtain();
							msg.arg1 = pageNumber;
							msg.what = 5;
							handler.sendMessage(msg);
						};
					}.start();

				} else {
					Toast.makeText(this, "\u5b57\u4f53\u5df2\u7ecf\u6700\u5927", Toast.LENGTH_SHORT).show();
				}
			}
			break;
		case R.id.btn_textsmall:
			// Same as above, one entry down, and not below the first entry.
			if (!busy && !fontChanging) {
				int index = pageLoader.indexOfFontSize(pageLoader.getFontSize());
				if (index != -1 && index != 0) {
					pageLoader.setFontSize(pageLoader.fontSizes[index - 1]);
					loadingDialog.show();
					fontChanging = true;
					new Thread() {
						@Override
						public void run() {
							int pageNumber = pageLoader.repaginate(currentPage);

							Message msg = Message.obtain();
							msg.arg1 = pageNumber;
							msg.what = 5;
							handler.sendMessage(msg);
						};
					}.start();
				} else {
					Toast.makeText(this, "\u5b57\u4f53\u5df2\u7ecf\u6700\u5c0f", Toast.LENGTH_SHORT).show();
				}
			}
			break;
		}
	}

	/**
	 * Runs only when the bottom menu is visible; the settings panel is left as it is.
	 */
	private void hideMenus() {
		if (bottomLayout.getVisibility() == View.VISIBLE) {
			topLayout.setVisibility(View.GONE);
			bottomLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onRetry(PageBean bean, int pageNumber) {
		// Called by PageAdapter with the page and its pager position. It needs a network
		// connection, and only one retry may run at a time. Both loading flags are cleared and
		// firstLoad set to false, so the finished load posts code 3; if the chapter is still
		// missing, openChapter downloads it first.
		if (appContext.isNetworkConnected()) {
			if (loadingPage) {
				Toast.makeText(ReadActivity.this, "\u5c0f\u8bf4\u52a0\u8f7d\u4e2d\uff0c\u8bf7\u7a0d\u5019...",
						Toast.LENGTH_SHORT).show();
				return;
			}

			int chapterNumber = bean.getChapterNumber();
			int bid = bean.getBid();
			int cid = bean.getCid();
			int sid = bean.getSid();
			loadingPage = true;
			targetPage = pageNumber;
			firstLoad = false;
			loadingPrevChapter = false;
			loadingNextChapter = false;
			chapterIndex = chapterNumber;
			openChapter(chapters.get(chapterNumber), bid, sid, cid, chapterNumber, false, false);
		} else {
			Toast.makeText(ReadActivity.this, "\u7f51\u7edc\u8fde\u63a5\u5931\u8d25,\u8bf7\u91cd\u8bd5",
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 在第一页继续向前滑动时加载上一章节
	 */
	private void prevChapterFromPage(int pageNumber) {
		// Used by a swipe at item 0. prevChapterJump makes case 6 land on the last page of the
		// prepended chapter. At chapter 0 nothing is loaded.
		int chapterIndex = pageLoader.getPages().get(pageNumber)
				.getChapterNumber();
		if (chapterIndex != -1) {
			if (chapterIndex != 0) {
				chapterIndex = chapterIndex - 1;
				prevChapterPages.clear();
				loadingPrevChapter = true;
				jumpingChapter = false;
				nextFirst = false;
				prevFirst = false;
				prevChapterJump = true;
				loadChapter(chapterIndex, true, false);
				return;
			}
		}

	}

	/**
	 * 点击跳转上一章节
	 */
	private void prevChapterOnClick(int pageNumber) {
		// If the previous chapter is already in the list, the pager jumps to its first page.
		// Otherwise the chapter is loaded and case 6 prepends it.
		int chapterNumber = pageLoader.getPages().get(pageNumber)
				.getChapterNumber();
		if (chapterNumber != -1 && chapterNumber != 0) {
			chapterNumber = chapterNumber - 1;
			int index = -1;
			for (int i = 0; i < pageLoader.getPages().size(); i++) {
				// If the target chapter comes before the first chapter in the list, it cannot be
				// present, so the search stops at once.
				if (chapterNumber < pageLoader.getPages().get(0).getChapterNumber()) {
					break;
				}
				if (chapterNumber == pageLoader.getPages().get(i).getChapterNumber()) {
					index = i;
					break;
				}
			}

			if (index != -1) {
				pager.setCurrentItem(index);
				pageAdapter.notifyDataSetChanged();
				loadingDialog.dismiss();
				return;
			}

			prevChapterPages.clear();
			loadingPrevChapter = true;
			jumpingChapter = false;
			nextFirst = false;
			prevFirst = false;

			loadChapter(chapterNumber, true, false);

		} else {
			loadingDialog.dismiss();
			Toast.makeText(this, "\u5df2\u7ecf\u662f\u7b2c\u4e00\u7ae0", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 点击跳转下一章节
	 */

	private void nextChapterOnClick(int pageNumber) {
		// If the next chapter is already in the list, the pager jumps to its first page. Otherwise
		// the chapter is loaded and case 7 moves to its first page, since jumpingChapter is false.
		int chapterIndex = pageLoader.getPages().get(pageNumber)
				.getChapterNumber();
		if (chapterIndex != -1 && chapterIndex != (chapters.size() - 1)) {
			chapterIndex = chapterIndex + 1;
			int index = -1;
			for (int i = 0; i < pageLoader.getPages().size(); i++) {
				if (chapterIndex == pageLoader.getPages().get(i)
						.getChapterNumber()) {
					index = i;
					break;
				}
			}

			if (index != -1) {
				pager.setCurrentItem(index);
				pageAdapter.notifyDataSetChanged();
				loadingDialog.dismiss();
				return;
			}

			nextChapterPages.clear();
			loadingNextChapter = true;
			prevFirst = false;
			nextFirst = false;
			jumpingChapter = false;
			loadChapter(chapterIndex, false, false);

		} else {
			loadingDialog.dismiss();
			Toast.makeText(ReadActivity.this, "\u5df2\u7ecf\u662f\u6700\u540e\u4e00\u7ae0\u4e86",
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * needLoadTwo is stored for the download callback. The task copies the chapter's metadata, is
	 * added to the queue's list and is downloaded for this single cid; setLocal passes on which
	 * folder openChapter expects.
	 */
	private void startDownloadTask(DownloadQueue queue,
			ChapterInfo information, String bookName, String bookThumb, boolean needLoadTwo,
			boolean isLocal) {
		this.needLoadTwo = needLoadTwo;
		QcDownloadList downloadList = queue.getDownloadList();
		DownloadTask downloadTask = new DownloadTask();
		downloadTask.setBookId(information.getBookid());
		downloadTask.setBookName(bookName);
		downloadTask.setBookThumb(bookThumb);
		downloadTask.setSid(information.getSid());
		downloadTask.setSname(information.getSname());
		downloadTask.setSpage(information.getSpage());
		downloadTask.setSize(information.getSize());
		downloadTask.setCid(information.getCid());
		downloadTask.setChapterName(information.getName());
		downloadTask.setPage(information.getPage());
		downloadTask.setSubmitTime(information.getSubmit_time());
		downloadTask.setUpdateTime(information.getUpdatetime());
		downloadTask.setUrlzip(information.getUrlzip());
		
		downloadTask.setLocal(isLocal);

		downloadList.addTask(downloadTask);
		downloadManager.download(this, downloadTask,
				new Integer[] { downloadTask.getCid() });
	}

	@Override
	protected void onDestroy() {
		// destroyed is set first so the handler ignores late worker messages. The page and line
		// lists of the ReadSettings object from getInstance are emptied, the staging lists are
		// cleared and set to null, and the receivers registered in initViews are unregistered.
		super.onDestroy();
		destroyed = true;
		pageLoader.getPages().clear();
		pageLoader.getLines().clear();
		pageLoader.reset();
		if (currentChapterPages != null) {
			currentChapterPages.clear();
			currentChapterPages = null;
		}
		if (prevChapterPages != null) {
			prevChapterPages.clear();
			prevChapterPages = null;
		}
		if (nextChapterPages != null) {
			nextChapterPages.clear();
			nextChapterPages = null;
		}
		// The shared download manager must not call back into this finished reader.
		if (downloadManager != null) {
			downloadManager.setTaskUpdateListener(null);
		}
		if (batteryReceiver != null) {
			unregisterReceiver(batteryReceiver);
		}
		if (timeReceiver != null) {
			unregisterReceiver(timeReceiver);
		}
		if (netStateReceiver != null) {
			unregisterReceiver(netStateReceiver);
		}
		if (guideView != null) {
			guideView = null;
		}
		System.gc();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)) { // 点击返回
			// Back finishes the reader only once loading is over; during loading the key falls
			// through to the default behaviour. A read record and the settings are saved when
			// pages exist.
			if (loadingLayout.getVisibility() == View.GONE) {
				if (pageLoader.getPages() != null
						&& pageLoader.getPages().size() != 0) {
					PageBean bean = pageLoader.getPages().get(currentPage);
					appContext.getApiClient().saveReadRecord(bean.getBid(), bookName,
							bookThumb, appContext.getUserId(),
							bean.getCid(), bean.getStartLineParagraphNum(), System.currentTimeMillis());
					pageLoader.saveSettings(ReadActivity.this);
				}
				finish();
				return false;
			}
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP
				|| keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			// When volume-key paging is on, volume up turns back and volume down turns forward;
			// returning true keeps the volume from changing. When it is off, the key goes to the
			// default handling.
			boolean pageTurn = appContext.isValuePageEnabled();
			if (pageTurn) {

				if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
					turnPrevious();
					return true;
				} else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
					turnNext();
					return true;
				}
			}
		}
		return super.onKeyDown(keyCode, event);
	}

}
