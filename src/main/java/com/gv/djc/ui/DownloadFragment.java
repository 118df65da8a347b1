/*
 * Lists the downloads that the API client reports as downloading or failed, one grid cell per
 * download key, and lets the user select and delete them. reloadDownloads rebuilds the downloads
 * list, ties each entry to its CartoonDownloadData from DownCartoonQueue so progress callbacks
 * update that entry and its grid row, and then leaves edit mode. Selection lives in
 * selectedPositions, keyed by grid position and shared with the adapter. The click, long-click and
 * select-all listeners change that map, and updateSelectionUi redraws the delete controls.
 * Confirming the delete dialog stops and removes the selected downloads, then reloads the list and
 * pushes the new byte total to the bookshelf tab.
 */
package com.gv.djc.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gv.app.AppContext;
import com.gv.app.R;
import com.gv.djc.adapter.DownloadGridAdapter;
import com.garmelor.api.ApiUtils;
import com.garmelor.api.NotificationHelper;
import com.gv.djc.imagepages.ImagePageLoader;
import com.gv.djc.model.CartoonDownloadData;
import com.gv.djc.model.DownloadTask;
import com.gv.djc.model.DownloadTaskList;
import com.gv.djc.model.TransferStats;
import com.gv.djc.util.AppUtils;
import com.gv.djc.widget.PromptDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DownloadFragment extends BaseFragment {
	/**
	 * Shared instance returned by every newInstance call once it has been created.
	 */
	public static volatile DownloadFragment instance = null;

	private MyBookShelfActivity hostActivity;
	private DownCartoonQueue dataManager;

	/**
	 * One entry per download key. The key is stored through setRetryCount, and getItemById, the
	 * details screen and the data manager all look entries up by it.
	 */
	private List<TransferStats> downloads;

	private boolean editMode = false;
	private GridView gridView = null;
	private LinearLayout funLayout = null;
	private CheckBox selectAllBox = null;
	private Button deleteButton = null;
	private DownloadGridAdapter adapter = null;
	/**
	 * Grid positions that are currently selected. This fragment only tests whether a position is
	 * present, and the same map is handed to the adapter in onActivityCreated.
	 */
	private HashMap<Integer, Integer> selectedPositions = null;
	private SelectionListener selectionListener = null;
	private EditModeListener editModeListener = null;
	private TextView emptyText = null;
	protected PromptDialog deleteDialog;
	/**
	 * Reused scratch copy of one download's in-progress tasks while deleteSelected runs.
	 */
	private List<DownloadTask> pendingItems = new ArrayList<DownloadTask>();

	private EditStartListener editStartListener;

	public void setEditStartListener(EditStartListener listener) {
		editStartListener = listener;
	}

	public interface SelectionListener {
		void onSelectionChanged(boolean hasSelection);
	}

	public interface EditModeListener {
		void onEditModeChanged(boolean isEmpty);
	}

	public interface EditStartListener {
		void onEditStart();
	}

	/**
	 * The instance is built, and its "fragmenttitle" argument set, only on the first call. Later
	 * calls return the same object and ignore pageTitle, so the first title sticks.
	 */
	public static DownloadFragment newInstance(String pageTitle) {
		if (instance == null) {
			synchronized (DownloadFragment.class) {
				if (instance == null) {
					instance = new DownloadFragment();
				}
			}
			Bundle args = new Bundle();

			args.putString("fragmenttitle", pageTitle);
			instance.setArguments(args);
		}
		return instance;
	}

	public void setSelectionListener(SelectionListener listener) {
		selectionListener = listener;
	}

	public void setEditModeListener(EditModeListener listener) {
		editModeListener = listener;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The downloads list and the selection map are created here, before onCreateView and
		// onActivityCreated use them.
		this.downloads = new ArrayList<TransferStats>();
		this.dataManager = DownCartoonQueue.getInstance();
		this.selectedPositions = new HashMap<Integer, Integer>();
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);

		// The host must be a MyBookShelfActivity; any other activity makes this cast throw
		// ClassCastException.
		hostActivity = (MyBookShelfActivity) context;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		setPageName("FragmentDownload");

		View contentView = inflater.inflate(R.layout.fragmentdownload,
				container, false);

		// updateEditButtons, setEditMode and the listeners read these views, so they must not run
		// before this method.
		gridView = (GridView) contentView.findViewById(R.id.downloadGridView);
		funLayout = (LinearLayout) contentView
				.findViewById(R.id.download_funbtn_layout);
		selectAllBox = (CheckBox) contentView.findViewById(R.id.download_allsel);
		deleteButton = (Button) contentView.findViewById(R.id.download_delbtn);
		emptyText = (TextView) contentView.findViewById(R.id.no_downloadbook_txt);

		return contentView;
	}

	/**
	 * Does a linear search by key and returns null when no entry matches. reloadDownloads relies
	 * on that null to skip a key it has already added.
	 */
	public TransferStats getItemById(int id) {
		TransferStats retItem = null;
		for (int i = 0; i < downloads.size(); i++) {
			if (id == downloads.get(i).getRetryCount()) {
				retItem = downloads.get(i);
				break;
			}
		}
		return retItem;
	}

	/**
	 * Returns false when the list is null or the app has no API client; otherwise it rebuilds the
	 * list and returns true. The list is cleared first, so with no API client it is left empty.
	 */
	public boolean reloadDownloads() {
		boolean ret = false;

		if (this.downloads != null) {
			this.downloads.clear();

			AppContext aplContext = AppUtils
					.getAppContext(getActivity());
			if (aplContext.getApiClient() != null) {
				int k = 0;

				// Downloading tasks are added first, then failed ones, and a key already present
				// is skipped. For example, keys 5 and 7 downloading plus 7 and 9 failed give
				// entries 5, 7, 9.
				DownloadTaskList taskList = aplContext.getApiClient().getDownloadingTasks();
				if (taskList != null && !taskList.isEmpty()) {
					k = taskList.size();
					for (int i = 0; i < k; i++) {
						DownloadTask task = taskList.get(i);
						if (getItemById(task.getPriority()) == null) {
							TransferStats state = new TransferStats();
							state.setRetryCount(task.getPriority());
							state.setUrl(task.getUrl());
							// The name shown for the entry is the task's local path.
							state.setName(task.getLocalPath());

							this.downloads.add(state);
						}
					}
				}

				DownloadTaskList failedList = aplContext.getApiClient().getFailedTasks();
				if (failedList != null && !failedList.isEmpty()) {
					k = failedList.size();
					for (int i = 0; i < k; i++) {
						DownloadTask task = failedList.get(i);
						if (getItemById(task.getPriority()) == null) {
							TransferStats state = new TransferStats();
							state.setRetryCount(task.getPriority());
							state.setUrl(task.getUrl());
							state.setName(task.getLocalPath());

							this.downloads.add(state);
						}
					}
				}

				k = this.downloads.size();
				for (int i = 0; i < k; i++) {
					TransferStats state = this.downloads.get(i);
					// Each entry gets a listener on its CartoonDownloadData so that later progress
					// reports reach this list.
					CartoonDownloadData data = this.dataManager.getDownData(state.getRetryCount(), getActivity());
					data.setProgressListener(new CartoonDownloadData.ProgressListener() {
						@Override
						public void onTotalChanged(int id, long sizeNow, long completeSize, long allSize) {
							// The entry is looked up by key when the callback runs, not by the
							// loop index i, because the list may have been rebuilt since the
							// listener was set.
							int idx = 0;
							for (idx = 0; idx < downloads.size(); idx++) {
								TransferStats stats = downloads.get(idx);
								if (id == stats.getRetryCount()) {
									//更新数据
									stats.setSizeNow(sizeNow);
									stats.setCompletedSize(completeSize);
									stats.setTotalSize(allSize);
									break;
								}
							}
							// 未找到对应项
							if (idx >= downloads.size()) idx = -1;

							if (idx != -1) {
								if (adapter != null) adapter.refreshProgress(idx);
							}

							// Equal completed and total sizes mean this download finished, so the
							// bookshelf total is recomputed across all entries.
							if (completeSize == allSize) {
								//更新书架显示
								long totalSize = getTotalSize();

								updateBookShelf(true, totalSize);
							}
						}
					});

					// Seeds the entry with the current counts so the grid shows progress before
					// the first callback arrives.
					state.setSizeNow(data.getCompletedCount());
					state.setCompletedSize(data.getDownloadedBytes());
					state.setTotalSize(data.getTotalBytes());
				}

				// 进入非编辑状态
				setEditMode(false);
				if (selectionListener != null) {
					selectionListener.onSelectionChanged(false);
				}

				ret = true;
			}
		}

		return ret;
	}

	@Override
	public void onResume() {
		super.onResume();

		// Rebuilds on every resume, so tasks added or removed while another screen was shown
		// appear here.
		this.reloadDownloads();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// A showing dialog is dismissed before the fragment goes so it does not outlive its
		// window. The field is nulled so that showDeleteConfirm builds a fresh dialog next time.
		if (this.deleteDialog != null) {
			if (deleteDialog.isShowing()) {
				deleteDialog.dismiss();
			}
			deleteDialog = null;
		}
	}

	public boolean refreshList() {
		return this.reloadDownloads();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Returning from the details screen refreshes the bookshelf total whatever the result code
		// is.
		if (requestCode == DownloadDetailsActivity.REQUEST_CODE) {
			long totalSize = getTotalSize();
			updateBookShelf(true, totalSize);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Sums the downloaded bytes over the listed entries. For example, entries at 300 and 700 bytes
	 * give 1000, and an empty list gives 0.
	 */
	public long getTotalSize() {
		long totalSize = 0;
		int k = this.downloads.size();
		for (int i = 0; i < k; i++) {
			TransferStats stats = this.downloads.get(i);
			CartoonDownloadData data = this.dataManager.getDownData(stats.getRetryCount(), getActivity());

			totalSize += data.getDownloadedBytes();
		}
		return totalSize;
	}

	/**
	 * Reaches the bookshelf tab through the activity's fragment manager and updates it only while
	 * that fragment is visible. With no activity attached it does nothing.
	 */
	public void updateBookShelf(boolean showIcon, long totalSize) {
		FragmentActivity activity = getActivity();
		if (activity != null) {
			Fragment fragment = activity.getSupportFragmentManager()
					.findFragmentById(R.id.tab_bookself);
			FragmentNewBookShelf fs = (FragmentNewBookShelf) fragment;
			if (fragment.isVisible()) {
				fs.updateDownloadTotal(showIcon, totalSize);
			}
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {

		// Becoming visible shows the icon with the current total; becoming hidden sends false and
		// 0.
		if (isVisibleToUser) {
			long totalSize = getTotalSize();
			updateBookShelf(true, totalSize);
		} else {
			updateBookShelf(false, 0);
		}

		super.setUserVisibleHint(isVisibleToUser);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Listeners are bound once the views from onCreateView exist.
		this.bindListeners();
		this.updateEditButtons();

		// The adapter receives the downloads list and the same selection map that the listeners
		// change.
		this.adapter = new DownloadGridAdapter(this.downloads, getActivity(),
				R.layout.downloadgridviewitem);
		this.adapter.setCheckedMap(this.selectedPositions);
		this.adapter.setGridView(this.gridView);
		this.gridView.setAdapter(this.adapter);
	}

	/**
	 * 设置下载编辑模式
	 */
	public void setEditMode(boolean edit) {
		// Entering edit mode resets the selection and buttons through updateEditButtons before the
		// action bar appears; leaving edit mode only hides the bar.
		this.editMode = edit;
		if (this.editMode) {
			this.updateEditButtons();
			if (funLayout != null) funLayout.setVisibility(View.VISIBLE);
		} else {
			if (funLayout != null)funLayout.setVisibility(View.GONE);
		}

		if (adapter != null) {
			this.adapter.setEditMode(edit);
			// notifyDataSetInvalidated makes the grid rebuild its rows for the new mode.
			this.adapter.notifyDataSetInvalidated();
		}

		if (this.adapter != null) {
			// With an empty adapter the empty-state message is shown and the listener receives
			// true. Otherwise the text is cleared and the listener receives false.
			if (this.adapter.getCount() == 0) {
				this.emptyText.setText(R.string.you_not_have_downloadbook);

				if (this.editModeListener != null) {
					this.editModeListener.onEditModeChanged(true);
				}
			} else {
				this.emptyText.setText("");

				if (this.editModeListener != null) {
					this.editModeListener.onEditModeChanged(false);
				}
			}
		}
	}

	/**
	 * Resets to nothing selected: select-all is unchecked and labelled for selecting, and the
	 * delete button has no count, is dimmed and is not clickable. Select-all is enabled only when
	 * at least one download exists. setChecked(false) fires the select-all listener if the box was
	 * checked.
	 */
	public void updateEditButtons() {
		this.selectAllBox.setChecked(false);
		this.selectAllBox.setText(R.string.bsAllSel);

		this.deleteButton.setText(R.string.bsDel);
		int textColor = getActivity().getResources().getColor(
				R.color.recommend_plrecom_color);
		this.deleteButton.setTextColor(textColor);
		this.deleteButton.setClickable(false);

		this.selectedPositions.clear();

		if (this.downloads != null) {
			if (this.downloads.size() > 0) {
				this.selectAllBox.setEnabled(true);
			} else {
				this.selectAllBox.setEnabled(false);
			}
		} else {
			this.selectAllBox.setEnabled(false);
		}
	}

	/**
	 * Outside edit mode only the grid is refreshed. In edit mode any selection makes delete
	 * clickable and shows the count, so 3 selected gives the bsDel text followed by "(3)". With no
	 * selection the button reverts to the plain, dimmed label.
	 */
	public void updateSelectionUi() {
		if (this.adapter != null) {
			this.adapter.notifyDataSetChanged();
		}

		if (this.editMode) {
			int size = this.selectedPositions.size();
			if (size > 0) {
				this.deleteButton.setClickable(true);

				String text = getContext().getString(R.string.bsDel);
				text += "("+size+")";
				this.deleteButton.setText(text);

				int textColor = getActivity().getResources().getColor(
						R.color.fun_del_txt_color_hover);
				this.deleteButton.setTextColor(textColor);
			} else {
				this.deleteButton.setClickable(false);

				String text = getContext().getString(R.string.bsDel);
				this.deleteButton.setText(text);

				int textColor = getActivity().getResources().getColor(
						R.color.recommend_plrecom_color);
				this.deleteButton.setTextColor(textColor);
			}

			if (this.downloads != null) {
				if (this.downloads.size() > 0) {
					this.selectAllBox.setEnabled(true);
				} else {
					this.selectAllBox.setEnabled(false);
				}
			} else {
				this.selectAllBox.setEnabled(false);
			}
		}
	}

	public void bindListeners() {
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				CollectManager.setFlag(3, false);
				if (editMode) {
					// In edit mode a tap toggles the position in or out of the selection.
					if (selectedPositions.get(position) == null) {
						selectedPositions.put(position, 100);
					} else {
						selectedPositions.remove(position);
					}
					updateSelectionUi();
				} else {
					// Outside edit mode a tap opens the details screen with the entry's key as
					// "id", and onActivityResult handles its return.
					Intent intent = new Intent(getActivity(), DownloadDetailsActivity.class);
					intent.putExtra("id", downloads.get(position).getRetryCount());
					startActivityForResult(intent, DownloadDetailsActivity.REQUEST_CODE);
				}
			}
		});

		gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				boolean ret = false;

				// In edit mode the long press returns false, leaving it unconsumed.
				if (editMode) {

					ret = false;
				} else {

					// Otherwise the listeners are told that editing starts, the pressed item is
					// toggled into the selection, and true is returned so the press is consumed.
					if (selectionListener != null) {
						selectionListener.onSelectionChanged(true);
					}

					if (editStartListener != null) {
						editStartListener.onEditStart();
					}

					if (selectedPositions.get(position) == null) {
						selectedPositions.put(position, 100);
					} else {
						selectedPositions.remove(position);
					}

					ret = true;
					updateSelectionUi();
				}

				return ret;
			}
		});

		selectAllBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton compound,
							boolean checked) {
						// Checking the box selects every position from 0 to size-1; unchecking it,
						// or a null list, clears the selection. The label flips between the cancel
						// and select-all texts.
						if (checked && (downloads != null)) {

							selectedPositions.clear();

							for (int i = 0; i < downloads.size(); i++) {
								selectedPositions.put(i, 100);
							}

							updateSelectionUi();
							selectAllBox.setText(R.string.bsAllCancel);
						} else {
							selectedPositions.clear();

							updateSelectionUi();

							selectAllBox.setText(R.string.bsAllSel);
						}
					}
				});

		deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog opens only when at least one position is selected.
				if (selectedPositions.size() > 0) {
					showDeleteConfirm();
				}
			}
		});
	}

	public void showDeleteConfirm() {

		// The dialog is built once and then reused. Only confirm has an effect, and it runs
		// deleteSelected.
		if (this.deleteDialog == null) {
			deleteDialog = new PromptDialog(getActivity(), true);
			Resources res = getResources();
			String msg = res.getString(R.string.download_alert_suredelete);
			deleteDialog.setMessage(msg);
			String txt = res.getString(R.string.yes);
			deleteDialog.setConfirmText(txt);
			txt = res.getString(R.string.no);
			deleteDialog.setCancelText(txt);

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
	 * First collects the selected entries and removes their positions from the selection. Then it
	 * tears each download down by key and finally reloads the list.
	 */
	public void deleteSelected() {
		AppContext aplContext = AppUtils
				.getAppContext(getActivity());
		List<TransferStats> delList = new ArrayList<TransferStats>();
		delList.clear();
		for (int i = 0; i < this.downloads.size(); i++) {
			TransferStats download = this.downloads.get(i);
			if (this.selectedPositions.get(i) != null) {
				delList.add(download);

				this.selectedPositions.remove(i);
			}
		}

		for (int j = 0; j < delList.size(); j++) {
			TransferStats download = delList.get(j);

			// idx is the download key, used to drop its data and to name the folder deleted at the
			// end.
			int idx = download.getRetryCount();
			CartoonDownloadData data = this.dataManager.getDownData(download.getRetryCount(), getActivity());
			// The finished-list count is read before stop() is called. Tasks whose isNoError
			// returns true are left alone.
			int k = data.getFinishedList().size();
			data.stop();
			for (int i = 0; i < k; i++) {
				DownloadTask task = data.getFinishedList().get(i);

				// Each remaining task has its notification cleared and is removed from both the
				// data manager and the API client's finished records.
				if (!task.isNoError()) {
					NotificationHelper.cancelNotification(task.getPriority());
					NotificationHelper.removeNotification(task.getPriority());

					this.dataManager.removeTask(task.getPriority(), task.getErrorCode());

					aplContext.getApiClient().deleteFinishedTask(task.getPriority(), task.getErrorCode());
				}
			}

			// The downing list is copied first, so the loop runs over a fixed snapshot even if the
			// calls below change that list.
			this.pendingItems.clear();
			this.pendingItems.addAll(data.getDowningList().getAll());
			int size = this.pendingItems.size();
			for (int i = 0; i < size; i++) {
				DownloadTask task = pendingItems.get(i);
				if (!task.isNoError()) {
					NotificationHelper.cancelNotification(task.getPriority());
					NotificationHelper.removeNotification(task.getPriority());

					// A paused task is simply removed. A running task is cancelled through its
					// loader and that loader's download task, or through cancelTask when no loader
					// is running for it.
					if (task.isPaused()) {
						this.dataManager.removeTask(task.getPriority(), task.getErrorCode());
					} else  {
						ImagePageLoader loader = this.dataManager.getRunningTask(task.getPriority(), task.getErrorCode());
						if (loader != null) {
							loader.cancel();

							ImageDownloadTask imgTask = loader.getDownloadTask();
							if (imgTask != null) imgTask.cancel();
						} else {
							this.dataManager.cancelTask(task.getPriority(), task.getErrorCode(), null, aplContext);
						}
					}

					// In every case the task is also deleted from the API client's downloading
					// records.
					aplContext.getApiClient().deleteDowningTask(task.getPriority(), task.getErrorCode());
				}
			}
			// With its tasks gone, the key's download data is dropped and its folder deleted. For
			// example, key 12 deletes the path "12" followed by the platform separator.
			this.dataManager.removeDownData(idx);

			ApiUtils.deleteFile(idx+File.separator);
		}

		// Reloading rebuilds the list and leaves edit mode, and the bookshelf total is then
		// recomputed from what remains.
		this.reloadDownloads();

		long totalSize = getTotalSize();
		updateBookShelf(true, totalSize);
	}
}
