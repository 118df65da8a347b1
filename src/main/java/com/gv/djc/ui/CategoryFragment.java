/*
 * Shows a grid of categories, first from cached JSON parsed on the main thread and then from a
 * fresh ItemListManager load when the network is available. Offline with nothing loaded, it shows
 * a no-network layout, and the network listener registered in onCreate reloads when connectivity
 * returns. A tap that passes ActionThrottle opens SearchResult for that category in member mode
 * and highlights the cell for 200 ms. Press feedback comes from a GestureDetector: onShowPress
 * highlights the cell under the finger and records pressedPosition, and ACTION_UP or clearPressed
 * removes the highlight.
 */
package com.gv.djc.ui;

import android.content.Context;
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

import com.gv.app.R;
import com.gv.djc.adapter.SearchCategoryAdapter;
import com.garmelor.api.CacheDbHelper;
import com.garmelor.api.NetBroadcastReceiver;
import com.gv.djc.dispatch.ActionThrottle;
import com.gv.djc.dispatch.SearchController;
import com.gv.djc.model.Category;
import com.gv.djc.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryFragment extends BaseFragment implements NetBroadcastReceiver.NetworkListener{

    private GridView categoryGrid;

    private View categoryLayout = null;

    private View noNetLayout = null;

    private SearchCategoryAdapter adapter = null;
    /**
     * The same list object is shared with the adapter; updates clear and refill it in place and
     * then call notifyDataSetChanged, so the adapter never needs a new reference.
     */
    private List<Category> categories = new ArrayList<Category>();
    /**
     * Makes initialLoad run once per instance, even when the view is recreated.
     */
    protected boolean firstLoad = true;
    /**
     * Adapter position of the cell highlighted by a press, or -1 when none is.
     */
    private int pressedPosition = -1;

    private GestureDetector gestureDetector;
    private Handler longPressHandler;
    private ActionThrottle clickGuard;

    /**
     * Passes the tab name to the fragment under the "fragmenttitle" argument key.
     */
    public static CategoryFragment newInstance(String tabname) {
        CategoryFragment f = new CategoryFragment();
        Bundle args = new Bundle();
        args.putString("fragmenttitle", tabname);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Paired with the removal in onDestroy, so the static listener list does not keep
        // destroyed fragments.
        NetBroadcastReceiver.listeners.add(this);

        clickGuard = new ActionThrottle();
    }

    @Override
    public void onDestroy() {

        NetBroadcastReceiver.listeners.remove(this);

        super.onDestroy();
    }

    /**
     * Only a change to a connected state has an effect: it hides the no-network view and reloads;
     * losing the connection changes nothing here.
     */
    @Override
    public void onNetworkChanged() {

        if(AppUtils.getInstance((Context) getActivity()).isNetworkAvailable()){
            toggleNoNetView(false);
            loadCategories();
        }

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        setPageName("FragmentCategory");

        View v = inflater.inflate(R.layout.fragmentcategory, container, false);

        categoryLayout = v.findViewById(R.id.categorylayout);
        categoryGrid = (GridView) v.findViewById(R.id.categoryGridView);
        noNetLayout = v.findViewById(R.id.no_net_layout);

        setupViews();
        initialLoad(true);

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Offline with an empty list, it shows the no-network view; offline with data, it keeps the
     * current grid. Online, its callback replaces the whole list and sets the image URL prefix the
     * adapter uses.
     */
    public void loadCategories() {

        if(!AppUtils.getInstance((Context) getActivity()).isNetworkAvailable()){

            if(categories.isEmpty()) {
                this.toggleNoNetView(true);
            }

            return;
        }

        ItemListManager.getInstance().load(getActivity(), 0, 0, new ItemListManager.ItemsCallback(){
            @Override
            public void onItemsLoaded(List<Category> data, String imgPrefix) {

                categories.clear();
                CategoryFragment.this.categories.addAll(data);
                adapter.setPicUrlPrefix(imgPrefix);
                adapter.notifyDataSetChanged();

            }
        });
    }

    protected void setupViews() {

    	// The adapter outlives view recreation and is bound again to each new grid.
    	if (adapter == null){
	        adapter = new SearchCategoryAdapter(getActivity(), categories);
    	}
    	categoryGrid.setAdapter(adapter);

    	categoryGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                if (clickGuard.tryAct(getActivity())) {

                    // Highlights the tapped cell immediately; the message posted below
                    // un-highlights that same view 200 ms later.
                    highlightItem((ViewGroup) view, true);

                    Message message = new Message();
                    message.obj = view;
                    longPressHandler.sendMessageDelayed(message, 200);

                    // The search uses the category's id and name as the query, in
                    // SearchController.MODE_MEMBER.
                    Category searchCategory = (Category) adapter.getItem(position);

                    SearchResult.SearchParams sp = new SearchResult.SearchParams();
                    sp.category = searchCategory.getCategoryId();
                    sp.text = searchCategory.getCategoryName();
                    sp.type = SearchController.MODE_MEMBER;
                    SearchResult.start(getActivity(), sp, false);

                }
            }
        });

        // Created without a Looper argument, it binds to the main thread running setupViews, so
        // handleMessage can touch views.
        longPressHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                ViewGroup view = (ViewGroup) msg.obj;
                highlightItem(view, false);
            }
        };

        // Used only for onShowPress highlighting; every other callback returns false, so the
        // detector never consumes the events it sees.
        gestureDetector = new GestureDetector(getActivity(), new GestureDetector.OnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return false;
            }

            @Override
            public void onShowPress(MotionEvent e) {
                int x = (int) e.getX();
                int y = (int) e.getY();
                // pointToPosition returns an adapter position, while getChildAt needs an index
                // among visible children; for example, a press on position 14 with first visible
                // 12 selects child 2.
                pressedPosition = categoryGrid.pointToPosition(x, y);
                if (pressedPosition != -1) {
                    ViewGroup layout = (ViewGroup) categoryGrid.getChildAt(pressedPosition
                            - categoryGrid.getFirstVisiblePosition());

                    highlightItem(layout, true);
                }
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return false;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                                    float distanceY) {
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {

            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                return false;
            }
        });

        categoryGrid.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // ACTION_UP skips the detector and returns false, so the grid still receives the
                // release and fires its item click.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (pressedPosition != -1) {
                        ViewGroup layout = (ViewGroup) categoryGrid.getChildAt(pressedPosition
                                - categoryGrid.getFirstVisiblePosition());

                        highlightItem(layout, false);

                        pressedPosition = -1;
                    }

                    return false;
                } else {
                    return gestureDetector.onTouchEvent(event);
                }
            }
        });
    }

    /**
     * Expects each cell layout to have the icon container at child index 1 and a TextView at index
     * 2; a missing layout or child leaves it unchanged.
     */
    private void highlightItem(ViewGroup layout, boolean on) {
        if (layout == null) {
            return;
        }

        View iconLayout = layout.getChildAt(1);
        View textView = layout.getChildAt(2);

        if (iconLayout == null || textView == null) {
            return;
        }

        if(on) {
            iconLayout.setBackgroundColor(getResources().getColor(R.color.category_item_select_bg));
            ((TextView) textView).setTextColor(Color.BLACK);
        }
        else {
            iconLayout.setBackgroundResource(R.drawable.shape_category_shadow);
            ((TextView)textView).setTextColor(getResources().getColor(R.color.category_item_text));
        }
    }

    /**
     * Removes the press highlight recorded by onShowPress; if the cell has scrolled out of view,
     * getChildAt gives null and highlightItem ignores it.
     */
    public void clearPressed() {
        if (pressedPosition != -1) {
            ViewGroup layout = (ViewGroup) categoryGrid.getChildAt(pressedPosition
                    - categoryGrid.getFirstVisiblePosition());

            highlightItem(layout, false);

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
    }
    
    /**
     * Expects {"data": {"src_host": prefix, "data": [items]}}; a missing outer or inner "data"
     * leaves the grid as it is. Items go into a separate list first, so a JSONException partway
     * through leaves categories unchanged.
     */
    private void parseCategories(String result) {

        try {
            JSONObject json = new JSONObject(result);
            if (!json.has("data")) {
                return;
            }

            JSONObject dataJson = json.getJSONObject("data");
            String prefix = "";
            if (dataJson.has("src_host")) {
                prefix = dataJson.getString("src_host");
            }
            if (dataJson.has("data")) {
                JSONArray array = dataJson.getJSONArray("data");
                int size = array.length();

                List<Category> list = new ArrayList<Category>();

                for (int i = 0; i < size; i++) {
                    JSONObject subJson = array.getJSONObject(i);
                    Category category = new Category();
                    // isNull is true for both a missing and an explicit null label_id, which gives
                    // id 0; a missing name or picture URL gives an empty string.
                    category.setCategoryId(subJson.isNull("label_id") ? 0 : subJson.getInt("label_id"));
                    category.setCategoryName(subJson.has("labelname") ? subJson.getString("labelname")
                            : "");
                    category.setCategoryIcon(subJson.has("pic_url") ? subJson.getString("pic_url") : "");
                    list.add(category);
                }

                categories.clear();
                categories.addAll(list);
                adapter.setPicUrlPrefix(prefix);
                adapter.notifyDataSetChanged();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
    }

    // Shows the cached categories, if any, before the network load finishes.
    public boolean loadCachedCategories() {

        // Created on the calling main thread, so the cached JSON is parsed and the adapter is
        // updated there rather than on the worker thread.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                if (msg.what == 1) {
                    String content = msg.obj.toString();
                    parseCategories(content);
                }
            }
        };

        final String content = CacheDbHelper.loadCacheData(AppUtils.getInstance(getContext()).getCacheId(), 8);

        // An empty cache reports false, so the caller leaves the no-network view as it is.
        if(content.isEmpty()) {
            return false;
        }
        else {
            // Returns true before parsing has happened: the worker waits 50 ms, then posts the
            // content for the handler to parse.
            new Thread() {
                public void run() {
                    super.run();

                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = content;

                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    handler.sendMessage(msg);

                }
            }.start();
        }

        return true;
    }

    /**
     * Cached data is shown first, and the network load started right after replaces it when its
     * callback arrives.
     */
    private void initialLoad(boolean loadCache) {
        if (firstLoad) {

            if(loadCachedCategories()){
                toggleNoNetView(false);
            }

            this.loadCategories();
            firstLoad = false;
        }
    }

    /**
     * Only changes a view when it is in the opposite VISIBLE or GONE state; a view that is
     * INVISIBLE is left as it is.
     */
    protected void toggleNoNetView(boolean show) {
        if (show) {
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
