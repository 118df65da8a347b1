/*
 * Lists the download tasks of one book, whose id arrives as the "id" extra, merging the store's
 * finished and in-progress tasks into one list sorted by each task's getErrorCode() value. Tapping
 * a row opens the page viewer, the per-row action starts, pauses or opens a task, and the bottom
 * bar starts or pauses every task at once. Checking the delete box enters edit mode, where taps
 * toggle a task's key in selectedIds and the delete button removes the selected tasks after a
 * prompt. A listener on the shared CartoonDownloadData reloads or redraws the list as tasks
 * change, and onDestroy detaches it.
 */
package com.gv.djc.ui;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.gv.app.ActivityStack;
import com.gv.app.AppContext;
import com.gv.app.R;
import com.gv.djc.adapter.DownloadDetailAdapter;
import com.garmelor.api.ApiUtils;
import com.garmelor.api.NotificationHelper;
import com.gv.djc.imagepages.ImagePageLoader;
import com.gv.djc.imagepages.ImagePagerActivity;
import com.gv.djc.model.CartoonDownloadData;
import com.gv.djc.model.DownloadConfig;
import com.gv.djc.model.DownloadTask;
import com.gv.djc.model.DownloadTaskList;
import com.gv.djc.util.AppUtils;
import com.gv.djc.widget.PromptDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DownloadDetailsActivity extends BaseActivity {

	/**
	 * 漫画页请求键值
	 */
	public static final String KEY_ID = "id";
	public static int REQUEST_CODE = 333;

	// 适配器
	private DownloadDetailAdapter adapter;
	// 下载任务集合
	private List<DownloadTask> items;

	private ListView listView;

	// 标题文本框
	protected TextView titleText;
	// 返回图标按钮序列
	protected View backLayout;
	// 漫画的baseid
	private int bookId;

	private CheckBox deleteCheckBox;
	private View deleteLayout;
	private CheckBox allSelectCheckBox;
	private Button deleteButton;
	private View startPauseLayout;
	private View allStartLayout;
	private View allPauseLayout;
	private ImageButton allStartButton;
	private ImageButton allPauseButton;
	protected PromptDialog deleteDialog;

	/**
	 * True while the delete checkbox is checked; it changes what row taps and the row action do.
	 */
	private boolean editMode;
	/**
	 * Download data for bookId from DownCartoonQueue; it stays null unless onCreate takes the
	 * valid-id branch.
	 */
	private CartoonDownloadData downloadStore = null;
	/**
	 * Maps selected task keys (getErrorCode() values) to 100. SparseIntArray returns 0 for a
	 * missing key, so any stored value must be nonzero to count as selected.
	 */
	private SparseIntArray selectedIds = null;
	/**
	 * Shared queue whose per-task loaders are looked up by the task's getPriority() and
	 * getErrorCode() values.
	 */
	private DownCartoonQueue downloadManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setPageName("DownloadDetailsActivity");
		setContentView(R.layout.download_details);
		backLayout = findViewById(R.id.back_layout);
		backLayout.setOnClickListener(
				new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				exitOrFinish();
			}
		});
		titleText = (TextView) findViewById(R.id.title_txt);
		// Cleared first, then replaced by the first task's local path once items load.
		titleText.setText("");

		deleteCheckBox = (CheckBox) findViewById(R.id.download_del_checkbox);
		deleteCheckBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Entering or leaving edit mode also resets the selection through
						// updateEditMode.
						editMode = isChecked;
						updateEditMode();
					}
				});
		deleteLayout = findViewById(R.id.dl_del_layout);
		allSelectCheckBox = (CheckBox) findViewById(R.id.dl_del_allsel);
		allSelectCheckBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Selects every listed task by key; for example, keys 4, 7 and 9 give
						// {4:100, 7:100, 9:100}, and refreshView then shows a delete count of 3.
						if (isChecked && items != null) {
							selectedIds.clear();
							for (int i = 0; i < items.size(); i++) {
								DownloadTask dt = items.get(i);
								int state = dt
										.getErrorCode();
								selectedIds.put(state, 100);
							}
							refreshView();
							allSelectCheckBox
									.setText(R.string.bsAllCancel);
						} else {
							selectedIds.clear();
							refreshView();
							allSelectCheckBox.setText(R.string.bsAllSel);
						}
					}
				});

		deleteButton = (Button) findViewById(R.id.dl_del_delbtn);
		deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty selection does nothing, so the prompt opens only when there is
				// something to delete.
				if (selectedIds.size() > 0) {
					showDeleteDialog();
				}
			}
		});
		startPauseLayout = findViewById(R.id.dl_startpause_layout);
		allStartLayout = findViewById(R.id.dl_allstart_layout);
		allStartLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startOrPauseAll(true);
			}
		});

		allPauseLayout = findViewById(R.id.dl_allpause_layout);
		allPauseLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startOrPauseAll(false);
			}
		});
		allStartButton = (ImageButton) findViewById(R.id.allstart_btn);
		allPauseButton = (ImageButton) findViewById(R.id.allpause_btn);

		listView = (ListView) findViewById(R.id.dl_details_lst);

		Intent it = getIntent();
		// 接收baseid
		if (it.hasExtra(KEY_ID)) {
			// If the extra is absent, bookId keeps its default 0, so only an extra that reads as
			// -1 takes the error branch below.
			bookId = it.getIntExtra(KEY_ID, -1);
		}
		if (bookId == -1) {
			AppUtils.showToast(this, R.string.CartoonBookId_Error);
			finish();
		} else {
			downloadManager = DownCartoonQueue.getInstance();
			this.downloadStore = downloadManager.getDownData(bookId, this);
			// Callbacks that change which tasks exist reload items before redrawing; the others
			// only redraw the list and update the start/pause buttons.
			this.downloadStore.setListener(new CartoonDownloadData.DownloadListener() {
				@Override
				public void onTaskStarted(int type, int i,
						DownloadTaskList downloadTaskList,
						DownloadTask task) {
					refreshView();
					updateButtons();
				}

				@Override
				public void onTaskProgress(int type, int i, long progress,
						DownloadTask task) {
					refreshView();
					updateButtons();
				}

				@Override
				public void onTaskRemoved(int type, int i,
						DownloadTaskList downloadTaskList,
						DownloadTask task, boolean deleteFiles) {
					// A removed task changes list membership, so items is rebuilt before the
					// adapter is notified.
					loadItems();
					refreshView();
					updateButtons();
				}

				@Override
				public void onTaskUpdated(int type, DownloadTask task) {
				}

				@Override
				public void onTaskRefreshed(int type, int i,
						DownloadTaskList downloadTaskList,
						DownloadTask task, ImagePageLoader loader) {
					refreshView();
					updateButtons();
				}

				@Override
				public void onTaskListChanged(int type, int i,
						DownloadTaskList downloadTaskList,
						DownloadTask task) {
					refreshView();
					updateButtons();
				}

				@Override
				public void onTaskAdded(int type, int downloadStore,
						DownloadConfig config, final ImagePageLoader loader,
						DownloadTask task) {
					// An added task is handled the same way, but the buttons are not updated here.
					loadItems();
					refreshView();
				}

				// The first active task posts a progress notification whose intent reopens this
				// screen with the task's getPriority() as the id. Any further tasks only rewrite
				// that notification's text, with "etc" appended.
				@Override
				public void onTaskCountChanged(DownloadTask task, int count) {
					//更新正在下载通知
					if (count == 1) {
						Resources r = getResources();
						String message = r.getString(R.string.down_loading) + " "
								+ task.getLocalPath();

						Intent it = new Intent(DownloadDetailsActivity.this,
								DownloadDetailsActivity.class);
						it.putExtra(KEY_ID, task.getPriority());
						NotificationHelper
								.showProgressNotification(DownloadDetailsActivity.this,
										task.getPriority(), message, message, 100, 0, true, it);
					} else if (count > 1) {
						String etc = getResources().getString(R.string.etc);
						String message = getResources().getString(R.string.down_loading) + " "
								+ task.getLocalPath() + " " + etc;
						NotificationHelper.updateProgress(task.getPriority(), message, 0L, 0L, 3);
					}

				}
			});
			// Created before loadItems because loadItems clears and refills this same list, which
			// is then handed to the adapter.
			items = new ArrayList<DownloadTask>();
			loadItems();

            // The title is the first sorted task's local path; an empty list leaves it blank.
            if (items.size() > 0) {
                DownloadTask task = items.get(0);
                titleText.setText(task.getLocalPath());
            }

			// 选中项集合
			selectedIds = new SparseIntArray();
			selectedIds.clear();

			// 初始化适配器
			adapter = new DownloadDetailAdapter(items, DownloadDetailsActivity.this,
					new DownloadDetailAdapter.OnDownloadActionListener() {

						@Override
						public void onPauseClick(DownloadTask task) {
							// Ignored in edit mode. Otherwise a complete task opens the viewer, a
							// downloading task has its loader's task stopped, and a paused task
							// is created again. A waiting task is paused only when its loader can
							// be taken.
							if (!editMode) {
								int priority = task.getPriority();
								int bookNum = task.getErrorCode();
								if(task.isComplete()){
									if (!editMode) {
										ImagePagerActivity.resolveAndLaunch(task.getPriority(), task.getErrorCode(), 0,
												DownloadDetailsActivity.this, task.getLocalPath(), task.getUrl(), true);
									}
								}else if (task.isDownloading()) {
									ImagePageLoader loader = downloadManager.getLoader(priority, bookNum);
									if (loader != null) {
										ImageDownloadTask imageTask = loader.getDownloadTask();
										imageTask.stop();
									}
								} else if (task.isPaused()) {
									ApiUtils.createDownloadTask(DownloadDetailsActivity.this,
											task, downloadManager, downloadStore);
								} else if (task.isWaiting()) {
									ImagePageLoader loader = downloadManager.takeLoader(priority, bookNum);
									if (loader != null) {
										task.pause();
										downloadManager.removeLoader(priority, bookNum);
										downloadStore.refreshDowningInfo(loader.getTaskId(),
												loader, DownloadDetailsActivity.this);
									}
								}
							}
						}

						@Override
						public void onDeleteClick(DownloadTask task) {
							// Outside edit mode the delete action does nothing. Inside it, the
							// task's key is toggled, with 0 meaning it is not yet selected.
							if (editMode) {
								int downloadId = task.getErrorCode();
								if (selectedIds.get(downloadId) == 0) {
									selectedIds.put(downloadId, 100);
								} else {
									selectedIds.delete(downloadId);
								}
								refreshView();
							}
						}

					});

			adapter.setCheckedStates(selectedIds);
			listView.setAdapter(adapter);

			// 设置部分列表项监听器，点击进入查看大图
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// In edit mode, row taps toggle selection exactly like the row's delete
						// action. Otherwise they open the viewer for that task, whatever its
						// state.
						if (editMode) {
							DownloadTask task = items.get(position);
							int bookNum = task.getErrorCode();
							if (selectedIds.get(bookNum) == 0) {
								selectedIds.put(bookNum, 100);
							} else {
								selectedIds.delete(bookNum);
							}
							refreshView();
						} else {
							DownloadTask task = items.get(position);
							ImagePagerActivity.resolveAndLaunch(task.getPriority(), task.getErrorCode(), 0,
									DownloadDetailsActivity.this, task.getLocalPath(), task.getUrl(), true);
						}
				}
			});

			editMode = false;
			// Registered so exitOrFinish can count the activities on the stack; onDestroy removes
			// it again.
			ActivityStack.getInstance().push(this);
		}

	}

	@Override
	protected void onResume() {
		// Redraws on every return to the screen, so the list and buttons reflect task changes made
		// while it was hidden.
		refreshView();
		updateButtons();
		super.onResume();
	}

	/**
	 * 开始或者暂停所有任务
	 * 
	 * @param bStart
	 */
	public void startOrPauseAll(boolean bStart) {
		// Starting recreates a download task for each paused task; downloading, waiting and
		// complete tasks are left as they are.
		if (bStart) {
			for (int i = 0; i < items.size(); i++) {
				DownloadTask task = items.get(i);
				if (task.isPaused()) {
					ApiUtils.createDownloadTask(DownloadDetailsActivity.this,
							task, downloadManager, downloadStore);
				}
			}
		} else {
			// Takes the same per-state steps as the row action, applied to every downloading and
			// waiting task; complete and paused tasks are skipped.
			for (int i = 0; i < items.size(); i++) {
				DownloadTask task = items.get(i);
				if (task.isDownloading()) {
					int priority = task.getPriority();
					int bookNum = task.getErrorCode();
					ImagePageLoader loader = downloadManager.getLoader(priority, bookNum);
					if (loader != null) {
						ImageDownloadTask imageTask = loader.getDownloadTask();
						imageTask.stop();
					}
				} else if (task.isWaiting()) {
					int priority = task.getPriority();
					int bookNum = task.getErrorCode();
					ImagePageLoader loader = downloadManager.takeLoader(priority, bookNum);
					if (loader != null) {
						task.pause();
						downloadManager.removeLoader(priority, bookNum);
						downloadStore.refreshDowningInfo(loader.getTaskId(),
								loader, DownloadDetailsActivity.this);
					}
				}
			}
		}

	}

	/**
	 * getActiveCount counts downloading plus waiting tasks and getWaitingCount counts paused ones,
	 * so "start all" is enabled only when something is paused and "pause all" only when something
	 * is active. For example, 2 downloading and 1 paused enable both, and 0 and 0 disable both and
	 * hide the bar.
	 */
	public void updateButtons() {
		int activeCount = getActiveCount();
		int waitingCount = getWaitingCount();

		if (activeCount == 0 && waitingCount == 0) {
			allPauseButton.setEnabled(false);
			allStartButton.setEnabled(false);
			startPauseLayout.setVisibility(View.GONE);
		} else if(!editMode) {
			startPauseLayout.setVisibility(View.VISIBLE);
		}
		// getItemCount() > 0 always holds when activeCount > 0.
		if (getItemCount() > 0 && waitingCount == 0 && activeCount > 0) {
			allPauseButton.setEnabled(true);
			allStartButton.setEnabled(false);
		}
		if (waitingCount > 0 && activeCount == 0) {
			allPauseButton.setEnabled(false);
			allStartButton.setEnabled(true);
		}
		if (waitingCount > 0 && activeCount > 0) {
			allPauseButton.setEnabled(true);
			allStartButton.setEnabled(true);
		}

	}

	public int getItemCount() {
		return items.size();
	}

	public int getActiveCount() {
		int count = 0;
		for (int i = 0; i < items.size(); i++) {
			DownloadTask task = items.get(i);
			if (task.isDownloading() || task.isWaiting()) {
				count++;
			}
		}
		return count;
	}

	/**
	 * Counts paused tasks, which updateButtons treats as the ones "start all" can resume.
	 */
	public int getWaitingCount() {
		int count = 0;
		for (int i = 0; i < items.size(); i++) {
			DownloadTask task = items.get(i);
			if (task.isPaused()) {
				count++;
			}
		}
		return count;
	}

	public void showDeleteDialog() {
		// The dialog and its listener are built once and reused for later deletes; only confirming
		// acts.
		if (deleteDialog == null) {
			deleteDialog = new PromptDialog(this, true);
			Resources r = getResources();

			String message = r
					.getString(R.string.download_alert_suredelete);
			deleteDialog.setMessage(message);

			String confirmText = r.getString(R.string.yes);
			deleteDialog.setConfirmText(confirmText);
			String cancelText = r.getString(R.string.no);
			deleteDialog.setCancelText(cancelText);

			deleteDialog.setPromptListener(new PromptDialog.PromptDialogListener() {

				@Override
				public void onShow(PromptDialog dialog) {

				}

				@Override
				public void onConfirm(PromptDialog dialog) {
					deleteSelected();
				}

				@Override
				public void onCancel(PromptDialog dialog) {

				}

				@Override
				public void onDismiss(PromptDialog dialog) {

				}

			});
		}
		deleteDialog.show();
	}


	/**
	 * Removes each selected task according to its state, then leaves edit mode.
	 */
	public void deleteSelected() {
		AppContext appContext = (AppContext) this.getApplicationContext();
		List<DownloadTask> tempItems = new ArrayList<DownloadTask>();
		tempItems.clear();

		// Collects the selected tasks first and drops their keys, so afterwards selectedIds holds
		// no key for them.
		for (int i = 0; i < items.size(); i++) {
			DownloadTask item = items.get(i);
			int key = item.getErrorCode();
			if (selectedIds.get(key) != 0) {
				tempItems.add(item);
				selectedIds.delete(key);
			}
		}

		for (int i = 0; i < tempItems.size(); i++) {
			DownloadTask item = tempItems.get(i);
			// A complete task is removed from the finished list and its loader deleted when it is
			// found there. The finished record is deleted through the API client even when the
			// task is not in the list.
			if (item.isComplete()) {
				int downloadId = downloadStore.getFinishedList()
						.indexOfTaskId(item.getErrorCode());
				if (downloadId > -1) {
					downloadStore.removeTask(downloadId);
					downloadManager.deleteLoader(item.getPriority(), item.getErrorCode());
				}
				appContext.getApiClient().deleteFinished(item.getPriority(), item.getErrorCode());
			} else if (item.isPaused()) {
				// A paused task is cancelled in the in-progress list and its loader deleted when
				// found, and its in-progress record is always deleted through the API client.
				int downloadId = downloadStore.getDowningList()
						.indexOfTaskId(item.getErrorCode());
				if (downloadId > -1) {
					downloadStore.cancelTask(downloadId, this);
					downloadManager.deleteLoader(item.getPriority(), item.getErrorCode());
				}
				appContext.getApiClient().deleteDowning(item.getPriority(), item.getErrorCode());
			} else {
				// Downloading or waiting tasks are not removed from the store here. An existing
				// loader's download task is released, and without a loader startLoad is called for
				// the task.
				ImagePageLoader loader = downloadManager.getLoader(item.getPriority(), item.getErrorCode());
				if(loader != null){
					ImageDownloadTask task = loader.getDownloadTask();
					if(task != null){
						task.release();
					}
				}else{
					downloadManager.startLoad(item.getPriority(), item.getErrorCode(), null, this);
				}
			}
		}
		// setChecked(false) fires the delete box listener only when its state changes; the direct
		// updateEditMode call runs the update either way.
		editMode = false;
		deleteCheckBox.setChecked(editMode);
		updateEditMode();
	}

	/**
	 * 加载items
	 */
	public void loadItems() {
			// Without a store, as after an invalid book id, the list is left unchanged.
			if(downloadStore != null){
				items.clear();
				DownloadTask item;

				for (int i = 0, n = downloadStore.getFinishedList().size(); i < n; i++) {
					item = downloadStore.getFinishedList().get(i);
					// Only tasks whose isNoError() is false are listed.
					if (!item.isNoError()) {
						items.add(item);
					}
				}

				for (int i = 0, n = downloadStore.getDowningList().size(); i < n; i++) {
					item = downloadStore.getDowningList().get(i);
					if (!item.isNoError()) {
						items.add(item);
					}
				}

				// Sorted ascending by getErrorCode(); for example, keys 9, 2 and 5 in store order
				// become 2, 5, 9, so finished and in-progress tasks interleave.
				Collections.sort(items, new ItemOrderComparator());
			}
	}

	public void refreshView() {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}

		// For example, 3 selected tasks show the bsDel text followed by "(3)" in the hover color,
		// while 0 restores the plain label and color.
		int count = selectedIds.size();
		if (count > 0) {
			deleteButton.setTextColor(getResources().getColor(
					R.color.fun_del_txt_color_hover));
			deleteButton.setText(getString(R.string.bsDel) + "(" + count + ")");
		} else {
			deleteButton.setTextColor(getResources().getColor(
					R.color.recommend_plrecom_color));
			deleteButton.setText(getString(R.string.bsDel));
		}
		// With no items the all-select box is disabled and unchecked; if it was checked, its
		// listener then clears the selection.
		if (items != null) {
			if (items.size() > 0) {
				allSelectCheckBox.setEnabled(true);
			} else {
				allSelectCheckBox.setEnabled(false);
				allSelectCheckBox.setChecked(false);
			}
		} else {
			allSelectCheckBox.setEnabled(false);
			allSelectCheckBox.setChecked(false);
		}
	}

	// 更新编辑模式
	public void updateEditMode() {
		// Passes the mode to the adapter and invalidates its data so rows are redrawn for the new
		// mode.
		if (adapter != null) {
			adapter.setEditMode(editMode);
			adapter.notifyDataSetInvalidated();
		}

		if (editMode) {
			// Each entry into edit mode starts with an empty selection.
			selectedIds.clear();
			startPauseLayout.setVisibility(View.GONE);
			deleteLayout.setVisibility(View.VISIBLE);
			deleteButton.setTextColor(getResources().getColor(
					R.color.recommend_plrecom_color));
			deleteButton.setText(getString(R.string.bsDel));
		} else {
			// On leaving edit mode the start/pause bar returns only if some task is active or
			// paused, matching updateButtons.
			if (getActiveCount() != 0 || getWaitingCount() != 0) {
				startPauseLayout.setVisibility(View.VISIBLE);
			}
			deleteLayout.setVisibility(View.GONE);
			// If all-select was checked, unchecking it clears the selection through its listener.
			allSelectCheckBox.setChecked(false);
		}
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Detaching keeps the shared store from calling back into this destroyed activity.
		if (downloadStore != null) {
			downloadStore.setListener(null);
		}
		if (items != null) {
			items.clear();
		}
		// 弹出当前activity
		ActivityStack.getInstance().finishActivity(this);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		exitOrFinish();
	}

	private void exitOrFinish() {
		// Fewer than two activities on the stack means this is the last one, so the app returns to
		// its home screen instead of just closing.
		if (ActivityStack.getInstance().getStackSize() < 2) {
			AppUtils.returnToHome(this);
		} else {
			finish();
		}
	}

	/*
	 * 项目顺序比较类
	 */
	public class ItemOrderComparator implements Comparator<Object> {

		@Override
		public int compare(Object obj1, Object obj2) {

			DownloadTask dr1 = (DownloadTask) obj1;
			DownloadTask dr2 = (DownloadTask) obj2;

			// Orders by getErrorCode() ascending; a negative result puts obj1 first.
			return dr1.getErrorCode() - dr2.getErrorCode();
		}

	}

}
