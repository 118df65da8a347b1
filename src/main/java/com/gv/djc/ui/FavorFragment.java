/*
 * Shows the user's favourites in a grid backed by the shared list CollectManager.collects, and
 * lets the user open, delete or change the update setting of selected entries. Pages are fetched
 * through CollectManager.loadCollects: the first page when the fragment resumes with flag 0 unset,
 * and later pages when a touch scroll reaches the end of the grid. A long press starts selection
 * and notifies the host listeners, while setEditMode shows or hides the action bar. The selection
 * lives in selectedItems, keyed by grid position, and that same SparseArray is handed to
 * FavoriteAdapter as its checked map. Deleting and updating both act on selectedItems, then clear
 * it and leave edit mode.
 */
package com.gv.djc.ui;

import android.content.res.Resources;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gv.app.AppContext;
import com.gv.app.R;
import com.gv.djc.adapter.FavoriteAdapter;
import com.garmelor.api.ApiUtils;
import com.gv.djc.model.PlayHistory;
import com.gv.djc.request.PushSettingRequest2;
import com.gv.djc.util.AppUtils;
import com.gv.djc.widget.PromptDialog;
import com.gv.djc.widget.TextLoadingDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Only one instance is meant to exist, obtained through newInstance; the static field keeps it
 * across uses.
 */
public class FavorFragment extends BaseFragment {
	
	/**
	 * Fired with true when a long press starts a selection, and with false after a delete or
	 * update finishes.
	 */
	public interface SelectionListener {
		void onSelectionChanged(boolean isSelectionAction);
	}
	
	/**
	 * Fired on a long press outside edit mode, after the selection listener and before the pressed
	 * item is selected.
	 */
	public interface ActionListener {
		void onAction();
	}
	
	/**
	 * Receives true when the adapter has no items after a load or mode change, and false
	 * otherwise.
	 */
	public interface EmptyListener{
		void onEmptyChanged(boolean isEmpty);
	}
	/**
	 * Page number most recently reported by the CollectManager callback; scroll-triggered loads
	 * request this value.
	 */
	int pageIndex;
	/**
	 * Set right after loadCollects is called and cleared in both callbacks, so scrolling doesn't
	 * start a second load while one is running.
	 */
	boolean loading;
	
	public static volatile FavorFragment instance = null;
	private boolean editMode = false;	
	private GridView gridView = null;
	private LinearLayout funBarLayout = null;
	private CheckBox selectAllBox = null;
	private Button deleteButton = null;
	private Button addUpdateButton;
	private Button delUpdateButton;
	private ActionListener actionListener;
	protected TextLoadingDialog loadingDialog = null;
	protected PromptDialog deleteDialog;
	private FavoriteAdapter adapter = null;
	private TextView emptyText = null;
	/**
	 * Maps grid position to the selected item; the adapter reads it as its checked map, so changes
	 * show after the adapter is notified.
	 */
	private SparseArray<PlayHistory> selectedItems = new SparseArray<PlayHistory>();
	private SelectionListener selectionListener = null;
	private EmptyListener emptyListener = null;
	
	/**
	 * 设置长按进入编辑模式时的回调函数
	 * @param actionListener
	 */
	public void setActionListener(ActionListener actionListener) {
		this.actionListener = actionListener;
	}
	
	/**
	 * 返回单例Fragement, 仅在首次创建时设置标题参数
	 * 建议创建Fragement统一使用此方法
	 * @param tag 标题
	 * @return 单例
	 */
	public static FavorFragment newInstance(String tag) {
		// The title bundle is set only when this outer check saw no instance, so later calls
		// return the existing fragment with its first title.
		if (instance == null) {
			synchronized (FavorFragment.class) {
				if (instance == null) {
					instance = new FavorFragment();
				}
			}
			Bundle args = new Bundle();
			args.putString("fragmenttitle", tag);
			instance.setArguments(args);
		}
		return instance;
	}
	
	public void setSelectionListener(SelectionListener listener) {
		selectionListener = listener;
	}
	
	public void setEmptyListener(EmptyListener listener){
		emptyListener = listener;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		setPageName("FragmentFavor");
		View v = inflater.inflate(R.layout.fragmentfavor, container, false);
		

		// These views must be found before bindListeners, which dereferences gridView,
		// selectAllBox and the buttons without null checks.
		gridView = (GridView) v.findViewById(R.id.favorGridView);
		
		funBarLayout = (LinearLayout) v.findViewById(R.id.fav_funbtn_layout);
		selectAllBox = (CheckBox) v.findViewById(R.id.fav_allsel);
		deleteButton = (Button) v.findViewById(R.id.fav_delbtn);
		emptyText = (TextView) v.findViewById(R.id.no_favor_txt);
		addUpdateButton = (Button)v.findViewById(R.id.add_update_btn);
		delUpdateButton = (Button)v.findViewById(R.id.del_update_btn);
		
		bindListeners();
		// Starts outside edit mode so the action bar is hidden. The adapter exists by now, because
		// bindListeners created it.
		setEditMode(false);
		return v;
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
		//标志未设置时重新加载, 然后设置标志
		if(!CollectManager.isFlag(0)){
			reload();
			CollectManager.setFlag(0, true);
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Dialogs are nulled as well as dismissed, so the next loadPage or showDeleteConfirm
		// builds new ones for the current activity.
		if(loadingDialog != null) {
			if(loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
			loadingDialog = null;
		}
		if(deleteDialog != null){
			if(deleteDialog.isShowing()){
				deleteDialog.dismiss();
			}
			deleteDialog = null;
		}
	}

	public boolean reload() {
		return reloadFirstPage();
	}

	/**
	 * Resets paging to page 0 and shows the loading dialog, unlike the scroll-triggered loads.
	 */
	public boolean reloadFirstPage() {
		pageIndex = 0;
		return loadPage(pageIndex, true);
	}

	/**
	 * Returns false only when no AppContext can be obtained from the activity. Otherwise it
	 * returns true at once, and the data arrives later through the callback.
	 */
	protected boolean loadPage(int page, boolean showLoadingDialog) {
		boolean success = true;
		final AppContext appContext = AppUtils.getAppContext(this.getActivity());
		
		if(appContext == null) {
			success = false;
		}else{
			if(showLoadingDialog) {
				if(loadingDialog == null) {
					loadingDialog = new TextLoadingDialog(getActivity(), true);
				}
				// The dialog is shown only while the activity is not finishing, though it is still
				// created and kept.
				if(!getActivity().isFinishing()) {
					loadingDialog.show();
				}
			}
				CollectManager.loadCollects(appContext, appContext.getUserId(),
				page, new CollectManager.CollectListener() {
					@Override
					public void onLoaded(List<PlayHistory> collects,
							int totalCount, int pageIndex, int source) {
						// The callback's page index replaces the local one, so the next scroll
						// load asks for whatever page the manager reports.
						FavorFragment.this.pageIndex = pageIndex;
						// Source 3 leaves the shared list untouched: a zero total doesn't clear it
						// and new collects aren't appended, but the grid and empty text are still
						// refreshed.
						boolean syncOnly = source == 3;
						boolean doUpdate = false;
						// With a total of zero and any other source, the list is cleared before
						// appending, so stale entries vanish. For example, a load that returns no
						// items and a total of 0 leaves the grid empty.
						if (totalCount == 0) {
							if (!syncOnly) {
								CollectManager.collects.clear();
							}
							doUpdate = true;
						}
						
						// Items are appended to the shared list the adapter renders, so each
						// non-sync page accumulates after the pages already shown.
						if (FavorFragment.this.getActivity() != null && collects != null) {
							if (!syncOnly) {
								CollectManager.collects.addAll(collects);
							}
							doUpdate = true;
						}
						
						if (doUpdate) {
							adapter.notifyDataSetChanged();
							if(adapter.getCount() == 0){
								emptyText.setText(R.string.you_not_have_favor);
								if(emptyListener != null){
									emptyListener.onEmptyChanged(true);
								}
							}else{
								emptyText.setText("");
								if(emptyListener != null){
									emptyListener.onEmptyChanged(false);
								}
							}
							
							// Results from source 1, or any result while the manager reports
							// pending work, do not fire the STATE_REMOTE tracker event.
							if (source != 1 && !CollectManager.hasPending()) {
								CollectManager.tracker.fire(FavorFragment.this.getActivity(), CollectManager.STATE_REMOTE);
							}
						}
						loading = false;
					}// OnLoaded结束

					@Override
					public void onFinished() {
						// Runs after loading whether or not onLoaded updated anything. It drops
						// the dialog and refreshes the grid and empty state again.
						if (loadingDialog != null) {
							if (loadingDialog.isShowing()) {
								loadingDialog.dismiss();
							}
							loadingDialog = null;
						}
						loading = false;
						adapter.notifyDataSetChanged();
						if(adapter.getCount() == 0){
							emptyText.setText(R.string.you_not_have_favor);
							if(emptyListener != null){
								emptyListener.onEmptyChanged(true);
							}
						}else{
							emptyText.setText("");
							if(emptyListener != null){
								emptyListener.onEmptyChanged(false);
							}
						}
					}// onFinished结束
				});
				// Set after the call returns, not before it.
				loading = true;
		
		}
		return success;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	
	/**
	 * 设置或退出编辑模式.
	 * 在编辑模式下显示删除等按钮
	 * @param mode 是否为编辑模式,为true时为编辑模式
	 */
	public void setEditMode(boolean mode) {
		editMode = mode;
		// updateEditButtons runs only when entering edit mode, so every entry starts with an empty
		// selection and disabled buttons.
		if (editMode) {
			updateEditButtons();
			if (funBarLayout != null) {
				funBarLayout.setVisibility(View.VISIBLE);			
			}
		} else {
			if (funBarLayout != null) {
				funBarLayout.setVisibility(View.GONE);
			}
		}
		
		if (adapter != null) {
			adapter.setEditMode(editMode);
			// notifyDataSetInvalidated makes the grid rebuild its item views, so the adapter's
			// edit-mode look is applied to each cell.
			adapter.notifyDataSetInvalidated();
		}
		
		if (adapter != null){
			if(adapter.getCount() == 0){
				emptyText.setText(R.string.you_not_have_favor);
				if(emptyListener != null){
					emptyListener.onEmptyChanged(true);
				}
			}else{
				emptyText.setText("");
				if(emptyListener != null){
					emptyListener.onEmptyChanged(false);
				}
			}
		}
	}
	
	/**
	 * 重置删除、更新、全选按钮状态.
	 */
	public void updateEditButtons() {

		// Returns without changes if the views haven't been created yet, for example when
		// setEditMode runs before onCreateView.
		if (selectAllBox == null || deleteButton == null 
				|| addUpdateButton == null || deleteButton == null){
			return;
		}
		// If the box was checked, unchecking it fires its listener, which clears the selection and
		// refreshes the buttons before this method goes on.
		selectAllBox.setChecked(false);
		selectAllBox.setText(R.string.bsAllSel);
		deleteButton.setText(R.string.bsDel);
		// The delete and both update buttons are greyed and made unclickable until updateButtons
		// or select-all enables them.
		int disableColor = getActivity().getResources().getColor(R.color.recommend_plrecom_color);
		deleteButton.setTextColor(disableColor);
		addUpdateButton.setTextColor(disableColor);
		addUpdateButton.setClickable(false);
		delUpdateButton.setTextColor(disableColor);
		delUpdateButton.setClickable(false);

		deleteButton.setClickable(false);
		
		selectedItems.clear();
		// Select-all is enabled only when the shared list exists and holds at least one item.
		if (CollectManager.collects != null) {
			if (CollectManager.collects.size() > 0) {
				selectAllBox.setEnabled(true);
			} else {
				selectAllBox.setEnabled(false);
			}
		} else {
			selectAllBox.setEnabled(false);
		}
	}
	
	/**
	 * openedItem is the item just toggled, or null when called from select-all. Its quality
	 * chooses which update button to enable: above 0 enables the remove-update button, otherwise
	 * the add-update button.
	 */
	public void updateButtons(PlayHistory openedItem) {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		
		int enableColor = getActivity().getResources().getColor(R.color.black);
		int enabledColor = getActivity().getResources().getColor(R.color.fun_del_txt_color_hover);
		int disableColor = getActivity().getResources().getColor(R.color.recommend_plrecom_color);
		
		// Buttons enabled here are not disabled again while the selection is still non-empty.
		// Selecting one item with quality 2 and one with quality 0 therefore leaves both update
		// buttons active.
		if(openedItem != null){
			if(openedItem.getQuality() > 0){
				delUpdateButton.setClickable(true);
				delUpdateButton.setTextColor(enableColor);
			}else{
				addUpdateButton.setClickable(true);
				addUpdateButton.setTextColor(enableColor);
			}
		}
		
		int selCount = selectedItems.size();
		// The delete label shows the selection size. With three selected items the text becomes
		// the bsDel string followed by "(3)".
		if (selCount > 0) {
			deleteButton.setClickable(true);
			deleteButton.setText(getContext().getString(R.string.bsDel) + "(" + selCount + ")");
			deleteButton.setTextColor(enabledColor);
		} else {
			deleteButton.setClickable(false);
			deleteButton.setText(getContext().getString(R.string.bsDel));
			deleteButton.setTextColor(disableColor);
			delUpdateButton.setClickable(false);
			delUpdateButton.setTextColor(disableColor);
			addUpdateButton.setClickable(false);
			addUpdateButton.setTextColor(disableColor);
		}
		if (CollectManager.collects != null) {
			if (CollectManager.collects.size() > 0) {
				selectAllBox.setEnabled(true);
			} else {
				selectAllBox.setEnabled(false);
			}
		} else {
			selectAllBox.setEnabled(false);
		}
    }
	
    /**
     * 打开详细信息界面.
     * 
     * @param position 所点击条目的id
     */
	public void openItem(int position) {
		// The value passed is the item's getPosition() result, not the grid position.
		ApiUtils.openBookDetail(getActivity(), position);
	}
	
	public void bindListeners() {
		//点击事件
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// In edit mode a tap toggles the item at that grid position in and out of
						// selectedItems; otherwise it opens the item's detail screen.
						if (editMode) {
							PlayHistory item = CollectManager.collects.get(position); 
							if (selectedItems.get(position) == null) {
								selectedItems.put(position, item);
							} else {
								selectedItems.remove(position);
							}
							updateButtons(item);
						} else {
							if(CollectManager.collects != null) {
								openItem(CollectManager.collects.get(position).getPosition());
							}
						}
					}
					
				});

		//长按事件
		gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, int position, long id) {
						// Returning false leaves the long press unconsumed in edit mode. This
						// handler never sets editMode itself.
						if (editMode) {
							return false;
						} else {
							if (selectionListener != null) {
								selectionListener.onSelectionChanged(true);
							}
							
							if(actionListener != null){
								actionListener.onAction();
							}
							
							// The pressed item is selected, or deselected if already selected, so
							// the long-pressed cell counts as the first selection.
							PlayHistory item = CollectManager.collects.get(position);
							if (selectedItems.get(position) == null) {
								selectedItems.put(position, item);
							} else {
								selectedItems.remove(position);
							}
							
							updateButtons(item);
						}
						return true;
					}
					
				});
		
		// The adapter wraps the shared list, not a copy, so CollectManager.collects must be
		// changed and then notifyDataSetChanged called for the grid to update.
		adapter = new FavoriteAdapter(CollectManager.collects, getActivity(), R.layout.favorgridviewitem);
		adapter.setCheckedMap(selectedItems);
		gridView.setAdapter(adapter);
		
		gridView.setOnScrollListener(new AbsListView.OnScrollListener(){

			@Override
			public void onScrollStateChanged(AbsListView view,
					int scrollState) {
				FavorFragment.this.scrollState = scrollState;				
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			
					// True once the last visible cell reaches the final item. Example: first 12 +
					// 8 visible >= 20 total, so the next page loads.
					boolean loadNext = firstVisibleItem + visibleItemCount >= totalItemCount;
					if(loadNext && !loading 
							&& FavorFragment.this.scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
						loadPage(pageIndex, false);
					}
			}});

		//全选
		selectAllBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						//全选为真时，遍历全部的item并添加到map中
						if (isChecked&&CollectManager.collects!=null) {
							// Selection is rebuilt with keys 0 to size-1, matching the grid
							// positions used by tap and long press.
							selectedItems.clear();
							int count = CollectManager.collects.size();
							int enableColor = getActivity().getResources().getColor(R.color.black);
							int updateCnt = 0;
							int delUpdateCnt = 0;
							for (int i = 0; i < count; i++) {
								PlayHistory item = CollectManager.collects.get(i);
								selectedItems.put(i, item);
								if(item != null){
									// Items are counted by quality, so each update button becomes
									// active only if at least one selected item can use it.
									if(item.getQuality() > 0){
										delUpdateCnt++;
									}else{
										updateCnt++;
									}
								}
							}
							
							if(delUpdateCnt > 0){
								delUpdateButton.setClickable(true);
								delUpdateButton.setTextColor(enableColor);
							}
							
							if(updateCnt > 0){
								addUpdateButton.setClickable(true);
								addUpdateButton.setTextColor(enableColor);
							}
				
							// Passing null skips the single-item quality check and only refreshes
							// the delete label and the select-all enabled state.
							updateButtons(null);
							selectAllBox.setText(R.string.bsAllCancel);
						} else {
							selectedItems.clear();
							updateButtons(null);
							selectAllBox.setText(R.string.bsAllSel);
						}
					}
				});
		
		//删除
		deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping delete with nothing selected does nothing; the dialog appears only with
				// a selection.
				if(selectedItems.size() > 0){
					showDeleteConfirm();
				}
				
			}
		});
		
		//添加连载
		addUpdateButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 1 is the state sent when adding updates; the remove button below sends 0.
				updateSelected(1);
			}
		});
		
		//解除连载
		delUpdateButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				updateSelected(0);
			}
		});
	}
	
	public void showDeleteConfirm() {
		// The dialog is built once and reused; its confirm action always deletes whatever is
		// selected at that moment.
		if(deleteDialog == null){
			deleteDialog = new PromptDialog(getActivity(), true);
			Resources r = getResources();		
			String title = r.getString(R.string.download_alert_suredelete);
			deleteDialog.setMessage(title);
			
			String yesText = r.getString(R.string.yes);
			deleteDialog.setConfirmText(yesText);
			
			String noText = r.getString(R.string.no);
			deleteDialog.setCancelText(noText);
			
			deleteDialog.setPromptListener(new PromptDialog.PromptDialogListener() {			
				@Override
				public void onShow(PromptDialog dlg) {}
				
				@Override
				public void onConfirm(PromptDialog dlg) {
					deleteSelected();
				}
				
				@Override
				public void onCancel(PromptDialog dlg) {}
				
				@Override
				public void onDismiss(PromptDialog dlg) {}
			});
		} 
		
		deleteDialog.show();

	}
	
	/**
	 * Last state from onScrollStateChanged. It starts at 0, AbsListView's idle state, so paging
	 * waits for a touch scroll.
	 */
	int scrollState = 0;
	
	/**
	 * 从数据源中删除选中集合.
	 */
	public void deleteSelected() {
		final AppContext appContext = AppUtils.getAppContext(this.getActivity());
		// Returns early with nothing selected, so a confirm that arrives after the selection was
		// cleared has no effect.
		if (CollectManager.collects == null || selectedItems == null 
				|| selectedItems.size() == 0) {
			return;
		}
		
		boolean noNetwork = appContext.checkNetworkAndWarn();
		// When checkNetworkAndWarn returns true, a toast is shown and nothing is deleted, neither
		// locally nor remotely.
		if(noNetwork) {
			AppUtils.showToast(appContext, R.string.bookself_del_nonetwork_error);
			return;
		} else {
			//调用移除或同步的方法
			for (int i = 0; i < selectedItems.size(); i++) {
				PlayHistory item = selectedItems.valueAt(i);
				int id = item.getPosition();
				// Logged-in users delete through the remote call; otherwise the entry is removed
				// locally through removeCollect.
				if (appContext.isLoggedIn()) {
					CollectManager.deleteRemote(appContext, id, appContext.getUserId(), null);
				} else {
					CollectManager.removeCollect(appContext, id, 0, true);
				}
				// Items are removed from the shared list by object rather than index, so earlier
				// removals don't shift which item later steps remove.
				CollectManager.collects.remove(item);
			}
			// Fired once after all removals, with the same STATE_REMOTE event the load callback
			// uses.
			CollectManager.tracker.fire(FavorFragment.this.getActivity(), CollectManager.STATE_REMOTE);
		
			selectedItems.clear();
			// Leaving edit mode also refreshes the adapter, so the removed items disappear and the
			// empty text updates.
			setEditMode(false);
			if(selectionListener != null){
				selectionListener.onSelectionChanged(false);
			}	
		}
		
	}
	
	/**
	 * 连载更新，解除连载，添加连载
	 *
	 */
	protected void updateSelected(int state){
		final AppContext appContext = AppUtils.getAppContext(this.getActivity());
		boolean noNetwork = appContext.checkNetworkAndWarn();
		if(noNetwork) {
			return ;
		} else {
			// Acts only when AppUtils.checkLogin passes; otherwise the selection and edit mode are
			// left unchanged.
			if (AppUtils.checkLogin(getActivity())) {
				if (CollectManager.collects == null || selectedItems == null 
						|| selectedItems.size() == 0) {
					return;
				}
			
				List<Integer> ids = new ArrayList<Integer>();
				for (int i = 0; i < selectedItems.size(); i++) {
					PlayHistory item = selectedItems.valueAt(i);
					ids.add(item.getPosition());
					// Quality is changed locally before the request runs, and the listener below
					// ignores the result, so the grid shows the new state whatever the server
					// replies.
					item.setQuality(state);
				}
							
				PushSettingRequest2 delReq = new PushSettingRequest2(getActivity(), appContext.getUserId(), ids, 
						state,false, new PushSettingRequest2.PushSettingListener() {
	
							@Override
							public void onPushSet(int quality, List<Integer> ids,
									int push, boolean success) {}
	
							@Override
							public void onFinish() {}
					
				});
				delReq.execute();
				// Cleared right after the request is started, so the request uses only the ids
				// collected above.
				selectedItems.clear();
				setEditMode(false);
				if(selectionListener != null){
					selectionListener.onSelectionChanged(false);
				}	
				
			}
			
		}
		
	}

	
}
