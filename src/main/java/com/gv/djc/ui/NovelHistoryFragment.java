/*
 * Shows the user's local novel reading history in a grid, with an edit mode for selecting and
 * deleting entries. loadHistory fetches the list through ReadHistoryManager and hands it to the
 * adapter; until it runs, the adapter is built over a null list. The selection is a map from grid
 * position to book id, also handed to the adapter. Clicks, long clicks and the select-all box all
 * change it and then call updateSelection to refresh the grid and the delete button. A confirmed
 * delete removes the chosen entries from the local list and through ReadHistoryManager, then
 * leaves edit mode. Outside listeners hear about edit-mode changes and whether the list is empty.
 */
package com.gv.djc.ui;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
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
import com.gv.djc.adapter.HistoryAdapter;
import com.garmelor.api.ApiUtils;
import com.gv.djc.qcbean.BookHistoryBean;
import com.gv.djc.util.AppUtils;
import com.gv.djc.widget.PromptDialog;
import com.gv.djc.widget.TextLoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 小说阅读历史
 *
 */
public class NovelHistoryFragment extends BaseFragment {

    /**
     * Passed to setPageName as this page's name.
     */
    protected String tag = "FragmentNovelHistory";

    private com.netlib.http.client.helper.RequestHelper loader;

    /**
     * Taken from getActivity() in onCreate; null if the fragment had no activity then.
     */
    public Context context;

    /**
     * The fragment most recently built by newInstance; cleared again when that fragment is
     * destroyed.
     */
    public static volatile NovelHistoryFragment instance = null;

    /** 是否进入编辑模式 */
    private boolean editMode = false;

    /** gridview */
    private GridView gridView = null;

    /** 功能区 */
    private LinearLayout funBtnLayout = null;

    /** 全选 */
    private CheckBox allSelCheckBox = null;

    /** 删除按钮 */
    private Button delButton = null;

    /** 空文本提示 */
    private TextView emptyText = null;

    /**
     * Built on first use in showDeleteConfirm and reused; onDestroy dismisses it and drops the
     * reference.
     */
    protected PromptDialog deleteDialog;

    /** 进入编辑模式 */
    public interface OnEditStartListener {
        /**
         * Called on a long click that starts edit mode, just before the grid switches into it.
         */
        public void onEditStart();
    }

    private OnEditStartListener editStartListener;

    public void setEditStartListener(OnEditStartListener editStartListener) {
        this.editStartListener = editStartListener;
    }

    /** 阅读历史适配器 */
    private HistoryAdapter historyAdapter = null;

    /**
     * Shown while loadHistory runs and dismissed in its onFinish callback.
     */
    protected TextLoadingDialog loadingDialog = null;

    /** 已经选中的索引 */
    private HashMap<Integer, Integer> selectedPositions = new HashMap<Integer, Integer>();

    /** 阅读历史列表 */
    private List<BookHistoryBean> histories = null;

    /** 进入或退出编辑模式 */
    public interface OnEditModeListener {
        /**
         * 编辑模式改变
         * @param editMode
         */
        public void onEditModeChanged(boolean editMode);
    }

    /**
     * Told true when a long click starts edit mode and false after a delete ends it; setEditMode
     * alone does not call it.
     */
    private OnEditModeListener editModeListener = null;

    public void setEditModeListener(OnEditModeListener editModeListener) {
        this.editModeListener = editModeListener;
    }

    /**
     * Reports whether the history grid is empty each time loading finishes or edit mode changes.
     */
    public interface OnCountChangedListener {
        /**
         *
         * 返回是否为空
         */
        public void onCountChanged(boolean bNull);
    }

    private OnCountChangedListener countListener = null;

    public void setCountListener(OnCountChangedListener countListener) {
        this.countListener = countListener;
    }

    /**
     * 查看指定小说详情
     *
     * @param bookid
     *            要查看的小说id
     */
    public void openNovel(int bookid) {
        // The numeric book id is sent as a string.
        ApiUtils.openNovelDetail(getActivity(), bookid + "", false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        setPageName(tag);

        View view = inflater.inflate(R.layout.fragment_fragment_novel_history, container, false);
        loader = new com.netlib.http.client.helper.RequestHelper(getActivity());

        gridView = (GridView) view.findViewById(R.id.novelhistoryGridView);
        funBtnLayout = (LinearLayout) view.findViewById(R.id.history_funbtn_layout);
        allSelCheckBox = (CheckBox) view.findViewById(R.id.history_allsel);
        delButton = (Button) view.findViewById(R.id.history_delbtn);
        emptyText = (TextView) view.findViewById(R.id.no_history_txt);

        // setupListeners also creates the adapter, so the grid has one before any loadHistory
        // call.
        setupListeners();

        // Starts with nothing selected, the delete button inactive and select-all disabled, since
        // no history is loaded yet.
        resetEditBar();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only the fragment that is still the shared one clears the field, leaving a newer
        // instance in place.
        if (instance == this) {
            instance = null;
        }

        // Open dialogs are dismissed before their references are dropped.
        if (this.loadingDialog != null) {
            if (this.loadingDialog.isShowing()) {
                this.loadingDialog.dismiss();
            }
            this.loadingDialog = null;
        }
        if (this.deleteDialog != null) {
            if (this.deleteDialog.isShowing()) {
                this.deleteDialog.dismiss();
            }
            this.deleteDialog = null;
        }
    }

    /**
     * Each call builds a new fragment carrying the given title.
     */
    public static NovelHistoryFragment newInstance(String title) {
        NovelHistoryFragment fragment = new NovelHistoryFragment();
        Bundle arguments = new Bundle();
        arguments.putString("fragmenttitle", title);
        fragment.setArguments(arguments);
        synchronized (NovelHistoryFragment.class) {
            instance = fragment;
        }
        return fragment;
    }

    /**
     * Returns false without loading when there is no application context; otherwise returns true
     * at once, with the list arriving later through the callback.
     */
    public boolean loadHistory() {

        AppContext app = AppUtils.getAppContext(getActivity());
        if (app == null) {
            return false;
        }

        if (null == loadingDialog) {
            loadingDialog = new TextLoadingDialog(getActivity(), true);
        }
        loadingDialog.show();

        ReadHistoryManager.loadLocalHistory(app, app.getUserId(), new ReadHistoryManager.ReadHistoryCallback() {
            @Override
            public void onLoaded(List<BookHistoryBean> result) {
                // A result that arrives after the fragment has left its activity is dropped.
                if (getActivity() == null) {
                    return;
                }
                // The new list replaces the old one and the current selection map is handed over
                // again, so selections made by position now refer to the new list's entries.
                histories = result;
                historyAdapter.setHistories(histories);
                historyAdapter.setCheckedPositions(selectedPositions);
                historyAdapter.notifyDataSetChanged();
                if (historyAdapter.getCount() == 0) {
                    emptyText.setText(R.string.you_not_have_novel_history);
                    if (null != countListener) {
                        countListener.onCountChanged(true);
                    }
                } else {
                    emptyText.setText("");
                    if (null != countListener) {
                        countListener.onCountChanged(false);
                    }
                }
                // Clears the manager's loading flag once the list has been applied.
                ReadHistoryManager.loading = false;
            }

            @Override
            public void onFinish() {
                // Dismisses the dialog and repeats the empty check; without an adapter the history
                // counts as empty.
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }

                if (historyAdapter != null) {
                    if (historyAdapter.getCount() == 0) {
                        emptyText.setText(R.string.you_not_have_novel_history);
                        if (null != countListener) {
                            countListener.onCountChanged(true);
                        }
                    } else {
                        emptyText.setText("");
                        if (null != countListener) {
                            countListener.onCountChanged(false);
                        }
                    }
                } else {
                    emptyText.setText(R.string.you_not_have_novel_history);
                    if (null != countListener) {
                        countListener.onCountChanged(true);
                    }
                }

            }
        });
        return true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * 设置/取消编辑模式
     *
     * @param bEditMode
     */
    public void setEditMode(boolean bEditMode) {
        // Entering edit mode clears any selection first; leaving it keeps the map as it is and
        // only hides the function bar.
        editMode = bEditMode;
        if (editMode) {
            resetEditBar();
            if (funBtnLayout != null) {
                funBtnLayout.setVisibility(View.VISIBLE);
            }
        } else {
            if (funBtnLayout != null) {
                funBtnLayout.setVisibility(View.GONE);
            }
        }

        if (historyAdapter != null) {
            historyAdapter.setEditMode(editMode);
            // notifyDataSetInvalidated makes the grid rebuild its cells for the new mode.
            historyAdapter.notifyDataSetInvalidated();
            if (historyAdapter.getCount() == 0) {
                emptyText.setText(R.string.you_not_have_novel_history);
                if (null != countListener) {
                    countListener.onCountChanged(true);
                }
            } else {
                emptyText.setText("");
                if (null != countListener) {
                    countListener.onCountChanged(false);
                }
            }
        }

    }

    /**
     * 重置状态栏
     */
    public void resetEditBar() {
        // If the box was checked, unchecking it here fires the select-all listener, which also
        // clears the selection and refreshes the button.
        allSelCheckBox.setChecked(false);
        allSelCheckBox.setText(R.string.bsAllSel);
        delButton.setText(R.string.bsDel);
        int id = getActivity().getResources().getColor(R.color.recommend_plrecom_color);
        delButton.setTextColor(id);
        delButton.setClickable(false);
        selectedPositions.clear();
        // Select-all is enabled only when at least one history entry is loaded.
        if (null != histories) {
            if (histories.size() > 0) {
                allSelCheckBox.setEnabled(true);
            } else {
                allSelCheckBox.setEnabled(false);
            }
        } else {
            allSelCheckBox.setEnabled(false);
        }
    }

    /** 更新选取状态 */
    public void updateSelection() {

        if (historyAdapter != null) {
            historyAdapter.notifyDataSetChanged();
        }

        // The count shown is the map size, so with 3 selected the button reads the bsDel text
        // followed by "(3)" and becomes clickable.
        int count = selectedPositions.size();
        if (count > 0) {
            delButton.setClickable(true);
            delButton.setText(this.getContext().getString(R.string.bsDel) + "("
                    + count + ")");
            int id = getActivity().getResources().getColor(
                    R.color.fun_del_txt_color_hover);
            delButton.setTextColor(id);
        } else {
            delButton.setClickable(false);
            delButton.setText(this.getContext().getString(R.string.bsDel));
            int id = getActivity().getResources().getColor(
                    R.color.recommend_plrecom_color);
            delButton.setTextColor(id);
        }

        if (null != histories) {
            if (histories.size() > 0) {
                allSelCheckBox.setEnabled(true);
            } else {
                allSelCheckBox.setEnabled(false);
            }
        } else {
            allSelCheckBox.setEnabled(false);
        }

    }

    /**
     * 设置事件处理
     */
    public void setupListeners() {

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // In edit mode a click toggles that position; otherwise it opens the novel, and
                // before histories is loaded it does nothing.
                if (editMode) {
                    if (selectedPositions.get(position) == null) {
                        int bid = histories.get(position).getBid();
                        selectedPositions.put(position, bid);

                    } else {
                        selectedPositions.remove(position);

                    }
                    updateSelection();
                } else {
                    if (null != histories) {
                        int bid = histories.get(position).getBid();
                        openNovel(bid);
                    }
                }
            }
        });
        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           int position, long id) {
                if (!editMode) {
                    if (null != editModeListener) {
                        editModeListener.onEditModeChanged(true);
                    }
                    if (editStartListener != null) {
                        editStartListener.onEditStart();
                    }
                    // setEditMode(true) clears the selection, so the long-pressed item always
                    // becomes the only selected one.
                    setEditMode(true);
                    if (selectedPositions.get(position) == null) {
                        int bid = histories.get(position).getBid();
                        selectedPositions.put(position, bid);

                    } else {
                        selectedPositions.remove(position);

                    }
                    updateSelection();
                    // Returning true consumes the long press, so no item click follows; in edit
                    // mode it returns false and the normal click toggles the item.
                    return true;
                }
                return false;
            }
        });

        allSelCheckBox
                .setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton button,
                                                 boolean checked) {
                        // Checking selects every position from 0 to size-1 with its book id;
                        // unchecking, or checking before any history is loaded, clears the
                        // selection.
                        if (checked && histories != null) {

                            selectedPositions.clear();

                            for (int i = 0; i < histories.size(); ++i) {
                                int bid = histories.get(i).getBid();
                                selectedPositions.put(i, bid);
                            }
                            updateSelection();

                            allSelCheckBox.setText(R.string.bsAllCancel);
                        } else {

                            selectedPositions.clear();

                            updateSelection();

                            allSelCheckBox.setText(R.string.bsAllSel);
                        }
                    }
                });

        // histories is still null here; loadHistory supplies the list later through setHistories.
        historyAdapter = new HistoryAdapter(histories, getActivity(), R.layout.novelhistorygridviewitem);
        historyAdapter.setCheckedPositions(selectedPositions);
        gridView.setAdapter(historyAdapter);

        delButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The confirm dialog opens only while something is selected.
                if (selectedPositions.size() > 0) {
                    // 显示删除确认对话框
                    showDeleteConfirm();
                }
            }
        });
    }

    /**
     * 显示确认对话框
     */
    public void showDeleteConfirm() {

        // The dialog and its confirm listener are built once; later calls only show it again.
        if (null == deleteDialog) {
            deleteDialog = new PromptDialog(getActivity(), true);
            Resources res = getResources();
            String msg = res.getString(R.string.download_alert_suredelete_novel);
            deleteDialog.setMessage(msg);
            String yes = res.getString(R.string.yes);
            deleteDialog.setConfirmText(yes);
            String cancel = res.getString(R.string.no);
            deleteDialog.setCancelText(cancel);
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
     * 删除选中的项
     */
    public void deleteSelected() {
        AppContext app = AppUtils.getAppContext(getActivity());
        // When checkNetworkAndWarn returns true, a toast is shown and nothing is deleted or
        // deselected.
        if (app.checkNetworkAndWarn()) {
            AppUtils.showToast(app, R.string.bookself_del_nonetwork_error);
            return;
        }

        if (histories == null) {
            return;
        }

        List<Integer> delBids = new ArrayList<Integer>();
        delBids.clear();

        // Book ids are gathered in position order from the selection map; selected positions past
        // the end of the list are ignored.
        int count = histories.size();
        for (int i = 0; i < count; ++i) {
            if (selectedPositions.get(i) != null) {
                int bid = histories.get(i).getBid();
                delBids.add(bid);
            }
        }

        int size = delBids.size();
        // If no selected position matches an entry, nothing changes and edit mode stays on.
        if (size > 0) {
            int ids[] = new int[size];
            for (int i = 0; i < size; ++i) {
                int bid = delBids.get(i);
                // Entries are removed by matching book id, not by index, because each removal
                // shifts later indexes: with selections at 1 and 3 in [a,b,c,d], removing b moves
                // d to index 2.
                for (int j = 0; j < histories.size(); ++j) {
                    if (histories.get(j).getBid() == bid) {
                        ids[i] = bid;
                        histories.remove(j);
                        break;
                    }
                }
            }

            // The matched ids are deleted through ReadHistoryManager with the current user id,
            // after the local list has already been shortened.
            ReadHistoryManager.deleteHistory(app, ids, app.getUserId(), true);

            selectedPositions.clear();
            // Leaving edit mode hides the function bar and refreshes the grid and the empty-state
            // callback; editModeListener is then told separately.
            setEditMode(false);
            if (null != editModeListener) {
                editModeListener.onEditModeChanged(false);
            }
        }

    }
}
