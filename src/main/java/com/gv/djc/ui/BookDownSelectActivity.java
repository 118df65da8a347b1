/*
 * Lets the user pick chapters of the current Book2 to download, shows the total size of the picks
 * at the chosen image quality, and queues them with the shared download data. Chapter state drives
 * the grid: taps and select-all put chapters in state 1 or 0, and refreshButtons marks queued or
 * finished ones as 2. selectedChapters, selectedCount and selectedSize must move together, since
 * startDownload and recalcSelectedSize read them. Download-list events from CartoonDownloadData
 * re-derive states and redraw the grid, and changing quality re-sums the size of the current
 * selection.
 */
package com.gv.djc.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.gv.app.R;
import com.gv.djc.adapter.ChapterSelectAdapter;
import com.garmelor.api.ApiUtils;
import com.garmelor.api.NotificationHelper;
import com.gv.djc.imagepages.ImagePageLoader;
import com.gv.djc.model.AppUrls;
import com.gv.djc.model.Book2;
import com.gv.djc.model.CartoonDownloadData;
import com.gv.djc.model.DownloadConfig;
import com.gv.djc.model.DownloadParams;
import com.gv.djc.model.DownloadTask;
import com.gv.djc.model.DownloadTaskList;
import com.gv.djc.request.ThemeUrlRequest;
import com.gv.djc.util.AppUtils;
import com.gv.djc.util.FileUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 下载选集页面
 */
public class BookDownSelectActivity extends BaseActivity {
	/***
	 * 返回
	 */
	protected View backLayout;
	/***
	 * 标题
	 */
	protected TextView titleTxt;
	/***
	 * 全选按钮
	 */
	protected Button allButton;
	/***
	 * 下载按钮
	 */
	protected Button downButton;
	/***
	 * 话数网格
	 */
	protected GridView chapterGrid;
	/***
	 * 章话适配器
	 */
	protected ChapterSelectAdapter chapterAdapter;
	/**
	 * Tracks whether the all button is in its "cancel all" mode; toggleSelectAll flips it and
	 * startDownload forces it true so that the toggle then clears.
	 */
	protected boolean allSelected;
	protected int totalCount;
	protected int selectedCount;
	/**
	 * Byte total of the selected chapters at the current quality; a value of zero blocks
	 * startDownload and greys out the download button.
	 */
	protected int selectedSize;
	protected List<DownloadConfig> selectedChapters = new ArrayList<DownloadConfig>();
	protected Book2 book;
	/***
	 * 漫画下载
	 */
	protected CartoonDownloadData downloadManager;
	protected DownCartoonQueue managerHolder;
	protected View qualityLayout;
	protected TextView qualityTxt;
	protected String[] qualityNames;
	/**
	 * Starts as AppUrls.WORK_LIST_KEY and is replaced by whatever string the request started in
	 * fetchDownloadKey delivers; it is passed on as the title of each DownloadParams.
	 */
	protected String downloadKey = AppUrls.WORK_LIST_KEY;
	/**
	 * Picks which cache limit getChapterSize reads: 1 reads the medium limit, 2 the small one, and
	 * any other value the large one.
	 */
	protected int qualityIndex = 1;
	/**
	 * Built on the first tap of the quality bar and reused after that, so the menu items and the
	 * listener are only set up once.
	 */
	protected PopupWindow qualityPopup;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.book_down_select);
		setPageName("BookDownSelectActivity");
		// Started before the views are wired up so the key request can finish while the page
		// loads; until then the default key stays in place.
		fetchDownloadKey();
		backLayout = findViewById(R.id.back_layout);
		backLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BookDownSelectActivity.this.finish();
				clearSelection();
			}
		});
		qualityNames = getResources().getStringArray(R.array.pic_quality);
		qualityLayout = findViewById(R.id.quality_layout);
		qualityLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (qualityPopup == null) {
					// The first tap builds the menu through ApiUtils.showPopupMenu; later taps
					// only show the stored popup again below the quality bar.
					qualityPopup = ApiUtils.showPopupMenu(qualityLayout, activity, qualityNames, null, new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							onQualitySelected(position, true);
							qualityPopup.dismiss();
						}
					});
				} else {
					qualityPopup.showAsDropDown(qualityLayout);
				}
			}
		});
		qualityTxt = (TextView) findViewById(R.id.quality_txt);
		// The stored quality replaces the default of 1, and passing false skips the network check
		// so that startup never warns.
		qualityIndex = AppUtils.getAppContext(this).getWifiQuality();
		this.onQualitySelected(qualityIndex, false);
		titleTxt = (TextView) findViewById(R.id.title_txt);
		titleTxt.setText(R.string.down_select);
		allButton = (Button) findViewById(R.id.all_txt);
		downButton = (Button) findViewById(R.id.down_txt);
		updateDownButton(false);
		book = Book2.getInstance();
		managerHolder = DownCartoonQueue.getInstance();
		// The download data is looked up per book id, so every chapter check below refers to the
		// same book's task lists.
		downloadManager = managerHolder.getDownData(book.getBookId(), this);
		downloadManager.setListener(new CartoonDownloadData.DownloadListener() {
			@Override
			public void onTaskUpdated(int index, DownloadTask task) {
			}

			@Override
			public void onTaskStarted(int type, int id, DownloadTaskList list, DownloadTask task) {
			}

			@Override
			public void onTaskRemoved(int size, int type, DownloadTaskList list, DownloadTask task, boolean cancel) {
				// An add, remove or list change can move a chapter into or out of the download
				// lists, so states are derived again and the grid is redrawn.
				refreshButtons();
				refreshAdapter();
			}

			@Override
			public void onTaskRefreshed(int size, int type, DownloadTaskList list, DownloadTask task, ImagePageLoader loader) {
			}

			@Override
			public void onTaskProgress(int type, int id, long bytes, DownloadTask task) {
			}

			@Override
			public void onTaskListChanged(int size, int type, DownloadTaskList list, DownloadTask task) {
				refreshButtons();
				refreshAdapter();
			}

			@Override
			public void onTaskCountChanged(DownloadTask task, int id) {
			}

			@Override
			public void onTaskAdded(int size, int type, DownloadConfig idx, ImagePageLoader data, DownloadTask task) {
				refreshButtons();
				refreshAdapter();
			}
		});
		allButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleSelectAll();
			}
		});
		downButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startDownload();
			}
		});
		// The button starts with clicks off, and updateDownButton turns them on only when there is
		// something to download.
		downButton.setClickable(false);
		chapterGrid = (GridView) findViewById(R.id.chapter_grid);
		chapterAdapter = new ChapterSelectAdapter(this, getChapters(), new ChapterSelectAdapter.ChapterSelectListener() {
			@Override
			public void onChapterClick(int position, View view, DownloadConfig chapter) {
				Button btn = (Button) view;
				// A tap selects a chapter that is idle and deselects one that is running; a
				// chapter in any other state, such as one already queued, ignores the tap.
				if (chapter.isIdle()) {
					chapter.setState(1);
					selectedCount++;
					selectedSize += getChapterSize(chapter);
					updateDownButton(true);
					btn.setSelected(true);
					selectedChapters.add(chapter);
				} else if (chapter.isRunning()) {
					chapter.setState(0);
					selectedCount--;
					selectedSize -= getChapterSize(chapter);
					// The button stays usable only while some size remains selected, so removing
					// the last pick turns it off.
					updateDownButton(selectedSize > 0);
					btn.setSelected(false);
					selectedChapters.remove(chapter);
				}
			}
		});
		chapterGrid.setAdapter(chapterAdapter);
		refreshButtons();
	}

	private void fetchDownloadKey() {
		new ThemeUrlRequest(this, 0, new ThemeUrlRequest.ThemeUrlCallback() {
			@Override
			public void onError(String errStr) {
				downloadKey = errStr;
			}

			@Override
			public void onSuccess(String url) {
				downloadKey = new String(url);
			}
		}).startTask();
	}

	private void toggleSelectAll() {
		// With no chapters there is nothing to select, so the label and button stay as they are.
		if (totalCount == 0) {
			return;
		}
		if (allSelected) {
			allButton.setText(getResources().getString(R.string.bsAllSel));
			// The count is reset before updateSelection because that method returns early when the
			// count has already reached the chapter total.
			selectedCount = 0;
			allSelected = false;
			updateSelection(0, false);
			updateDownButton(false);
		} else {
			allButton.setText(getResources().getString(R.string.bsAllCancel));
			allSelected = true;
			updateSelection(1, false);
			updateDownButton(true);
		}
	}

	private void updateDownButton(boolean available) {
		downButton.setClickable(available);
		if (available) {
			downButton.setTextColor(getResources().getColor(R.color.book_down_now));
			String title = getResources().getString(R.string.down_now) + "(" + FileUtils.formatSize(selectedSize) + ")";
			downButton.setText(title);
		} else {
			downButton.setTextColor(getResources().getColor(R.color.book_txt_color));
			downButton.setText(getResources().getString(R.string.down_now));
		}
	}

	private List<DownloadConfig> getChapters() {
		return book.getChapters();
	}

	/**
	 * Returns the chapter size for the active quality. For example, with qualityIndex 2 a chapter
	 * whose small limit is 2 MB counts as 2 MB toward the total even if its large limit is 8 MB.
	 */
	protected long getChapterSize(DownloadConfig chapter) {
		long size;
		size = chapter.getCacheLimitLarge();
		if (qualityIndex == 1) {
			size = chapter.getCacheLimitMedium();
		} else if (qualityIndex == 2) {
			size = chapter.getCacheLimitSmall();
		}
		return size;
	}

	/**
	 * Applies one state to every chapter that is not done (or to all of them when overwrite is
	 * true) and rebuilds the selection from scratch; state 1 adds each changed chapter to the
	 * list, size and count, and any other state leaves them empty. It does nothing when the count
	 * already equals or exceeds the total.
	 */
	private void updateSelection(int state, boolean overwrite) {
		totalCount = getChapters().size();
		if (selectedCount >= totalCount) {
			return;
		}
		selectedSize = 0;
		selectedCount = 0;
		selectedChapters.clear();
		boolean update = false;
		for (int i = 0; i < totalCount; i++) {
			DownloadConfig c = getChapters().get(i);
			if (overwrite || !c.isDone()) {
				c.setState(state);
				if (state == 1) {
					selectedSize += getChapterSize(c);
					selectedChapters.add(c);
					selectedCount++;
				}
				update = true;
			}
		}
		if (update) {
			chapterAdapter.notifyDataSetChanged();
		}
	}

	private void startDownload() {
		// Nothing is queued unless both the size and the list show a selection.
		if (selectedSize == 0 || selectedChapters.isEmpty()) {
			return;
		}
		final int size = selectedChapters.size();
		String title = getResources().getString(R.string.down_loading) + " " + book.getTitle();
		for (int i = 0; i < size; i++) {
			final DownloadConfig chapter = selectedChapters.get(i);
			if (i == 0) {
				// The notification text names the book and the first chapter's save path, adding
				// the "etc" word when more than one chapter is picked.
				title = title + chapter.getSavePath();
				if (size > 1) {
					title = title + " " + getResources().getString(R.string.etc);
				}
			}
			int chapterId = chapter.getQuality();
			// The value from getQuality() is the task key, and chapters already downloading or
			// finished are skipped so that no task is queued twice.
			if (downloadManager.isDowningTaskInList(chapterId) || downloadManager.isFinishedTask(chapterId)) {
				continue;
			}
			final DownloadParams params = new DownloadParams();
			params.position = chapter.getQuality();
			params.type = book.getBookId();
			params.dialog = managerHolder;
			params.manager = downloadManager;
			params.context = this;
			params.checked = true;
			params.title = downloadKey;
			params.selectedCount = qualityIndex;
			params.lastUpdate = getChapterSize(chapter);
			ApiUtils.startDownload(params, chapter, book);
		}
		selectedChapters.clear();
		// 通知在下载列表
		Intent intent = new Intent(this, DownloadDetailsActivity.class);
		intent.putExtra("id", book.getBookId());
		NotificationHelper.showProgressNotification(this, book.getBookId(), title, title, 100, 0, false, intent);
		// Setting allSelected to true makes the toggle below take its clearing branch: it resets
		// the label and count, returns non-done chapters to state 0, and disables the download
		// button.
		allSelected = true;
		selectedSize = 0;
		toggleSelectAll();
		chapterAdapter.notifyDataSetChanged();

		AppUtils.getAppContext(this).checkNetworkForDownload();

	}

	/**
	 * 更新UI
	 */
	public void refreshButtons() {
		// Stays true unless some chapter is found that is neither queued nor selected, so with no
		// chapters at all the all button ends up disabled.
		boolean alldowned = true;
		totalCount = getChapters().size();
		if (totalCount == 0) {
			int txtColor = getResources().getColor(R.color.book_txt_color);
			allButton.setTextColor(txtColor);
			downButton.setTextColor(txtColor);
		} else {
			for (int i = 0; i < totalCount; i++) {
				DownloadConfig c = getChapters().get(i);
				int chapterIndex = c.getQuality();
				// Queued or finished chapters are set to 2. A chapter that is selected but not
				// queued keeps its state and does not count as undownloaded.
				if (downloadManager.isFinishedTask(chapterIndex) || downloadManager.isDowningTaskInList(chapterIndex)) {
					c.setState(2);
				} else if (!c.isRunning()) {
					c.setState(0);
					alldowned = false;
				}
			}
		}
		if (alldowned) {
			allButton.setClickable(false);
			int txtColor = getResources().getColor(R.color.book_txt_color);
			allButton.setTextColor(txtColor);
		} else {
			allButton.setClickable(true);
			int txtColor = getResources().getColor(R.color.text_recommend);
			allButton.setTextColor(txtColor);
		}
	}

	/**
	 * 刷新界面
	 */
	public void refreshAdapter() {
		if (chapterAdapter != null) {
			chapterAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		refreshAdapter();
		// Closes a quality menu that was left open when the page went to the background.
		if (qualityPopup != null) {
			qualityPopup.dismiss();
		}
	}

	/**
	 * 清除选择
	 */
	private void clearSelection() {
		// Only chapters still in the selected state are returned to state 0, so chapters that were
		// queued while on this page keep their state.
		int len = selectedChapters.size();
		for (int i = 0; i < len; i++) {
			DownloadConfig chapter = selectedChapters.get(i);
			if (chapter.isRunning()) {
				chapter.setState(0);
			}
		}
	}

	/**
	 * 返回
	 */
	@Override
	protected void onBackKeyPressed() {
		super.onBackKeyPressed();
		clearSelection();
	}

	protected void onQualitySelected(int index, boolean checkNetwork) {
		// When checkNetwork is true, the choice is applied only if checkNetworkAndWarn returns
		// false; otherwise the old quality stays.
		if (!checkNetwork || !AppUtils.getAppContext(this).checkNetworkAndWarn()) {
			qualityIndex = index;
			qualityTxt.setText(qualityNames[qualityIndex]);
			recalcSelectedSize();
		}
	}

	/**
	 * 选择大小
	 */
	protected void recalcSelectedSize() {
		// With nothing selected there is no size to recompute, and the download button is left
		// off.
		if (this.selectedCount <= 0) {
			return;
		}
		selectedSize = 0;
		List<DownloadConfig> tmp = this.selectedChapters;
		int len = tmp.size();
		for (int i = 0; i < len; i++) {
			DownloadConfig item = tmp.get(i);
			if (item != null) {
				long s = this.getChapterSize(item);
				selectedSize += s;
			}
		}
		// Called only when some chapters are selected, so the button is turned on and its label
		// shows the new total.
		this.updateDownButton(true);
	}
}
