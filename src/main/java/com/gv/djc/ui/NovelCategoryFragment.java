/*
 * Shows the novel category grid: the category list is filled first from a locally cached copy of
 * the last server response and then from a fresh request, and both paths use the same
 * replace-in-place step that refreshes the adapter. newInstance hands out a single shared
 * fragment, which onDestroy clears. Views must be bound in onCreateView and set up in
 * onActivityCreated before any load, since loading touches the adapter and the layouts. After
 * that, the first time the page is visible starts one cache-plus-network load, and later
 * network-change broadcasts reload the list. Touch handling tints the pressed cell and restores it
 * on release or after a short delay.
 */
package com.gv.djc.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gv.app.R;
import com.gv.djc.adapter.CategoryAdapter;
import com.garmelor.api.CacheDbHelper;
import com.garmelor.api.NetBroadcastReceiver;
import com.gv.djc.comment.PageRequest;
import com.gv.djc.dispatch.ActionThrottle;
import com.gv.djc.dispatch.SearchController;
import com.gv.djc.model.ApiConfig;
import com.gv.djc.qcbean.BaseBean;
import com.gv.djc.qcbean.CategoryObj;
import com.gv.djc.qcbean.Categroyinfo;
import com.gv.djc.util.AppUtils;
import com.gv.djc.util.StringUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 小说-分类
 */
public class NovelCategoryFragment extends BaseFragment implements NetBroadcastReceiver.NetworkListener {

    /**
     * Used both as the page name and as the "ui" query value sent with the category request.
     */
    private String tag = "FragmentNovlCategory";

    private com.netlib.http.client.helper.RequestHelper loader;

    private GestureDetector gestureDetector;

    /**
     * The shared instance, cleared when that fragment is destroyed; the title is applied only on
     * creation.
     */
    public static volatile NovelCategoryFragment instance = null;

    /** 分类区 */
    private View categoryLayout = null;

    /** 无网络区 */
    private View noNetLayout = null;
    /** gridview */
    private GridView categoryGrid;

    /** 分类列表适配器 */
    private CategoryAdapter categoryAdapter = null;

    /**
     * Both load paths fill this list in place and never reassign it, so the list given to the
     * adapter in setupViews stays the one being updated.
     */
    private List<Categroyinfo> categories = new ArrayList<Categroyinfo>();

    /**
     * Set false after the first cache-plus-network load so later visibility changes do not reload;
     * network changes still reload through onNetworkChanged.
     */
    protected boolean firstLoad = true;

    /**
     * Holds the grid position tinted by onShowPress, or -1 when none; the touch listener resets it
     * on finger up, and so does clearPressed.
     */
    private int pressedPosition = -1;

    private Handler handler;

    /**
     * Created in onCreate; its tryAct must return true before a click opens a search.
     */
    private ActionThrottle netChecker;

    /**
     * Image host from the latest response, passed to the adapter as its base URL.
     */
    String srcHost = "";

    public static NovelCategoryFragment newInstance(String title) {
        if (instance == null) {
            synchronized (EveryDayFragment.class) {
                // The second null check inside the lock stops two threads that both saw null from
                // each creating a fragment.
                if (instance == null) {
                    instance = new NovelCategoryFragment();
                }
            }

            Bundle arguments = new Bundle();
            arguments.putString("fragmenttitle", title);
            instance.setArguments(arguments);
        }
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_novel_category, container, false);

        setPageName(tag);

        // A new request helper per view creation, used by every loadCategories call made
        // afterwards.
        loader = new com.netlib.http.client.helper.RequestHelper(getActivity());

        categoryLayout = view.findViewById(R.id.categorylayout);
        categoryGrid = (GridView) view.findViewById(R.id.categoryGridView);
        noNetLayout = view.findViewById(R.id.no_net_layout);

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered for the whole fragment lifetime, so onNetworkChanged can fire before the view
        // exists; onDestroy removes it again.
        NetBroadcastReceiver.listeners.add(this);

        netChecker = new ActionThrottle();
    }

    @Override
    public void onDestroy() {
        NetBroadcastReceiver.listeners.remove(this);
        // Only the fragment that is still the shared one clears the field, so destroying an older
        // fragment does not drop a newer instance.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    @Override
    public void onNetworkChanged() {
        // Only a change to connected acts; losing the network leaves the current list and layouts
        // as they are.
        boolean network = AppUtils.getAppContext(this.getActivity()).isNetworkConnected();
        if (network) {
            setNoNetVisible(false);
            loadCategories();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // setupViews must run before initialLoad, because both load paths call the adapter it
        // creates.
        setupViews();
        // When the page is not yet visible, the load waits for setUserVisibleHint(true).
        if (getUserVisibleHint()) {
            initialLoad(true);
        }
    }

    /**
     * 首次加载小说分类数据
     */
    public void loadCategories() {
        boolean network = AppUtils.getAppContext(this.getActivity()).isNetworkConnected();
        // Offline with categories already shown keeps them on screen; the no-network area replaces
        // the grid only when nothing is loaded yet.
        if (!network) {
            if (categories.isEmpty()) {
                setNoNetVisible(true);
            }
            return;
        }

        Map<String, Object> queries = new HashMap<String, Object>();

        queries.put("ui", tag);
        queries.put("ui_id", 0);

        queries.put("userid", AppUtils.getAppContext(getActivity()).getUserId());

        queries.put("type", 0);

        Type type = new TypeToken<BaseBean<CategoryObj>>() {

        }.getType();

        // Requests page 1 of the category tag list; the parsed BaseBean payload reaches onSuccess
        // as a CategoryObj.
        PageRequest request = new PageRequest(loader, getActivity(),
                ApiConfig.URL_CATEGORY_TAG_LIST, 1, queries, type, false,
                new PageRequest.PageResultListener() {
                    @Override
                    public void onSuccess(Object data, String rawData, int page, int remains, int total) {
                        // The raw response is cached under key 34 before any check, so even a
                        // reply with an empty list overwrites the cache that loadCachedCategories
                        // reads.
                        cacheCategories(34, rawData);

                        List<Categroyinfo> list = ((CategoryObj) data).getData();
                        srcHost = ((CategoryObj) data).getSrc_host();

                        // An empty or missing list keeps whatever categories are already shown,
                        // such as the cached ones.
                        if (list == null || list.size() == 0) {
                            return;
                        }

                        categories.clear();
                        categories.addAll(list);

                        categoryAdapter.setBaseUrl(srcHost);
                        categoryAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(com.netlib.http.client.result.ApiErrorInfo err) {

                    }

                    @Override
                    public void onFinish(com.netlib.http.client.result.ResponseInfo err) {

                    }
                });

        request.setMode(1);
        request.showLoading();
    }

    /**
     * 缓存分类数据
     *
     * @param id
     * @param response
     */
    protected void cacheCategories(int id, String response) {
        // The id is the cache key; loadCategories writes key 34, the same key loadCachedCategories
        // reads.
        CacheDbHelper.saveCacheData(AppUtils.getAppContext(getActivity()).getApiClient(), id, response);
    }

    /**
     * 设置页面
     */
    protected void setupViews() {
        // 分类列表
        if (null == categoryAdapter) {
            // Built only once, so a recreated view reuses the adapter and its list instead of
            // starting empty.
            categoryAdapter = new CategoryAdapter(getActivity(), categories, srcHost);
        }
        categoryGrid.setAdapter(categoryAdapter);

        categoryGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {

                // The cell flashes and the search opens only when the throttle allows; otherwise
                // the click does nothing.
                if (netChecker.tryAct(getActivity())) {
                    // 高亮item，由handler发送delay的消息来恢复颜色
                    highlightItem((ViewGroup) itemView, true);

                    Message message = new Message();
                    message.obj = itemView;
                    // The handler created below restores the cell's colours 200 ms later; the
                    // field is read at click time, after setupViews has assigned it.
                    handler.sendMessageDelayed(message, 200);

                    Categroyinfo item = (Categroyinfo) categoryAdapter.getItem(position);

                    NovelSearchResultActivity.SearchParams params = new NovelSearchResultActivity.SearchParams();
                    // The search opens on the first tab, using the category's label id as its
                    // filter and its name as the text.
                    params.category = item.getLabel_id();
                    params.text = item.getLabelname();
                    params.type = SearchController.MODE_MEMBER;
                    params.tabIndex = 0;

                    NovelSearchResultActivity.launch(getActivity(), params, false);
                }

            }
        });

        // 接收delay消息，用来恢复item颜色
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                ViewGroup vg = (ViewGroup) msg.obj;
                highlightItem(vg, false);
            }
        };

        // Every callback returns false, so the detector only supplies onShowPress and never
        // consumes events the grid needs for clicks.
        gestureDetector = new GestureDetector(getActivity(),
                new GestureDetector.OnGestureListener() {

                    @Override
                    public boolean onSingleTapUp(MotionEvent event) {
                        return false;
                    }

                    @Override
                    public void onShowPress(MotionEvent event) {
                        int x = (int) event.getX();
                        int y = (int) event.getY();
                        // pointToPosition gives the adapter position under the finger, or -1 over
                        // empty space.
                        pressedPosition = categoryGrid.pointToPosition(x, y);
                        if (pressedPosition != -1) {
                            // Child views are indexed from the first visible position: position 14
                            // with first visible position 10 is child 4.
                            ViewGroup vg = (ViewGroup) categoryGrid.getChildAt(pressedPosition
                                    - categoryGrid.getFirstVisiblePosition());
                            highlightItem(vg, true);
                        }

                    }

                    @Override
                    public boolean onScroll(MotionEvent event1, MotionEvent event2,
                                            float distanceX, float distanceY) {
                        return false;
                    }

                    @Override
                    public void onLongPress(MotionEvent event) {
                    }

                    @Override
                    public boolean onFling(MotionEvent event1, MotionEvent event2,
                                           float velocityX, float velocityY) {
                        return false;
                    }

                    @Override
                    public boolean onDown(MotionEvent event) {
                        return false;
                    }
                });
        categoryGrid.setOnTouchListener(new View.OnTouchListener() {

            // 手指抬起时恢复item颜色，并重置pressedPosition
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false on every path leaves the grid free to scroll and to deliver item
                // clicks itself.
                boolean ret = false;
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (pressedPosition != -1) {
                        ViewGroup vg = (ViewGroup) categoryGrid.getChildAt(pressedPosition
                                - categoryGrid.getFirstVisiblePosition());
                        highlightItem(vg, false);
                        pressedPosition = -1;
                    }
                } else {
                    // Events other than finger up go to the detector, which calls onShowPress once
                    // a press is held.
                    ret = gestureDetector.onTouchEvent(event);
                }
                return ret;
            }
        });
    }

    /**
     * 设置item颜色
     *
     * @param vg
     * @param highLight
     */
    private void highlightItem(ViewGroup vg, boolean highLight) {
        if (vg == null) {
            return;
        }
        // Expects the cell's second child to be the background view and its third a TextView;
        // cells without both are left untouched.
        View view1 = vg.getChildAt(1);
        View view2 = vg.getChildAt(2);
        if (view1 == null || view2 == null) {
            return;
        }
        if (highLight) {
            // Highlighted cells get the solid selection colour behind black text; otherwise the
            // shadow drawable and the normal text colour are restored.
            view1.setBackgroundColor(getResources().getColor(R.color.category_item_select_bg));
            ((TextView) view2).setTextColor(Color.BLACK);
        } else {
            view1.setBackgroundResource(R.drawable.shape_category_shadow);
            ((TextView) view2).setTextColor(getResources().getColor(R.color.category_item_text));
        }

    }

    /**
     * 清除已经点击的item颜色
     */
    public void clearPressed() {

        // Same reset as the finger-up path, for when the press must be cleared from outside the
        // touch listener.
        if (pressedPosition != -1) {
            ViewGroup vg = (ViewGroup) categoryGrid.getChildAt(pressedPosition
                    - categoryGrid.getFirstVisiblePosition());
            highlightItem(vg, false);
            pressedPosition = -1;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // getView() is null before onCreateView; in that case onActivityCreated starts the load
        // instead, and firstLoad prevents a second load if both happen.
        if (isVisibleToUser && getView() != null) {
            initialLoad(true);
        }
    }

    /**
     * Runs through the handler in loadCachedCategories and applies the same rules as onSuccess:
     * blank text, a null payload or an empty list leave the current categories unchanged.
     */
    private void parseCategories(String data) {
        if (StringUtils.isBlank(data)) {
            return;
        }

        Gson gson = new Gson();
        Type type = new TypeToken<BaseBean<CategoryObj>>() {

        }.getType();

        BaseBean<CategoryObj> response = gson.fromJson(data, type);
        CategoryObj categoryObj = response.getData();
        if (null == categoryObj) {
            return;
        }

        List<Categroyinfo> list = categoryObj.getData();
        srcHost = categoryObj.getSrc_host();

        if (list == null || list.size() == 0) {
            return;
        }

        categories.clear();
        categories.addAll(list);

        categoryAdapter.setBaseUrl(srcHost);
        categoryAdapter.notifyDataSetChanged();
    }

    /**
     * 加载缓存分类数据
     *
     * @return
     */
    public boolean loadCachedCategories() {
        // Created on the calling thread, so parsing and adapter updates run there rather than on
        // the worker below.
        final Handler h = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                if (msg.what == 1) {
                    String str = msg.obj.toString();
                    parseCategories(str);
                }
            }
        };

        String cachedJson = CacheDbHelper.loadCacheData(AppUtils.getAppContext(getActivity()).getApiClient(), 34);
        // Returns false when nothing is cached, so initialLoad leaves the layouts as they are.
        if (cachedJson.isEmpty()) {
            return false;
        }

        final String cached = cachedJson;
        // The worker only waits 50 ms and posts the cached text; the method returns true before
        // the list is actually filled.
        Thread t = new Thread() {
            @Override
            public void run() {
                super.run();

                Message event = new Message();
                event.what = 1;
                event.obj = cached;

                try {
                    sleep(50);
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }

                h.sendMessage(event);
            }
        };

        t.start();

        return true;
    }


    /**
     * 初始化加载数据
     */
    private void initialLoad(boolean load) {
        // Loads the cache first so something shows at once, then sends the network request, whose
        // success replaces the cached list.
        if (firstLoad) {
            if (loadCachedCategories()) {
                // A non-empty cache makes the grid area visible now, before the cached list has
                // been parsed.
                setNoNetVisible(false);
            }
            loadCategories();

            firstLoad = false;
        }

    }

    /**
     * 设置分类区与无网络区的可见性
     *
     * @param isLoading 为true时显示无网络区，否则显示分类区
     */
    protected void setNoNetVisible(boolean isLoading) {
        if (isLoading) {
            // Only VISIBLE and GONE are switched; a view left INVISIBLE stays so.
            if (categoryLayout.getVisibility() == View.VISIBLE) {
                categoryLayout.setVisibility(View.GONE);
            }
            if (noNetLayout.getVisibility() == View.GONE) {
                noNetLayout.setVisibility(View.VISIBLE);
            }
        } else {
            if (categoryLayout.getVisibility() == View.GONE) {
                categoryLayout.setVisibility(View.VISIBLE);
            }
            if (noNetLayout.getVisibility() == View.VISIBLE) {
                noNetLayout.setVisibility(View.GONE);
            }
        }

    }
}
