/*
 * Shows the current user's colleague entries (PlayStats) in a grid and lets them be opened,
 * multi-selected and deleted in batch. Data enters through loadColleagues into the colleagues
 * list, which the FavorAdapter shares along with the selectedPositions map. Every selection change
 * goes through refreshSelectionState, so the delete button and select-all box follow the map's
 * size. Edit mode comes from a long press or from setEditMode(true), which also clears the
 * selection; deletion passes through the confirm dialog to deleteSelected, which removes entries
 * locally, sends a batch request and leaves edit mode. Views built in onCreateView must exist
 * before setEditMode, resetSelectionState or refreshSelectionState run, since these use them
 * directly.
 */
package com.gv.djc.ui;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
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

import com.gv.app.ApiException;
import com.gv.app.AppContext;
import com.gv.app.R;
import com.gv.djc.adapter.FavorAdapter;
import com.gv.djc.model.ApiError;
import com.gv.djc.model.AppUrls;
import com.gv.djc.model.PlayStats;
import com.gv.djc.request.SourceListRequest;
import com.gv.djc.util.AppUtils;
import com.gv.djc.util.BaseRequest;
import com.gv.djc.widget.PromptDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ColleaguesFavorFragment extends BaseFragment implements
        View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
        CompoundButton.OnCheckedChangeListener {

    public static final String TAG = "FragmentColleaguesFavor";

    /**
     * Called with true when the adapter has no items after a load or an edit-mode change, and with
     * false otherwise.
     */
    public interface EmptyStateListener {
        void onEmptyStateChanged(boolean empty);
    }

    /**
     * Called with true by a long press and with false after a delete; setEditMode itself never
     * calls it, so the fragment's own mode changes only when something calls setEditMode.
     */
    public interface EditModeListener {
        void onEditModeChanged(boolean editMode);
    }

    /**
     * Fired only from a long press outside edit mode, before the pressed item is toggled.
     */
    public interface SelectionListener {
        void onSelectionChanged();
    }

    public void setSelectionListener(SelectionListener listener) {
        this.selectionListener = listener;
    }

    private SelectionListener selectionListener;

    /**
     * Double-checked lazy singleton created under FragmentLock; the title argument is set only on
     * a call that found instance null, so later calls return the same fragment and ignore strArgs.
     */
    public static ColleaguesFavorFragment newInstance(String strArgs) {

        if (null == instance) {
            synchronized (FragmentLock.class) {
                if (null == instance) {
                    instance = new ColleaguesFavorFragment();
                }
            }
            Bundle bundle = new Bundle();
            bundle.putString("fragmenttitle", strArgs);
            instance.setArguments(bundle);
        }
        return instance;
    }

    private boolean editMode = false;

    private EditModeListener editModeListener = null;

    public void setEditModeListener(EditModeListener editModeListener) {
        this.editModeListener = editModeListener;
    }

    private CheckBox allSelCheckBox = null;
    private Button delButton = null;
    private FavorAdapter adapter;
    private GridView gridView;
    private TextView emptyTextView;
    private EmptyStateListener emptyStateListener = null;
    private LinearLayout funBtnLayout;

    public void setEmptyStateListener(EmptyStateListener emptyStateListener) {
        this.emptyStateListener = emptyStateListener;
    }

    /**
     * Maps a grid position to the getShares value of the item selected there; a key's presence
     * means selected, and the same map is passed to the adapter through setCheckedPositions.
     */
    private HashMap<Integer, Integer> selectedPositions = new HashMap<Integer, Integer>();
    /**
     * Cleared and refilled in place, never reassigned, so the list handed to the adapter in
     * initViews stays the one that is updated.
     */
    private List<PlayStats> colleagues = new ArrayList<PlayStats>();

    /**
     * Volatile so the double-checked creation in newInstance publishes a fully built object to
     * other threads.
     */
    public static volatile ColleaguesFavorFragment instance = null;

    public ColleaguesFavorFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragmentcolleaguesfavor,
                container, false);
        // The server list is requested only while the static AppUrls.SERVERS_LOADED flag is false;
        // loadDelegate's callbacks set that flag.
        if (!AppUrls.SERVERS_LOADED) {
            loadDelegate();
        }
        initViews(layout);
        return layout;
    }


    private void initViews(View layout) {

        funBtnLayout = (LinearLayout) layout.findViewById(R.id.colleagues_favor_funbtn_layout);
        allSelCheckBox = (CheckBox) layout.findViewById(R.id.colleagues_favor_allsel);
        delButton = (Button) layout.findViewById(R.id.colleagues_favor_delbtn);
        gridView = (GridView) layout.findViewById(R.id.colleagues_favor_gridView);
        emptyTextView = (TextView) layout.findViewById(R.id.no_colleagues_favor_txt);
        adapter = new FavorAdapter(getActivity(), colleagues);
        adapter.setCheckedPositions(selectedPositions);
        gridView.setAdapter(adapter);

        bindListeners();
    }

    private void bindListeners() {
        gridView.setOnItemClickListener(this);
        gridView.setOnItemLongClickListener(this);
        allSelCheckBox.setOnCheckedChangeListener(this);
        delButton.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (deleteDialog != null) {
            if (deleteDialog.isShowing()) {
                deleteDialog.dismiss();
            }
            deleteDialog = null;
        }
    }

    private void loadDelegate() {
        // The request's outcome is recorded in AppUrls.SERVERS_LOADED: onResult sets it true,
        // while onSuccess and onFailure set it false.
        SourceListRequest request = new SourceListRequest(getActivity(), 0, 1, "FragmentColleaguesFavor");
        request.setRequestListener(new BaseRequest.RequestListener() {

            @Override
            public void onResult(Object obj, Map<String, Object> params,
                                 Map<String, File> files) {
                AppUrls.SERVERS_LOADED = true;
            }

            @Override
            public void onSuccess(ApiError result, Map<String, Object> params,
                                  Map<String, File> files) {
                AppUrls.SERVERS_LOADED = false;
            }

            @Override
            public void onFailure(ApiException exception,
                                  Map<String, Object> params, Map<String, File> files) {
                AppUrls.SERVERS_LOADED = false;
            }

            @Override
            public void onFinished() {
            }
        });
        request.startTask();
    }

    /**
     * Asks BookActionHelper for the user's entries and, in the callback, replaces colleagues,
     * redraws the grid and updates the empty text and empty listener. Nothing happens if the app
     * context is null, and the method returns false in both branches.
     */
    public boolean loadColleagues() {
        final AppContext appContext = AppUtils.getAppContext(getActivity());
        if (appContext != null) {
            BookActionHelper.requestBookAction(appContext, appContext.getUserId(), -1, new BookActionHelper.BookActionListener() {

                @Override
                public void onResult(List<PlayStats> obj) {
                    colleagues.clear();
                    colleagues.addAll(obj);
                    // The map is handed to the adapter again before the redraw, so check marks are
                    // drawn from the current selection.
                    adapter.setCheckedPositions(selectedPositions);
                    adapter.notifyDataSetChanged();
                    
                    if (adapter.getCount() == 0) {
                        emptyTextView.setText(R.string.you_not_have_colleagues);
                        if (emptyStateListener != null) {
                            emptyStateListener.onEmptyStateChanged(true);
                        }
                    } else {
                        emptyTextView.setText("");
                        if (emptyStateListener != null) {
                            emptyStateListener.onEmptyStateChanged(false);
                        }
                    }

                    // Clears the static ReadRecordHelper.enabled flag after each delivered result.
                    ReadRecordHelper.enabled = false;
                }

                @Override
                public void onCancel() {
                }
            });
        }
        return false;
    }

    /**
     * 设置编辑状态 true：编辑状态 false：浏览状态
     */
    public void setEditMode(boolean b) {
        // Entering edit mode clears any selection first, so the delete button and select-all start
        // from zero; leaving only hides the button row and keeps selectedPositions as they are.
        // funBtnLayout is used before the adapter null check, so initViews must have run.
        editMode = b;
        if (editMode) {
            resetSelectionState();

            funBtnLayout.setVisibility(View.VISIBLE);
        } else {
            funBtnLayout.setVisibility(View.GONE);
        }
        if (adapter != null) {
            adapter.setEditMode(editMode);
            // notifyDataSetInvalidated makes the grid rebuild its item views so they pick up the
            // new mode.
            adapter.notifyDataSetInvalidated();
        }

        // 刷新emptytxt
        if (adapter != null) {
            // Same empty-state logic as the load callback, run on entering and on leaving edit
            // mode.
            if (adapter.getCount() == 0) {
                emptyTextView.setText(R.string.you_not_have_colleagues);
                if (emptyStateListener != null) {
                    emptyStateListener.onEmptyStateChanged(true);
                }
            } else {
                emptyTextView.setText("");
                if (emptyStateListener != null) {
                    emptyStateListener.onEmptyStateChanged(false);
                }
            }
        }
    }

    /**
     * Returns the action bar to its idle look: unchecked select-all, plain delete label in the
     * inactive color, delete not clickable, no selection. If the box was checked,
     * setChecked(false) also runs onCheckedChanged, which clears the map and resets the label as
     * well.
     */
    public void resetSelectionState() {
        allSelCheckBox.setChecked(false);
        allSelCheckBox.setText(R.string.bsAllSel);
        delButton.setText(R.string.bsDel);
        delButton.setTextColor(getActivity().getResources().getColor(R.color.recommend_plrecom_color));
        delButton.setClickable(false);
        selectedPositions.clear();

        // Select-all is enabled only when there is at least one entry.
        if(colleagues !=null){
            if(colleagues.size()>0){
                allSelCheckBox.setEnabled(true);
            }else{
                allSelCheckBox.setEnabled(false);
            }
        }else{
            allSelCheckBox.setEnabled(false);
        }
    }

    /**
     * Recomputes the action bar from selectedPositions.size(); for example, three selected items
     * give a clickable button labelled with the delete string followed by "(3)" in the hover
     * color, while zero restores the plain label in the inactive color.
     */
    public void refreshSelectionState() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

        int selected = selectedPositions.size();
        if (selected > 0) {
            delButton.setClickable(true);
            delButton.setText(getContext().getString(R.string.bsDel) + "(" + selected + ")");
            delButton.setTextColor(getActivity().getResources().getColor(R.color.fun_del_txt_color_hover));
        } else {
            delButton.setClickable(false);
            delButton.setText(getContext().getString(R.string.bsDel));
            delButton.setTextColor(getActivity().getResources().getColor(R.color.recommend_plrecom_color));
        }
        if(colleagues !=null){
            if(colleagues.size()>0){
                allSelCheckBox.setEnabled(true);
            }else{
                allSelCheckBox.setEnabled(false);
            }
        }else{
            allSelCheckBox.setEnabled(false);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // In edit mode a tap toggles the position in selectedPositions, storing that item's
        // getShares value; outside edit mode it opens SquareDetailNewActivity with the same value
        // under "id".
        if (editMode) {
            if (selectedPositions.get(position) == null) {
                int mid = colleagues.get(position).getShares();
                selectedPositions.put(position, mid);

            } else {
                selectedPositions.remove(position);

            }
            refreshSelectionState();
        } else {
            if (colleagues != null) {
                Intent intent = new Intent(getActivity(), SquareDetailNewActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("id", colleagues.get(position).getShares());
                intent.putExtras(bundle);
                startActivity(intent);
            }
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Ignored in edit mode; otherwise the press asks the host to enter edit mode, notifies the
        // selection listener, toggles the pressed item and consumes the event.
        if (editMode) {
            return false;
        }
        if (editModeListener != null) {
            editModeListener.onEditModeChanged(true);
        }
        if (selectionListener != null) {
            selectionListener.onSelectionChanged();
        }
        // If the host responded by calling setEditMode(true), the map was just cleared, so this
        // toggle leaves exactly the pressed item selected.
        if (selectedPositions.get(position) == null) {
            int mid = colleagues.get(position).getShares();
            selectedPositions.put(position, mid);
        } else {
            selectedPositions.remove(position);
        }
        refreshSelectionState();
        return true;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Checking selects every position: with 4 entries the keys become 0 to 3 and the delete
        // label ends in "(4)". Unchecking, or checking while the list is null, clears the
        // selection; resetSelectionState also reaches this else branch through setChecked(false).
        if (isChecked && colleagues != null) {
            selectedPositions.clear();
            for (int i = 0; i < colleagues.size(); i++) {
                int mid = colleagues.get(i).getShares();
                selectedPositions.put(i, mid);
            }
            refreshSelectionState();

            allSelCheckBox.setText(R.string.bsAllCancel);
        } else {
            selectedPositions.clear();
            refreshSelectionState();
            allSelCheckBox.setText(R.string.bsAllSel);
        }

    }

    @Override
    public void onClick(View v) {
        // The dialog opens only when something is selected, in addition to the button being made
        // non-clickable at zero.
        if (selectedPositions.size() > 0) {
            showDeleteDialog();
        }
    }

    /**
     * Built lazily once and reused; onDestroy dismisses it if showing and drops the reference.
     */
    protected com.gv.djc.widget.PromptDialog deleteDialog;

    public void showDeleteDialog() {

        // Message, button texts and listener are set only on first build; only the confirm
        // callback acts, by calling deleteSelected.
        if (deleteDialog == null) {
            deleteDialog = new com.gv.djc.widget.PromptDialog(
                    getActivity(), true);
            Resources res = getResources();
            String message = res.getString(R.string.download_alert_suredelete);
            deleteDialog.setMessage(message);
            String confirmText = res.getString(R.string.yes);
            deleteDialog.setConfirmText(confirmText);
            String cancelText = res.getString(R.string.no);
            deleteDialog.setCancelText(cancelText);

            deleteDialog
                    .setPromptListener(new PromptDialog.PromptDialogListener() {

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

    public void deleteSelected() {
        AppContext appContext = AppUtils.getAppContext(getActivity());
        // When checkNetworkAndWarn returns true, a toast is shown and nothing is removed or sent.
        if (appContext.checkNetworkAndWarn()) {
            AppUtils.showToast(appContext, R.string.bookself_del_nonetwork_error);
        } else {
            if (colleagues != null) {
                // Collects the getViews value of each selected position, in list order.
                List<Integer> array = new ArrayList<Integer>();
                array.clear();
                for (int i = 0; i < colleagues.size(); i++) {
                    if (selectedPositions.get(i) != null) {
                        array.add(colleagues.get(i).getViews());
                    }
                }
                int selectCount = array.size();
                if (selectCount > 0) {
                    int[] selectedIds = new int[selectCount];
                    // Size taken before any removal, so the flag below compares against the
                    // original count.
                    int colleaguesSize = colleagues.size();
                    // Each collected id removes the first remaining entry with that getViews
                    // value; searching instead of using the old index keeps later removals right
                    // after the list shrinks. For example, with views 7, 8, 9 and positions 0 and
                    // 2 selected, array is [7, 9]; removing 7 shifts 9 to index 1, where the
                    // search still finds it.
                    for (int j = 0; j < selectCount; j++) {
                        int id = array.get(j);
                        for (int k = 0; k < colleagues.size(); k++) {
                            if(colleagues.get(k).getViews() == id) {
                                selectedIds[j] = id;
                                colleagues.remove(k);
                                break;
                            }
                        }
                    }
                    // 1 when every item is removed, 0 otherwise
                    if (selectedIds.length == colleaguesSize) {
                        BookActionHelper.batchBookAction(appContext, selectedIds, appContext.getUserId(),
                            1);
                    } else {
                        BookActionHelper.batchBookAction(appContext, selectedIds, appContext.getUserId(),
                            0);
                    }
                    // After the batch request the selection is cleared and edit mode is left;
                    // setEditMode(false) also redraws and reports the empty state before the host
                    // hears of the mode change.
                    selectedPositions.clear();
                    setEditMode(false);
                    if (editModeListener != null) {
                        editModeListener.onEditModeChanged(false);
                    }
                }
            }
        }
    }
}
