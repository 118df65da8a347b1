/*
 * Shows every chapter of one book in a grid and decides, per tap, whether to open a chapter in the
 * image pager directly or to offer it for purchase first. onCreate copies the chapter list from
 * the Book2 singleton into a local list, gets the CartoonDownloadData for the book from
 * DownCartoonQueue, and registers a listener that rebuilds that copy when download tasks are
 * removed or the task list changes. A chapter tap runs buyChapter, which checks the network or an
 * existing download, then login, VIP level and price. A non-VIP paid chapter goes through a
 * BookPositionRequest; its failure callback opens a RechargeDialog whose confirm handler sends a
 * BuyChapterRequest. reloadChapters and the sort toggle both end in sortChapters, which re-sorts
 * the copy and refreshes the adapter.
 */
package com.gv.djc.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gv.app.AppContext;
import com.gv.app.R;
import com.gv.djc.adapter.ChapterListAdapter;
import com.gv.djc.imagepages.ImagePageLoader;
import com.gv.djc.imagepages.ImagePagerActivity;
import com.gv.djc.model.Book2;
import com.gv.djc.model.CartoonDownloadData;
import com.gv.djc.model.DownloadConfig;
import com.gv.djc.model.DownloadTask;
import com.gv.djc.model.DownloadTaskList;
import com.gv.djc.request.BookPositionRequest;
import com.gv.djc.request.BuyChapterRequest;
import com.gv.djc.util.AppUtils;
import com.gv.djc.widget.PromptDialog;
import com.gv.djc.widget.RechargeDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class BookChapterActivity extends BaseActivity {

	public static final String EXTRA_ID = "id";

	/**
	 * Stays -1 when the intent carries no id; onResume then skips reloadChapters.
	 */
	protected int bookId = -1;

	protected TextView titleText;

	// 章节列表
	protected List<DownloadConfig> chapters = new ArrayList<DownloadConfig>();

	protected GridView chapterGridView;

	protected ChapterListAdapter chapterAdapter;

	/**
	 * Holds the master chapter list; the chapters field is a separate list over the same
	 * DownloadConfig objects, so state changes apply to both but sorting reorders only the copy.
	 */
	protected Book2 chapterManager;

	protected CartoonDownloadData chapterLoader;

	protected DownCartoonQueue loaderFactory;

	protected RechargeDialog rechargeDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.book_chapter_content);
		setPageName("BookChapterActivity");

		findViewById(R.id.back_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titleText = (TextView) findViewById(R.id.title_txt);
		titleText.setText(R.string.all_chapter);

		Intent intent = getIntent();
		this.bookId = intent.getIntExtra(EXTRA_ID, -1);
		this.chapterManager = Book2.getInstance();
		chapters.clear();
		chapters.addAll(chapterManager.getChapters());
		loaderFactory = DownCartoonQueue.getInstance();
		// Download state for this book; reloadChapters and buyChapter query it through
		// isFinishedTask.
		chapterLoader = loaderFactory.getDownData(bookId, this);
		
		// Only the removal and list-change callbacks act: both rebuild the chapter states from
		// download results and redraw.
		chapterLoader.setListener(new CartoonDownloadData.DownloadListener() {
			
			@Override
			public void onTaskUpdated(int taskId, DownloadTask task) {
			}
			
			@Override
			public void onTaskStarted(int bookId, int chapterId, DownloadTaskList queue, DownloadTask task) {
			}
			
			@Override
			public void onTaskRemoved(int bookId, int chapterId, DownloadTaskList queue, DownloadTask tasks, boolean removeFiles) {
				reloadChapters();
				refreshList();
			}
			
			@Override
			public void onTaskRefreshed(int bookId, int chapterId, DownloadTaskList queue, DownloadTask tasks, ImagePageLoader loader) {
			}
			
			@Override
			public void onTaskProgress(int bookId, int chapterId, long progress, DownloadTask task) {
			}
			
			@Override
			public void onTaskListChanged(int bookId, int chapterId, DownloadTaskList queue, DownloadTask tasks) {
				reloadChapters();
				refreshList();
			}
			
			@Override
			public void onTaskCountChanged(DownloadTask task, int count) {
			}
			
			@Override
			public void onTaskAdded(int bookId, int chapterId, DownloadConfig chapter, ImagePageLoader loader, DownloadTask task) {
			}
		});

		chapterGridView = (GridView) findViewById(R.id.chapterItem_GridView);
		chapterAdapter = new ChapterListAdapter(this, this.bookId, chapters, new ChapterListAdapter.ChapterClickListener() {
			@Override
			public void onChapterClick(int clickCount, View view, DownloadConfig chapter) {
				// The chapter's getQuality value is passed as the chapter id; buyChapter uses it
				// both for findChapter and for isFinishedTask.
				buyChapter(bookId, chapter.getQuality(), 0);
			}
		});
		chapterGridView.setAdapter(chapterAdapter);
				
		this.rechargeDialog = new RechargeDialog(this, new RechargeDialog.DialogListener() {

			@Override
			public void onShow() {
			}

			@Override
			public void onConfirm() {
				// Only mode 0 is acted on; it expects the "price" and "cid" extras that the
				// onFailure path in buyChapter stores before showing the dialog.
				switch(rechargeDialog.getMode()) {
					
					case 0:
						Object price = rechargeDialog.getExtra("price");
						Object cid = rechargeDialog.getExtra("cid");
						if(price != null && cid != null) {
							// The cid extra was stored as an int and autoboxed, so it unboxes back
							// to an Integer here.
							int chapterId = (Integer) cid;
							final int userId = AppUtils.getAppContext(BookChapterActivity.this).getUserId();
							new BuyChapterRequest(BookChapterActivity.this, chapterId, userId, new BuyChapterRequest.BuyChapterListener() {
									
								@Override
								public void onBought(int resultId, int chapterId) {
								}
									
								@Override
								public void onBuyFailed(int resultId, int chapterId, int errorCode) {
									// 余额不足
									if (errorCode == 22) {
										// The same dialog instance is reconfigured with type 1 and
										// shown again rather than a new dialog being created.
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
						break;
				}
			}
				
			@Override
			public void onCancel() {
			}

			@Override
			public void onDismiss() {
			}
			
		}, true);
		
		// 章节排序
		sortLayout = (RelativeLayout) findViewById(R.id.chapterSortLayout);
		sortLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each tap flips the direction and re-sorts at once, which also swaps the arrow
				// icon.
				sortDescending = !sortDescending;
				sortChapters();
			}
		});

		sortImage = (ImageView) findViewById(R.id.chapterSortImg);
		sortImage.setImageResource(R.drawable.icon_down);
		// Descending by default, matching the down icon set just above.
		sortDescending = true;
	}

	/**
	 * The null check matters because the download listener is registered before the adapter is
	 * created in onCreate.
	 */
	public void refreshList() {
		if(chapterAdapter != null) {
			chapterAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Returns the live list held by Book2, not the sorted local copy.
	 */
	private List<DownloadConfig> getChapters() {
		return chapterManager.getChapters();
	}
	
	protected boolean checkLogin() {
		return AppUtils.checkLogin(this, (PromptDialog.PromptDialogListener)null);
	}
	
	/**
	 * Marks each master chapter state 2 if its download task is finished, otherwise 0, then
	 * rebuilds the displayed copy and re-sorts it, which redraws the grid. Example: chapters 5 and
	 * 6 with only 6 downloaded end as states 0 and 2.
	 */
	public void reloadChapters() {
		int chapterSize = getChapters().size();
		for (int i = 0; i < chapterSize; i++) {
			DownloadConfig chapter = getChapters().get(i);
			int chapterId = chapter.getQuality();
			
			if(chapterLoader.isFinishedTask(chapterId)) {
				chapter.setState(2);
			} else {
				chapter.setState(0);
			}
		}
		
		chapters.clear();
		chapters.addAll(getChapters());
		sortChapters();
	}
	
	protected void buyChapter(int bookId, int chapterId, int from) {
		AppContext appContext = AppUtils.getAppContext(this);
		// With the download tip enabled the result of checkNetworkForPlay decides; otherwise
		// opening is allowed only when checkNetworkAndWarn returns false.
		boolean canOpen = appContext.isDownTipEnabled() 
				? appContext.checkNetworkForPlay()
				: !appContext.checkNetworkAndWarn();
				
		// A failed network check blocks only chapters that are not yet downloaded; finished
		// downloads still open.
		if (!canOpen && !chapterLoader.isFinishedTask(chapterId)) {
			return;
		}
		
		DownloadConfig chapter = chapterManager.findChapter(chapterId);
		if(chapter != null) {
			// 判断是否收费
			if(chapter.getThreadCount() > 0) {
				if (!checkLogin()) {
					return;
				}
				
				// Only non-VIP users with a positive price go through the position request; VIP
				// users fall through to open the chapter directly.
				if(appContext.loadUserFromPrefs().getVipLevel() == 0) {
					// 已登录未开VIP
					final int price = chapter.getTimeout();
					if(price > 0) {
						// On success the pager opens at the position the server returns; on
						// failure the user is asked to buy the chapter with the price captured
						// above.
						BookPositionRequest request = new BookPositionRequest(
								this, bookId, chapterId, from, appContext.getUserId(), 
								new BookPositionRequest.BookPositionCallback() {

									@Override
									public void onSuccess(int book_id, int cid,
											int curr_position, int totalPage, String bookName, String bookThumbUrl) {
										openImagePager(book_id, cid, curr_position, bookName, bookThumbUrl);
									}

									@Override
									public void onFailure(int book_id, int cid,
											int curr_position, int totalPage, String bookName, String bookThumbUrl) {
										RechargeDialog.DialogConfig config = new RechargeDialog.DialogConfig();
										config.message = "是否花费" + price + "金币购买本章节?";
										config.type = 0;
										
										rechargeDialog.putExtra("price", price);
										rechargeDialog.putExtra("cid", cid);
										rechargeDialog.setConfig(config);
										rechargeDialog.show();
									}
							}, chapterManager.getTitle(), chapterManager.getThumb());
						
						request.execute();
						// Returning here leaves opening the chapter to the request callback, so
						// the direct open below never runs for this case.
						return;
					}
				}
			}
			
			// Reached for free chapters, VIP users and paid chapters priced at zero or less.
			openImagePager(bookId, chapterId, from, chapterManager.getTitle(), chapterManager.getThumb());
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on every resume picks up downloads finished or removed while another screen
		// was in front.
		if(bookId != -1) {
			reloadChapters();
		}
	}
	
	private void openImagePager(int bookId, int chapterId, int from, String bookName, String bookThumbUrl) {
		ImagePagerActivity.resolveAndLaunch(bookId, chapterId, from, this, bookName, bookThumbUrl, false);
	}

	/***************
	 * 
	 * 章节排序
	 * 
	 ***********/
	private RelativeLayout sortLayout;
	private ImageView sortImage;
	/**
	 * Read by sortChapters; the sort layout's click listener toggles it.
	 */
	private boolean sortDescending = true;

	protected final int sortAsc = 0;
	protected final int sortDesc = 1;
	protected final String priceKey = "price";
	protected final String cidKey = "cid";

	/**
	 * Sorts only the displayed copy, so Book2's order is untouched.
	 */
	public void sortChapters() {
		if (sortDescending) {
			Collections.sort(chapters, new DescendingComparator());
			sortImage.setImageResource(R.drawable.icon_down);
		} else {
			Collections.sort(chapters, new AscendingComparator());
			sortImage.setImageResource(R.drawable.icon_up);
		}
		refreshList();
	}

	// 降序
	public class DescendingComparator implements Comparator<Object> {

		@Override
		public int compare(Object o1, Object o2) {
			DownloadConfig p1 = (DownloadConfig) o1;
			DownloadConfig p2 = (DownloadConfig) o2;
			// Larger getBufferSize values come first: for 3 and 7, compare returns 7 - 3 = 4, so
			// the 7 sorts ahead.
			return p2.getBufferSize() - p1.getBufferSize();
		}
	}

	// 升序
	public class AscendingComparator implements Comparator<Object> {

		@Override
		public int compare(Object o1, Object o2) {
			DownloadConfig p1 = (DownloadConfig) o1;
			DownloadConfig p2 = (DownloadConfig) o2;
			// Smaller getBufferSize values come first: for 3 and 7, compare returns 3 - 7 = -4, so
			// the 3 sorts ahead.
			return p1.getBufferSize() - p2.getBufferSize();
		}
	}
}
