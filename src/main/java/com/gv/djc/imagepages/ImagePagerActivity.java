package com.gv.djc.imagepages;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.gv.app.AppContext;
import com.gv.app.R;
import com.gv.djc.model.Book2;
import com.gv.djc.model.DownloadConfig;
import com.gv.djc.model.ImageItem;
import com.gv.djc.request.BookPositionRequest;
import com.gv.djc.request.BuyChapterRequest;
import com.gv.djc.ui.BaseActivity;
import com.gv.djc.ui.DownCartoonQueue;
import com.gv.djc.ui.ReadFinishedRecommend;
import com.gv.djc.ui.ReadRecordHelper;
import com.gv.djc.util.AppUtils;
import com.gv.djc.widget.PromptDialog;
import com.gv.djc.widget.RechargeDialog;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 漫画阅读界面
 * Pages through the images of one comic chapter. The chapter's image list comes from the local
 * chapter cache (downloaded chapters) or from the server. Taps on the left and right thirds turn
 * pages, the middle third shows the menus (chapter list, previous and next chapter, brightness).
 * Swiping past the last page opens the next chapter; after the last chapter ReadFinishedRecommend
 * follows. The chapter opened (unless from the download list) and every chapter switch go through
 * the same purchase check as the chapter list (BookChapterActivity.buyChapter): a paid chapter
 * needs a login, and a non-VIP user gets the chapter only when the server reports it bought,
 * otherwise the purchase dialog.
 */
public class ImagePagerActivity extends BaseActivity implements View.OnClickListener {

	public static final String TAG = "ImagePagerActivity";
	public static final String EXTRA_BOOK_ID = "bookId";
	public static final String EXTRA_CHAPTER_ID = "chapterId";
	public static final String EXTRA_PAGE_INDEX = "pageIndex";
	public static final String EXTRA_BOOK_NAME = "bookName";
	public static final String EXTRA_BOOK_THUMB = "bookThumb";
	public static final String EXTRA_FROM_DOWNLOAD = "fromDownload";

	private int bookId;
	private int chapterId;
	private int pendingPage;
	private String bookName;
	private String bookThumb;
	private boolean fromDownload;

	private AppContext appContext;
	private ViewPager pager;
	private ImagePagerAdapter pagerAdapter;
	private final List<ImageItem> items = new ArrayList<ImageItem>();
	private ImagePageLoader loader;
	private int currentPage;

	private View topBar;
	private View bottomBar;
	private ListView chapterListView;
	private ChapterListAdapter chapterAdapter;
	private TextView pageNumText;
	private TextView titleText;
	private ProgressBar loadingBar;
	private RechargeDialog rechargeDialog;

	private int scrollState = ViewPager.SCROLL_STATE_IDLE;
	private boolean pulledPastEnd;
	private boolean pulledPastStart;
	private boolean finishShown;

	/**
	 * Opens the viewer at a chapter and page. fromDownload marks a chapter read from the download
	 * list, whose images are on the device.
	 */
	public static void resolveAndLaunch(int bookId, int chapterId, int pageIndex, Context context,
			String bookName, String thumb, boolean fromDownload) {
		Intent intent = new Intent(context, ImagePagerActivity.class);
		intent.putExtra(EXTRA_BOOK_ID, bookId);
		intent.putExtra(EXTRA_CHAPTER_ID, chapterId);
		intent.putExtra(EXTRA_PAGE_INDEX, pageIndex);
		intent.putExtra(EXTRA_BOOK_NAME, bookName);
		intent.putExtra(EXTRA_BOOK_THUMB, thumb);
		intent.putExtra(EXTRA_FROM_DOWNLOAD, fromDownload);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setPageName(TAG);
		setContentView(R.layout.ac_image_pager);
		appContext = AppUtils.getAppContext(this);

		Intent intent = getIntent();
		bookId = intent.getIntExtra(EXTRA_BOOK_ID, 0);
		chapterId = intent.getIntExtra(EXTRA_CHAPTER_ID, 0);
		pendingPage = intent.getIntExtra(EXTRA_PAGE_INDEX, 0);
		bookName = intent.getStringExtra(EXTRA_BOOK_NAME);
		bookThumb = intent.getStringExtra(EXTRA_BOOK_THUMB);
		fromDownload = intent.getBooleanExtra(EXTRA_FROM_DOWNLOAD, false);

		initViews();
		if (fromDownload) {
			loadChapter(chapterId, pendingPage);
		} else {
			openChapter(chapterId, pendingPage);
		}
	}

	private void initViews() {
		topBar = findViewById(R.id.rl_pager_top);
		bottomBar = findViewById(R.id.ll_pager_bottom);
		pageNumText = (TextView) findViewById(R.id.tv_page_num);
		titleText = (TextView) findViewById(R.id.title_txt);
		loadingBar = (ProgressBar) findViewById(R.id.pb_loading);
		findViewById(R.id.back_layout).setOnClickListener(this);
		findViewById(R.id.btn_prev_chapter).setOnClickListener(this);
		findViewById(R.id.btn_next_chapter).setOnClickListener(this);
		findViewById(R.id.btn_chapter_list).setOnClickListener(this);

		pager = (ViewPager) findViewById(R.id.image_pager);
		pager.setOffscreenPageLimit(2);
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				currentPage = position;
				updatePageNum();
			}

			@Override
			public void onPageScrolled(int position, float offset, int offsetPixels) {
				// Dragging at the first or last page without moving means the reader pulls past
				// the chapter's end.
				if (scrollState == ViewPager.SCROLL_STATE_DRAGGING && offsetPixels == 0) {
					int count = pager.getAdapter() == null ? 0 : pager.getAdapter().getCount();
					if (count > 0 && position == count - 1) {
						pulledPastEnd = true;
					} else if (position == 0) {
						pulledPastStart = true;
					}
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				if (state == ViewPager.SCROLL_STATE_DRAGGING) {
					pulledPastEnd = false;
					pulledPastStart = false;
				} else if (state == ViewPager.SCROLL_STATE_IDLE) {
					if (pulledPastEnd) {
						nextChapter();
					} else if (pulledPastStart) {
						prevChapter();
					}
					pulledPastEnd = false;
					pulledPastStart = false;
				}
				scrollState = state;
			}
		});

		SeekBar brightnessBar = (SeekBar) findViewById(R.id.seekbar_brightness);
		final BrightnessManager brightness = BrightnessManager.getInstance(this);
		brightnessBar.setProgress(brightness.getSystemBrightness());
		brightnessBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if (fromUser && progress >= 10) {
					brightness.setWindowBrightness(ImagePagerActivity.this, progress);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});

		chapterListView = (ListView) findViewById(R.id.lv_chapters);
		chapterAdapter = new ChapterListAdapter(this, getChapters(), bookId, chapterId);
		chapterListView.setAdapter(chapterAdapter);
		chapterListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				DownloadConfig chapter = (DownloadConfig) chapterAdapter.getItem(position);
				chapterListView.setVisibility(View.GONE);
				if (chapter.getQuality() != chapterId) {
					openChapter(chapter.getQuality(), 0);
				}
			}
		});

		rechargeDialog = new RechargeDialog(this, new RechargeDialog.DialogListener() {
			@Override
			public void onShow() {
			}

			@Override
			public void onConfirm() {
				// Mode 0 is the purchase confirmation; its price and cid come from openChapter.
				if (rechargeDialog.getMode() == 0) {
					Object price = rechargeDialog.getExtra("price");
					Object cid = rechargeDialog.getExtra("cid");
					if (price != null && cid != null) {
						int buyId = (Integer) cid;
						new BuyChapterRequest(ImagePagerActivity.this, buyId, appContext.getUserId(),
								new BuyChapterRequest.BuyChapterListener() {
									@Override
									public void onBought(int resultId, int chapterId) {
									}

									@Override
									public void onBuyFailed(int resultId, int chapterId, int errorCode) {
										// 余额不足
										if (errorCode == 22) {
											RechargeDialog.DialogConfig config = new RechargeDialog.DialogConfig();
											config.message = "账户余额不足,是否进行充值?";
											config.type = 1;
											rechargeDialog.setConfig(config);
											rechargeDialog.show();
										}
									}
								}).execute();
					} else {
						Log.e("buy", "未获取到章节价格");
					}
				}
			}

			@Override
			public void onCancel() {
			}

			@Override
			public void onDismiss() {
			}
		}, true);
	}

	// ------------------------------------------------------------ chapters

	/**
	 * The chapters of this book in reading order (Book2 holds the book opened last; another book's
	 * chapters are not offered).
	 */
	private List<DownloadConfig> getChapters() {
		List<DownloadConfig> chapters = new ArrayList<DownloadConfig>();
		Book2 book = Book2.getInstance();
		if (book != null && book.getBookId() == bookId && book.getChapters() != null) {
			chapters.addAll(book.getChapters());
			Collections.sort(chapters, new Comparator<DownloadConfig>() {
				@Override
				public int compare(DownloadConfig a, DownloadConfig b) {
					return a.getBufferSize() - b.getBufferSize();
				}
			});
		}
		return chapters;
	}

	private int indexOfChapter(List<DownloadConfig> chapters, int id) {
		for (int i = 0; i < chapters.size(); i++) {
			if (chapters.get(i).getQuality() == id) {
				return i;
			}
		}
		return -1;
	}

	private void nextChapter() {
		List<DownloadConfig> chapters = getChapters();
		int index = indexOfChapter(chapters, chapterId);
		if (index >= 0 && index < chapters.size() - 1) {
			openChapter(chapters.get(index + 1).getQuality(), 0);
		} else {
			showFinishRecommend();
		}
	}

	private void prevChapter() {
		List<DownloadConfig> chapters = getChapters();
		int index = indexOfChapter(chapters, chapterId);
		if (index > 0) {
			openChapter(chapters.get(index - 1).getQuality(), 0);
		} else {
			Toast.makeText(this, R.string.first_chapter, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Opens a chapter at a page through the chapter list's checks: the network (unless the
	 * chapter is downloaded), then for a paid chapter the login and, for non-VIP users with a
	 * price, the server's bought position or the purchase dialog.
	 */
	private void openChapter(final int newChapterId, int page) {
		boolean canOpen = appContext.isDownTipEnabled()
				? appContext.checkNetworkForPlay()
				: !appContext.checkNetworkAndWarn();
		if (!canOpen && !isDownloaded(newChapterId)) {
			return;
		}

		DownloadConfig chapter = Book2.getInstance().findChapter(newChapterId);
		if (chapter == null) {
			return;
		}
		// 判断是否收费
		if (chapter.getThreadCount() > 0) {
			if (!AppUtils.checkLogin(this, (PromptDialog.PromptDialogListener) null)) {
				return;
			}
			if (appContext.loadUserFromPrefs().getVipLevel() == 0) {
				final int price = chapter.getTimeout();
				if (price > 0) {
					new BookPositionRequest(this, bookId, newChapterId, page, appContext.getUserId(),
							new BookPositionRequest.BookPositionCallback() {
								@Override
								public void onSuccess(int book_id, int cid, int curr_position,
										int totalPage, String name, String thumb) {
									loadChapter(cid, curr_position);
								}

								@Override
								public void onFailure(int book_id, int cid, int curr_position,
										int totalPage, String name, String thumb) {
									RechargeDialog.DialogConfig config = new RechargeDialog.DialogConfig();
									config.message = "是否花费" + price + "金币购买本章节?";
									config.type = 0;
									rechargeDialog.putExtra("price", price);
									rechargeDialog.putExtra("cid", cid);
									rechargeDialog.setConfig(config);
									rechargeDialog.show();
								}
							}, bookName, bookThumb).execute();
					return;
				}
			}
		}
		loadChapter(newChapterId, page);
	}

	private boolean isDownloaded(int id) {
		return DownCartoonQueue.getInstance().getDownData(bookId, this).isFinishedTask(id);
	}

	/**
	 * Loads the chapter's image list and shows it from page startPage.
	 */
	private void loadChapter(int newChapterId, int startPage) {
		saveReadPosition();
		chapterId = newChapterId;
		pendingPage = startPage;
		finishShown = false;
		loadingBar.setVisibility(View.VISIBLE);
		if (chapterAdapter != null) {
			chapterAdapter.setSelectedIndex(chapterId);
		}
		DownloadConfig chapter = Book2.getInstance() == null ? null
				: Book2.getInstance().findChapter(chapterId);
		String title = chapter != null ? chapter.getSavePath() : null;
		titleText.setText(title != null ? title : (bookName != null ? bookName : ""));

		final boolean local = fromDownload || isDownloaded(chapterId);
		loader = new ImagePageLoader(appContext);
		loader.setBookId(bookId);
		loader.setChapterId(chapterId);
		if (bookName != null) {
			loader.setBookName(bookName);
		}
		final ImagePageLoader current = loader;
		loader.setListener(new ImagePageLoader.ImageLoadListener() {
			@Override
			public void onLoadData(ImagePageLoader l, JSONObject json, List<ImageItem> data) {
				if (current != loader) {
					return;
				}
				// A downloaded chapter whose cached list is missing is fetched from the server.
				if (json == null && (data == null || data.isEmpty()) && local
						&& appContext.isNetworkConnected()) {
					current.loadChapterCached(bookId, chapterId);
					return;
				}
				showItems(data);
			}

			@Override
			public void onLoadFinished(ImagePageLoader l) {
				if (current != loader) {
					return;
				}
				loadingBar.setVisibility(View.GONE);
				if (items.isEmpty()) {
					Toast.makeText(ImagePagerActivity.this, R.string.load_failed, Toast.LENGTH_SHORT).show();
				}
			}
		});
		if (local) {
			loader.loadChapter(bookId, chapterId);
		} else {
			loader.loadChapterCached(bookId, chapterId);
		}
	}

	private void showItems(List<ImageItem> data) {
		loadingBar.setVisibility(View.GONE);
		items.clear();
		if (data != null) {
			items.addAll(data);
		}
		pagerAdapter = new ImagePagerAdapter(this, items, 1, loader.getBaseUrl(), bookId,
				new ImagePagerAdapter.ImagePagerListener() {
					@Override
					public void onViewTap(View view, float x, float y) {
						onPageTap(x);
					}

					@Override
					public boolean onViewLongPress(View view) {
						return false;
					}

					@Override
					public void onImageFinished() {
					}

					@Override
					public void onImageLoaded(String uri, View view, Bitmap bitmap) {
					}

					@Override
					public void onDismiss() {
					}
				});
		pager.setAdapter(pagerAdapter);
		int start = pendingPage;
		if (start < 0 || start >= items.size()) {
			start = 0;
		}
		currentPage = start;
		pager.setCurrentItem(start, false);
		updatePageNum();
		if (items.isEmpty()) {
			Toast.makeText(this, R.string.load_failed, Toast.LENGTH_SHORT).show();
		}
	}

	private void updatePageNum() {
		pageNumText.setText(items.isEmpty() ? "" : (currentPage + 1) + "/" + items.size());
	}

	/**
	 * Left third: previous page, right third: next page, middle: menus.
	 */
	private void onPageTap(float x) {
		int width = pager.getWidth();
		if (x < width / 3f) {
			if (currentPage > 0) {
				pager.setCurrentItem(currentPage - 1);
			} else {
				prevChapter();
			}
		} else if (x > width * 2 / 3f) {
			if (currentPage < items.size() - 1) {
				pager.setCurrentItem(currentPage + 1);
			} else {
				nextChapter();
			}
		} else {
			toggleMenus();
		}
	}

	private void toggleMenus() {
		boolean show = topBar.getVisibility() != View.VISIBLE;
		topBar.setVisibility(show ? View.VISIBLE : View.GONE);
		bottomBar.setVisibility(show ? View.VISIBLE : View.GONE);
		if (!show) {
			chapterListView.setVisibility(View.GONE);
		}
	}

	/**
	 * After the last chapter: grading, push setting and related works.
	 */
	private void showFinishRecommend() {
		if (finishShown) {
			return;
		}
		finishShown = true;
		Book2 book = Book2.getInstance();
		boolean finished = book != null && book.getBookId() == bookId && book.isNotDownloading();
		Intent intent = new Intent(this, ReadFinishedRecommend.class);
		intent.putExtra(ReadFinishedRecommend.EXTRA_BOOK_ID, bookId);
		intent.putExtra(ReadFinishedRecommend.EXTRA_BOOK_INFO, chapterId);
		intent.putExtra(ReadFinishedRecommend.EXTRA_BOOK_STATE, finished);
		intent.putExtra(ReadFinishedRecommend.EXTRA_PUSH_SET, false);
		intent.putExtra(ReadFinishedRecommend.EXTRA_ORIENTATION, getRequestedOrientation());
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_layout:
			finish();
			break;
		case R.id.btn_prev_chapter:
			prevChapter();
			break;
		case R.id.btn_next_chapter:
			nextChapter();
			break;
		case R.id.btn_chapter_list:
			chapterListView.setVisibility(chapterListView.getVisibility() == View.VISIBLE
					? View.GONE : View.VISIBLE);
			break;
		default:
			break;
		}
	}

	/**
	 * Saves the chapter and page being read.
	 */
	private void saveReadPosition() {
		if (!items.isEmpty() && ReadRecordHelper.enabled) {
			// the helper takes the user first, then the book (as its callees and HistoryFragment do)
			ReadRecordHelper.saveReadRecord(appContext, appContext.getUserId(), bookId, chapterId,
					currentPage, bookName, bookThumb, true);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		saveReadPosition();
	}

	@Override
	protected void onDestroy() {
		if (loader != null) {
			loader.cancel();
		}
		loader = null;
		super.onDestroy();
	}
}
