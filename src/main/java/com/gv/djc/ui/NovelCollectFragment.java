/*
 * Shows the user's favourite novels in a grid, loads them page by page, and lets the user open,
 * select, delete or flag them. The shared static BookCollectManager.collectList holds the data:
 * loadPage fills it, the adapter draws it, and the click, delete and push handlers read and change
 * it. Selection is a position-keyed SparseArray that is also handed to the adapter, so edit mode,
 * the check marks and the enabled state of the action buttons must be kept in step after every
 * change. Opening a book reads its chapters from the local API client, or downloads them first
 * when none are stored.
 */
package com.gv.djc.ui;

import android.content.Context;
import android.content.Intent;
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

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gv.app.AppContext;
import com.gv.app.R;
import com.gv.djc.adapter.FavoriteAdapter2;
import com.garmelor.api.ApiUtils;
import com.gv.djc.model.ApiConfig;
import com.gv.djc.comment.PageRequest;
import com.gv.djc.qcRead.ReadActivity;
import com.gv.djc.qcbean.BaseBean;
import com.gv.djc.qcbean.BookHistoryBean;
import com.gv.djc.qcbean.ChapterInfo;
import com.gv.djc.qcbean.NovelBookCollect;
import com.gv.djc.qcbean.hitTimeInfo;
import com.gv.djc.util.AppUtils;
import com.gv.djc.widget.PromptDialog;
import com.gv.djc.widget.TextLoadingDialog;
import com.netlib.http.client.helper.RequestHelper;
import com.b.a.a.a.HttpCallback;
import com.b.a.a.a.HttpRequest2;
import com.netlib.http.client.result.ApiErrorInfo;
import com.netlib.http.client.result.ResponseInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @ClassName: NovelCollectFragment
 * @Description:收藏列表fragment
 */
public class NovelCollectFragment extends BaseFragment {
    /**
     * Single shared fragment handed out by newInstance; onDestroy clears it only when the dying
     * fragment is this one.
     */
    public static volatile NovelCollectFragment instance = null;
    protected String fragmentName = "FragmentNovelCollect";
    private boolean editMode = false;
    private GridView gridView = null;
    private LinearLayout funBtnLayout = null;
    private CheckBox allSelCheckBox = null;
    private Button addUpdateButton = null;//加入更新
    private Button delUpdateButton = null;//不进入更新
    private Button delButton = null;
    private FavoriteAdapter2 adapter = null;
    private TextView emptyText = null;
    /**
     * Keys are grid positions, which are also indexes into BookCollectManager.collectList. The
     * same object is passed to the adapter so it can draw check marks. It must be cleared whenever
     * the list is reordered or shrunk, because keys would then point at other books.
     */
    private SparseArray<NovelBookCollect> selectedItems = new SparseArray<NovelBookCollect>();
    private RequestHelper requestManager;
    protected TextLoadingDialog loadingDialog = null;
    protected PromptDialog deleteDialog;

    /**
     * Written both by the click handler, from the local store, and by the chapter download parser.
     * openReader reads it.
     */
    ArrayList<ChapterInfo> chapters;
    AppContext appContext;

    private EditStartListener editListener;
    private EditModeListener editModeListener = null;
    private EmptyStateListener emptyStateListener = null;

    /**
     * True from the moment a page request is issued until its callback clears it. The scroll
     * listener uses it so that only one request runs at a time.
     */
    boolean loading;
    /**
     * Page to ask for on the next scroll-triggered load. reload resets it to 0 and onLoaded
     * replaces it with the page number the manager returns.
     */
    int currentPage;
    /**
     * Last scroll state reported by the grid; onScroll only loads more while the user is dragging.
     */
    int scrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;

    public interface EditModeListener {
        void onEditModeChanged(boolean editMode);
    }

    public interface EmptyStateListener {
        void onEmptyStateChanged(boolean empty);
    }

    public interface EditStartListener {
        void onEditStarted();
    }

    public void setEditListener(EditStartListener editListener) {
        this.editListener = editListener;
    }

    /**
     * Double-checked lazy creation on the volatile field. When an instance already exists it is
     * returned unchanged and its arguments are not replaced, so the title of the first call is
     * kept.
     */
    public static NovelCollectFragment newInstance(String name) {
        if (null == instance) {
            synchronized (NovelCollectFragment.class) {
                if (null == instance) {
                    instance = new NovelCollectFragment();
                }
            }
            // Runs only when instance was null on entry. A second caller that lost the race inside
            // the lock also reaches this line and sets a fresh Bundle on the shared instance.
            Bundle bundle = new Bundle();
            bundle.putString("fragmenttitle", name);
            instance.setArguments(bundle);
        }
        return instance;
    }

    public void setEditModeListener(EditModeListener listener) {
        this.editModeListener = listener;
    }

    public void setEmptyListener(EmptyStateListener listener) {
        emptyStateListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = (AppContext) getActivity().getApplicationContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        setPageName(fragmentName);
        View view = inflater.inflate(R.layout.fragment_fragment_novel_collect, container, false);
        // Set before any load so BookCollectManager syncs on its own while this list is shown.
        BookCollectManager.autoSync = true;
        requestManager = new RequestHelper(getActivity());
        gridView = (GridView) view.findViewById(R.id.favorGridView);
        funBtnLayout = (LinearLayout) view.findViewById(R.id.fav_funbtn_layout);
        allSelCheckBox = (CheckBox) view.findViewById(R.id.fav_allsel);
        delButton = (Button) view.findViewById(R.id.fav_delbtn);
        emptyText = (TextView) view.findViewById(R.id.no_favor_txt);
        addUpdateButton = (Button) view.findViewById(R.id.add_update_btn);//加入更新
        delUpdateButton = (Button) view.findViewById(R.id.del_update_btn);//不再更新

        // bindListeners creates the adapter, so it must run before setEditMode, which uses the
        // adapter to draw the empty state.
        bindListeners();
        updateEditButtons();
        setEditMode(false);
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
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
        // Every resume reloads from page 0, so the grid reflects changes made on other screens.
        refresh();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (instance == this) {
            instance = null;
        }
        if (null != loadingDialog) {
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            loadingDialog = null;
        }
        if (deleteDialog != null) {
            if (deleteDialog.isShowing()) {
                deleteDialog.dismiss();
            }
            deleteDialog = null;
        }
    }

    public boolean refresh() {
        return reload();
    }

    /**
     * Restarts paging at 0 with the loading dialog shown; onLoaded then clears the shared list
     * before appending, unless the data came from the local cache.
     */
    public boolean reload() {
        currentPage = 0;
        return loadPage(currentPage, true);
    }

    /**
     * Returns false only when no AppContext can be found, and then nothing is requested. Otherwise
     * it returns true at once, because the results arrive later through the callback.
     */
    protected boolean loadPage(int pageNo, boolean showLoading) {
        AppContext hn = AppUtils.getAppContext(this.getActivity());
        if (hn == null) {
            return false;
        }

        if (showLoading) {
            // The dialog is created lazily and shown only while the activity is not finishing,
            // since a window cannot be shown for an activity that is going away. onFinish
            // dismisses and drops it, so the next load builds a fresh one.
            if (null == loadingDialog)
                loadingDialog = new TextLoadingDialog(getActivity(), true);
            if (!getActivity().isFinishing())
                loadingDialog.show();
        }
        BookCollectManager.loadCollectList(getActivity(), hn, requestManager, hn.getUserId(), pageNo,
                new BookCollectManager.CollectCallback() {
                    @Override
                    public void onLoaded(List<NovelBookCollect> noveltList, int requestedPageNo,
                            int returnedPageNo, int collectStatus) {
                        // A scroll that follows asks for this returned page number, not
                        // requestedPageNo + 1.
                        currentPage = returnedPageNo;
                        boolean updateUI = false;
                        // status 3: the list came from the local cache and is already in collectList
                        boolean fromLocal = collectStatus == 3;
                        // A first-page result replaces the list. The clear is skipped for cached
                        // data because that data already sits in collectList, and it is also
                        // skipped once the fragment is detached.
                        if (requestedPageNo == 0) {
                            if (!fromLocal && null != NovelCollectFragment.this.getActivity()) {
                                BookCollectManager.collectList.clear();
                            }
                            updateUI = true;
                        }

                        // A null page or a detached fragment adds nothing; a page-0 result still
                        // refreshes the UI through the flag set above.
                        if (null != NovelCollectFragment.this.getActivity() && null != noveltList) {
                            if (!fromLocal) {
                                BookCollectManager.collectList.addAll(noveltList);
                            }
                            updateUI = true;
                        }

                        if (updateUI) {
                            adapter.notifyDataSetChanged();
                            if (adapter.getCount() == 0) {
                                emptyText.setText(R.string.you_not_have_novel_favor);
                                if (null != emptyStateListener) {
                                    emptyStateListener.onEmptyStateChanged(true);
                                }
                            } else {
                                emptyText.setText("");
                                if (null != emptyStateListener) {
                                    emptyStateListener.onEmptyStateChanged(false);
                                }
                            }

                            // The change notice is sent for every status except 1, and only while
                            // the manager is not already updating.
                            if (collectStatus != 1
                                    && !BookCollectManager.isUpdating()) {
                                BookCollectManager.collectNotifier.notifyChanged(getActivity(), 2);
                            }
                        }
                        // loading gates the scroll listener. It is cleared here and again in
                        // onFinish so that a further page can be requested.
                        loading = false;
                    }

                    @Override
                    public void onFinish() {
                        if (null != loadingDialog) {
                            if (loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                            loadingDialog = null;
                        }

                        loading = false;
                        adapter.notifyDataSetChanged();
                        if (adapter.getCount() == 0) {
                            emptyText.setText(R.string.you_not_have_novel_favor);
                            if (null != emptyStateListener) {
                                emptyStateListener.onEmptyStateChanged(true);
                            }
                        } else {
                            emptyText.setText("");
                            if (null != emptyStateListener) {
                                emptyStateListener.onEmptyStateChanged(false);
                            }
                        }
                    }
                });
        // Set after the request is handed over, so scroll events that arrive before the callback
        // are ignored.
        loading = true;
        return true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * @param editMode the editMode to set
     */
    public void setEditMode(boolean editMode) {
        // Called with false from onCreateView and with true from the long-click, delete and push
        // handlers. Entering edit mode first resets the buttons and clears the selection through
        // updateEditButtons.
        this.editMode = editMode;

        if (this.editMode) {
            updateEditButtons();
            if (null != funBtnLayout) {
                funBtnLayout.setVisibility(View.VISIBLE);
            }
        } else {
            if (null != funBtnLayout) {
                funBtnLayout.setVisibility(View.GONE);
            }
        }
        if (null != adapter) {
            adapter.setEditMode(editMode);
            // Invalidated rather than just changed, so the grid rebuilds its item views and every
            // cell picks up the new check-box visibility.
            adapter.notifyDataSetInvalidated();
        }
        // The empty text and the listener are refreshed here as well, since edit mode may be
        // entered after a delete that left no books.
        if (null != adapter) {
            if (adapter.getCount() == 0) {
                emptyText.setText(R.string.you_not_have_novel_favor);
                if (null != emptyStateListener)
                    emptyStateListener.onEmptyStateChanged(true);
            } else {
                emptyText.setText("");
                if (null != emptyStateListener)
                    emptyStateListener.onEmptyStateChanged(false);
            }
        }

    }

    public void updateEditButtons() {
        // Returns quietly before onCreateView has found the views. The collect list itself may be
        // null at this point.
        if (null == allSelCheckBox || null == delButton || null == addUpdateButton ||
                null == delButton) {
            return;
        }
        // If the box was checked, unchecking it fires its listener, whose unchecked branch clears
        // the selection and calls updateSelectionState(null).
        allSelCheckBox.setChecked(false);
        allSelCheckBox.setText(R.string.bsAllSel);
        delButton.setText(R.string.bsDel);
        // One muted color is used for every action; each button is made unclickable until
        // something is selected.
        int colorValue = getActivity().getResources().getColor(R.color.recommend_plrecom_color);
        delButton.setTextColor(colorValue);
        addUpdateButton.setTextColor(colorValue);
        addUpdateButton.setClickable(false);
        delUpdateButton.setTextColor(colorValue);
        delUpdateButton.setClickable(false);
        delButton.setClickable(false);
        selectedItems.clear();
        if (BookCollectManager.collectList != null) {
            if (BookCollectManager.collectList.size() > 0) {
                allSelCheckBox.setEnabled(true);
            } else {
                allSelCheckBox.setEnabled(false);
            }
        } else {
            allSelCheckBox.setEnabled(false);
        }
    }

    /**
     * Colors and enables the action buttons after a selection change. collect is the book that was
     * just toggled, or null after select-all or select-none. Its push flag unlocks only the
     * matching button, "stop updating" for a pushed book and "add to updates" otherwise. Earlier
     * unlocks are never taken back while anything stays selected.
     */
    public void updateSelectionState(NovelBookCollect collect) {
        if (null != adapter) {
            adapter.notifyDataSetChanged();
        }
        int colorValueOK = getActivity().getResources().getColor(R.color.black);
        int colorValueGrey = getActivity().getResources().getColor(R.color.fun_del_txt_color_hover);
        int colorValueCannel = getActivity().getResources().getColor(R.color.recommend_plrecom_color);
        if (collect != null) {
            if (collect.isBpush()) {
                delUpdateButton.setClickable(true);
                delUpdateButton.setTextColor(colorValueOK);
            } else {
                addUpdateButton.setClickable(true);
                addUpdateButton.setTextColor(colorValueOK);
            }
        }
        // With 3 items selected the delete label becomes the bsDel text followed by "(3)". With 0
        // items all three buttons go back to unclickable and muted, whatever collect was.
        int checkedCount = selectedItems.size();
        if (checkedCount > 0) {
            delButton.setClickable(true);
            delButton.setText(getContext().getString(R.string.bsDel) + "(" + checkedCount + ")");
            delButton.setTextColor(colorValueGrey);
        } else {
            delButton.setClickable(false);
            delButton.setText(getContext().getString(R.string.bsDel));
            delButton.setTextColor(colorValueCannel);
            delUpdateButton.setClickable(false);
            delUpdateButton.setTextColor(colorValueCannel);
            addUpdateButton.setClickable(false);
            addUpdateButton.setTextColor(colorValueCannel);

        }

        // Select-all is disabled for a null or empty list, since there is nothing to pick.
        if (BookCollectManager.collectList != null) {
            if (BookCollectManager.collectList.size() > 0) {
                allSelCheckBox.setEnabled(true);
            } else {
                allSelCheckBox.setEnabled(false);
            }
        } else {
            allSelCheckBox.setEnabled(false);
        }

    }

    public void openBookDetail(int cid) {
        ApiUtils.openBookDetail(getActivity(), cid);
    }

    public void bindListeners() {
        // In edit mode a tap toggles the position in the selection. Otherwise it opens the book,
        // using stored chapters when there are any.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (editMode) {
                    NovelBookCollect collect = BookCollectManager.collectList.get(position);
                    if (selectedItems.get(position) == null) {
                        selectedItems.put(position, collect);
                    } else {
                        selectedItems.remove(position);
                    }
                    updateSelectionState(collect);
                } else {
                    //查看是否有缓存，如果有则打开，否则在线访问
                    final int cid = BookCollectManager.collectList.get(position).getBid();
                    final String bookname = BookCollectManager.collectList.get(position).getTitle();
                    final String bookThumb = BookCollectManager.collectList.get(position).getThumb();
                    appContext = (AppContext) getActivity().getApplicationContext();
                    chapters = appContext.getApiClient().getChapterList(cid);
                    // With no stored chapters the book opens only after a download, and only when
                    // a network is connected. With none, the tap does nothing apart from the
                    // hit-time update below.
                    if (chapters.size() == 0) {
                        if (appContext.isNetworkConnected()) {
                            fetchChaptersAndOpen(cid, bookname, bookThumb);
                        }
                    } else {
                        openReader(cid, bookname, bookThumb);
                    }
                    // Sent on every tap outside edit mode, whether or not the reader could be
                    // opened.
                    updateHitTime(cid);//修改小说点击时间
                }
            }
        });
        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Returning false in edit mode leaves the long press unhandled, so the grid may
                // treat it as an ordinary tap instead.
                if (editMode) {
                    return false;
                }
                if (null != editModeListener) {
                    editModeListener.onEditModeChanged(true);
                }
                if (null != editListener) {
                    editListener.onEditStarted();
                }
                // Entering edit mode clears the selection first; the pressed item is then added as
                // the first selected book.
                setEditMode(true);
                NovelBookCollect collect = BookCollectManager.collectList.get(position);
                if (selectedItems.get(position) == null) {
                    selectedItems.put(position, collect);
                } else {
                    selectedItems.remove(position);
                }
                updateSelectionState(collect);

                return true;
            }
        });
        // The adapter holds the shared collectList itself, so later additions and removals appear
        // after a notifyDataSetChanged call.
        adapter = new FavoriteAdapter2(BookCollectManager.collectList, getActivity(), R.layout.
                novelfavorgridviewitem);
        adapter.setCheckedItems(selectedItems);
        gridView.setAdapter(adapter);
        gridView.setOnScrollListener(new GridView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                NovelCollectFragment.this.scrollState = scrollState;
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount) {
                // Loads more when the last visible cell reaches the end and the user is dragging.
                // With firstVisibleItem 12, visibleItemCount 8 and totalItemCount 20, 12 + 8 >= 20
                // triggers a load of currentPage with no dialog.
                if ((firstVisibleItem + visibleItemCount >= totalItemCount) && !loading &&
                        scrollState == SCROLL_STATE_TOUCH_SCROLL) {
                    loadPage(currentPage, false);
                }
            }
        });
        allSelCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking selects every position and counts pushed and unpushed books.
                // Unchecking, including the programmatic uncheck in updateEditButtons, clears the
                // selection.
                if (isChecked && BookCollectManager.collectList != null) {
                    selectedItems.clear();
                    int size = BookCollectManager.collectList.size();
                    int mCount = 0;//表示添加到更新状态
                    int disCount = 0;//表示不在更新状态
                    int colorValue = getActivity().getResources().getColor(R.color.black);
                    for (int i = 0; i < size; ++i) {
                        NovelBookCollect collect = BookCollectManager.collectList.get(i);
                        // Null entries are selected too but counted in neither group.
                        selectedItems.put(i, collect);
                        if (null != collect) {
                            if (collect.isBpush()) {
                                ++mCount;
                            } else {
                                ++disCount;
                            }
                        }
                    }
                    // Each update button is unlocked only if at least one selected book can take
                    // its action. Two pushed books and no others unlock only "stop updating".
                    if (mCount > 0) {
                        delUpdateButton.setClickable(true);
                        delUpdateButton.setTextColor(colorValue);
                    }
                    if (disCount > 0) {
                        addUpdateButton.setClickable(true);
                        addUpdateButton.setTextColor(colorValue);
                    }
                    // With a null book this only refreshes the delete label and the select-all
                    // state. On an empty list the count is 0, which turns all three buttons off
                    // again.
                    updateSelectionState(null);
                    allSelCheckBox.setText(R.string.bsAllCancel);
                } else {
                    selectedItems.clear();
                    updateSelectionState(null);
                    allSelCheckBox.setText(R.string.bsAllSel);
                }
            }
        });

        delButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Unclickable buttons can still be reached through click handling, so the empty
                // selection is checked again before asking for confirmation.
                if (selectedItems.size() > 0) {
                    confirmDelete();
                }
            }
        });

        addUpdateButton.setOnClickListener(new View.OnClickListener() { //加入更新
            @Override
            public void onClick(View v) {
                setPushStatus(1);
            }
        });
        delUpdateButton.setOnClickListener(new View.OnClickListener() { //不在更新
            @Override
            public void onClick(View v) {
                setPushStatus(0);
            }
        });

    }

    /**
     * 更新小说数据库点击时间
     *
     * @param cid
     */
    public void updateHitTime(int cid) {
        // Reports a book open to the server. On success the returned time is copied into every
        // listed entry whose bid matches the bid in the reply.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("ui", 0);
        map.put("ui_id", 0);
        map.put("userid", appContext.getUserId());
        map.put("bid", cid);
        PageRequest pageRequest =
                new PageRequest(requestManager, getActivity(), ApiConfig.URL_HIT_COLLECT,
                        2, map,
                        new TypeToken<BaseBean<hitTimeInfo>>() {
                        }.getType(), false, new PageRequest.PageResultListener() {
                    @Override
                    public void onSuccess(Object t, String hash, int totalCount, int nextMode,
                            int finishedMode) {
                        hitTimeInfo info = (hitTimeInfo) t;
                        //更新本地时间
                        for (int i = 0; i < BookCollectManager.collectList.size(); i++) {
                            // The match uses the bid from the reply, not cid, so a reply for a
                            // different book changes that book.
                            if (BookCollectManager.collectList.get(i).getBid() == info.getBid()) {
                                BookCollectManager.collectList.get(i).setHit_time(info.getTime());
                            }
                        }
                    }

                    @Override
                    public void onFinish(ResponseInfo exception) {
                    }

                    @Override
                    public void onError(ApiErrorInfo errorInfo) {
                    }
                });
        // The request is set to mode 1 before it is issued; failures are ignored and the local
        // time is left unchanged.
        pageRequest.setMode(1);
        pageRequest.showLoading();
    }

    /**
     * @Title: openReader
     * 打开阅读器
     */
    private void openReader(int cid, String bookname, String bookThumb) {
        // Reading history is looked up in the local store for this book and the current user.
        BookHistoryBean his = appContext.getApiClient().getBookHistory(cid, appContext.getUserId());
        ChapterInfo ch = null;
        // The method returns without opening anything when chapters is empty, so both callers rely
        // on chapters having been filled first.
        if (chapters.size() != 0) {
            ch = chapters.get(0);
        } else {
            return;
        }
        Intent intent = new Intent(getActivity(), ReadActivity.class);
        // With history the reader resumes at the saved chapter and position. For chapter ids [101,
        // 102, 103], a saved cid 102 and mindex 5, it sends cid 102 and mindex "5". A saved cid
        // that is not in the list falls back to chapter 101.
        if (his != null) {
            int chapterId = his.getCid();
            for (int i = 0; i < chapters.size(); i++) {
                if (chapters.get(i).getCid() == chapterId) {
                    ch = chapters.get(i);
                    break;
                }
            }
            int lastPage = his.getMindex();
            intent.putExtra("bookName", bookname);
            intent.putExtra("bookThumb", bookThumb);
            intent.putExtra("cid", ch.getCid());
            // The saved position is sent as a String, not an int.
            intent.putExtra("mindex", lastPage + "");

        } else {
            intent.putExtra("bookName", bookname);
            intent.putExtra("bookThumb", bookThumb);
        }
        // bookid carries the book id, while cid above carries the chapter id.
        intent.putExtra("bookid", cid);
        intent.putExtra("chapterinfo", ch);
        intent.putExtra("chapterlist", chapters);
        startActivity(intent);
    }

    public void confirmDelete() {
        // The dialog is built once and reused. Its confirm action reads the selection at the time
        // of confirming, not at the time the dialog was built.
        if (null == deleteDialog) {
            deleteDialog = new PromptDialog(getActivity(), true);

            Resources resources = this.getResources();
            String title = resources.getString(R.string.download_alert_suredelete_novel);
            deleteDialog.setMessage(title);
            String ok = resources.getString(R.string.yes);
            deleteDialog.setConfirmText(ok);
            String cancel = resources.getString(R.string.no);
            deleteDialog.setCancelText(cancel);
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

        // Delete runs only from onConfirm; cancel or dismiss leaves the selection and edit mode as
        // they were.
        deleteDialog.show();
    }

    public void deleteSelected() {
        final AppContext hn = AppUtils.getAppContext(getActivity());
        // hn is fetched before this check but used only inside the loop.
        if (null == BookCollectManager.collectList || null == selectedItems || 0 ==
                selectedItems.size()) {
            return;
        }

        // valueAt walks the selected books in key order. Removing them from collectList does not
        // affect this loop, because it iterates the SparseArray, not the list.
        for (int i = 0; i < selectedItems.size(); ++i) {
            final NovelBookCollect collect = selectedItems.valueAt(i);
            final int bid = collect.getBid();
            // A logged-in user's delete goes to the server only when checkNetworkAndWarn returns
            // false. A failed server delete falls back to a local delete for the same user.
            if (hn.isLoggedIn()) {
                if (!hn.checkNetworkAndWarn()) {
                    BookCollectManager.deleteCollect(hn, bid, hn.getUserId(),
                            new BookCollectManager.CollectDeleteTask.DeleteCallback() {

                                @Override
                                public void onDeleteFailed(int errorCode, int retryCount) {
                                    BookCollectManager.deleteLocalCollect(hn, bid, hn.getUserId(), true);
                                }

                                @Override
                                public void onDeleted(int flag, int data) {
                                }

                            });
                }
            } else {
                // Logged-out favourites are stored under user id 0, so only the local record is
                // removed.
                BookCollectManager.deleteLocalCollect(hn, bid, 0, true);
            }
            // Removed from the shared list by object equality. This runs whether or not any delete
            // call was made above, so the grid drops the book at once.
            BookCollectManager.collectList.remove(collect);
        }

        // Listeners receive the same change notice, with code 2, that a finished load sends.
        BookCollectManager.collectNotifier.notifyChanged(getActivity(), 2);

        // Cleared because the removals shifted later positions, so the old keys would now mark
        // different books.
        selectedItems.clear();
        setEditMode(true);
        if (null != editModeListener) {
            editModeListener.onEditModeChanged(false);
        }
    }

    protected void setPushStatus(final int push) {
        final AppContext hn = AppUtils.getAppContext(getActivity());

        // Stops when checkNetworkAndWarn returns true, before anything is changed locally.
        if (hn.checkNetworkAndWarn()) {
            return;
        }
        // Nothing happens unless AppUtils.checkLogin accepts the current user.
        if (AppUtils.checkLogin(getActivity())) {
            if (null == BookCollectManager.collectList || null == selectedItems || 0 ==
                    selectedItems.size()) {
                return;
            }
            // Three parallel lists keep the bids for the request, the changed books, and their old
            // flags at the same index, so onError can restore each book.
            List<Integer> bids = new ArrayList<Integer>();
            final List<NovelBookCollect> changed = new ArrayList<NovelBookCollect>();
            final List<Boolean> previousPush = new ArrayList<Boolean>();

            for (int i = 0; i < selectedItems.size(); ++i) {
                final NovelBookCollect collect = selectedItems.valueAt(i);
                final int bid = collect.getBid();
                bids.add(bid);
                // The push flag is changed locally before the request is sent, and onError
                // restores the previous flags.
                changed.add(collect);
                previousPush.add(collect.isBpush());
                collect.setBpush(push != 0);
            }

            // The request identifies the user and sets push to 1 ("add to updates") or 0 ("stop
            // updating") for every listed book.
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("ui", 0);
            map.put("ui_id", 0);
            map.put("userid", hn.getUserId());
            map.put("push", push);
            int count = bids.size();
            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < count; i++) {
                jsonArray.put(bids.get(i));
            }
            // The bids go as one JSON array string; bids 12 and 34 are sent as "[12,34]".
            map.put("list", jsonArray.toString());
            PageRequest pageRequest =
                    new PageRequest(requestManager, getActivity(), ApiConfig.URL_CHANGE_BOOK_PUSH,
                            2, map,
                            new TypeToken<BaseBean>() {
                            }.getType(), false, new PageRequest.PageResultListener() {
                        @Override
                        public void onSuccess(Object t, String hash, int totalCount, int nextMode,
                                int finishedMode) {
                        }

                        @Override
                        public void onFinish(ResponseInfo exception) {
                        }

                        @Override
                        public void onError(ApiErrorInfo errorInfo) {
                            // Restores the flags captured before the request and redraws, so a
                            // failed call leaves the grid as it was.
                            for (int i = 0; i < changed.size(); i++) {
                                changed.get(i).setBpush(previousPush.get(i));
                            }
                            if (null != adapter) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    });
            pageRequest.setMode(1);
            pageRequest.showLoading();

            // The selection is cleared right after the request is issued, without waiting for its
            // result. The lists captured above keep the books needed by the rollback.
            selectedItems.clear();
            setEditMode(true);
            if (null != editModeListener) {
                editModeListener.onEditModeChanged(false);
            }
        }
    }

    private void fetchChaptersAndOpen(final int cid, final String bookname, final String
            bookThumb) {
        //使用map将参数传入
        final LinkedHashMap<String, Object> paramMap = new LinkedHashMap<String, Object>();
        // Insertion order of the parameters is kept by the LinkedHashMap.
        paramMap.put("id", cid);
        // Logged-out users request the chapter list with user id 0.
        int userId = (appContext.isLoggedIn()) ? appContext.getUserId() : 0;
        paramMap.put("userid", userId);
        paramMap.put("ui", "FragmentNovelCollect");
        paramMap.put("ui_id", 0);
        HttpRequest2 httpRequest = new HttpRequest2(getActivity());
        // The cache is turned off so the chapter list is always fetched from the network.
        httpRequest.setUseCache(false);
        httpRequest.setUrl(ApiConfig.URL_CHAPTER_LIST);
        httpRequest.setParams(paramMap);
        HttpCallback callback = new HttpCallback() {

            @Override
            public void onSuccess(Object resultValue, ResponseInfo resultHeader) {

            }

            @Override
            protected ApiErrorInfo onParse(String response, ApiErrorInfo errorInfo)
                    throws Exception {
                // The response is parsed in two steps: the top-level "data" field is read as a
                // string, and that string is parsed by Gson as a BaseBean wrapping the chapter
                // list.
                JSONObject data = new JSONObject(response);
                String str = data.getString("data");
                BaseBean<ArrayList<ChapterInfo>> baseBeanJson =
                        new Gson().fromJson(str, new TypeToken<BaseBean<ArrayList<ChapterInfo>>>() {
                        }.getType());
                // Replaces the shared chapters field that openReader reads.
                chapters = baseBeanJson.getData();
                JSONObject succ = new JSONObject(str);

                // Each chapter is saved locally, so the next tap on this book finds stored
                // chapters and skips the download.
                for (int i = 0; i < chapters.size(); i++) {
                    ChapterInfo chapter = chapters.get(i);
                    appContext.getApiClient().saveChapter(chapter);
                }
                // The reader is opened from inside onParse, and null is returned to report no
                // parse error. A response with no chapters reaches openReader, which then returns
                // without opening.
                openReader(cid, bookname, bookThumb);
                return null;
            }

            @Override
            public void onStart(ResponseInfo apiEx) {

            }

            @Override
            public void onError(ApiErrorInfo errorHeader, ResponseInfo resultObject,
                    Exception exportObject) {

            }

            @Override
            public void onFailure(ApiErrorInfo errorHeader, ResponseInfo resultObject) {

            }

            @Override
            public void onFinish(boolean isCache, ResponseInfo resultObject) {

            }

        };
        // The request is queued on the fragment's RequestHelper and the queue is run right away.
        requestManager.addRequest(httpRequest, callback);
        requestManager.execute();
    }

}
