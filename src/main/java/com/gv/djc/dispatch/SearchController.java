/*
 * Binds a search panel (an auto-completing text field, a search button and a close button) to an
 * open button, and reports what happens through a SearchListener. The open button shows the panel.
 * Pressing search in the field, choosing a suggestion or tapping the search button hides the
 * keyboard, calls onSubmit and then search. search records the query, calls onQueryChanged and
 * hides the panel. The static launchSearch either opens the SearchResult screen or runs a
 * SearchTask for the controller's current page, storing the page and page count it gets back.
 */
package com.gv.djc.dispatch;

import android.app.Activity;
import android.view.View;

import com.gv.app.R;
import com.gv.djc.model.Book2;
import com.gv.djc.request.SearchTask;
import com.gv.djc.sortlist.AutoCompleteSortList;
import com.gv.djc.sortlist.ClearAutoCompleteTextView;
import com.gv.djc.sortlist.SearchViewCallbacks;
import com.gv.djc.ui.SearchResult;
import com.gv.djc.util.AppUtils;
import com.gv.djc.util.StringUtils;

import java.util.List;

public class SearchController {
    /**
     * Callbacks for the owner. onSubmit fires before the query is recorded, and onQueryChanged
     * fires only for non-blank queries. onCancel, onResults and onClose are driven only by the
     * task that launchSearch runs.
     */
    public interface SearchListener {
        public abstract void onOpen(View openButton);
        public abstract void onClose();
        public abstract void onCancel();
        public abstract void onResults(List<Book2> books);
        public abstract void onSubmit(View submitButton, String query);
        public abstract void onQueryChanged(String query, boolean isFirst);
    }

    /**
     * Mode values are passed on as the SearchResult type and as the SearchTask mode.
     */
    public static int MODE_DEFAULT = 0;
    public static int MODE_SHOP = 1;
    public static int MODE_GOODS = 2;
    public static int MODE_MEMBER = 3;
    protected Activity activity;
    protected View openButton;
    protected SearchListener listener;
    /**
     * Holds the last non-blank query; a blank query never overwrites it.
     */
    protected String lastQuery;
    /**
     * page and totalPages hold paging state that launchSearch reads and updates.
     */
    protected int page;
    protected int totalPages;
    protected AutoCompleteSortList suggestionHelper;
    protected ClearAutoCompleteTextView searchEdit;
    protected View searchButton;
    protected View closeButton;
    private View popLayout;
    protected int mode = MODE_DEFAULT;
    /**
     * Limit handed to AutoCompleteSortList. The first constructor does not set it, so there it
     * stays 0.
     */
    int SUGGESTION_LIMIT;

    /**
     * Looks up the panel, field and buttons in the activity by fixed ids.
     */
    public SearchController(Activity activity,
                            View searchButton,
                            int SUGGESTION_THRESHOLD,
                            int mode,
                            SearchListener listener){
        setupPopup(activity, searchButton, SUGGESTION_THRESHOLD, mode, listener);
    }

    public SearchController(Activity activity,
                    View searchButton,
                    View popLayout,
                    ClearAutoCompleteTextView tv_search,
                    View btn_search,
                    View btn_close,
                    int SUGGESTION_THRESHOLD,
                    int mode,
                    int SUGGESTION_LIMIT,
                    SearchListener listener){
        // Assigned before bindViews, because bindViews builds the suggestion helper from it.
        this.SUGGESTION_LIMIT = SUGGESTION_LIMIT;
        bindViews(activity, searchButton, popLayout, tv_search, btn_search, btn_close, SUGGESTION_THRESHOLD, mode, listener);
    }

    protected void setupPopup(Activity activity,
                              View openButton,
                              int SUGGESTION_THRESHOLD,
                              int mode,
                              SearchListener listener){
        bindViews(activity,
                openButton,
                activity.findViewById(R.id.pop_search),
                (ClearAutoCompleteTextView) activity.findViewById(R.id.search_edit),
                activity.findViewById(R.id.pop_search_btn),
                activity.findViewById(R.id.back_btn),
                SUGGESTION_THRESHOLD,
                mode,
                listener);
    }

    /**
     * Stores the views and wires every listener. The panel starts hidden and the text field starts
     * empty.
     */
    protected void bindViews(Activity activity,
                             final View searchButton,
                             final View popLayout,
                             final ClearAutoCompleteTextView tv_search,
                             final View btn_search,
                             final View btn_close,
                             int SUGGESTION_THRESHOLD,
                             int mode,
                             SearchListener listener){
        this.activity = activity;
        this.listener = listener;
        this.openButton = searchButton;
        this.popLayout = popLayout;
        this.searchEdit = tv_search;
        this.searchButton = btn_search;
        this.mode = mode;
        closeButton = btn_close;

        popLayout.setVisibility(View.GONE);
        // The open button only shows the panel; tapping it while the panel is shown does nothing.
        openButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!isPopShowing()) {
                    popLayout.setVisibility(View.VISIBLE);
                }
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hidePop();
            }
        });

        tv_search.setText("");

        // The clear callback returns false and adds no behavior of its own.
        tv_search.setOnClickClearListener(new SearchViewCallbacks.OnClickClearListener() {
            @Override
            public boolean onClickClear() {
                return false;
            }
        });

        tv_search.setOnClickSearchListener(new SearchViewCallbacks.OnClickSearchListener() {
            @Override
            public boolean onClickSearch(String text) {
                AppUtils.hideSoftKeyboard(SearchController.this.activity);
                if (SearchController.this.listener != null) {
                    SearchController.this.listener.onSubmit(null, text);
                }
                search(text);
                return true;
            }
        });

        tv_search.setThreshold(SUGGESTION_THRESHOLD);
        // updateSuggestions later changes this helper's URL.
        suggestionHelper = new AutoCompleteSortList(this.activity, tv_search, null, SUGGESTION_LIMIT);
        suggestionHelper.setSelectionListener(new AutoCompleteSortList.SelectionListener() {
            @Override
            public boolean onItemChosen(String word) {
                AppUtils.hideSoftKeyboard(SearchController.this.activity);
                if (SearchController.this.listener != null) {
                    SearchController.this.listener.onSubmit(null, word);
                }
                search(word);
                return false;
            }
        });

        btn_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button reads the field directly. Unlike the other two paths, it passes
                // itself to onSubmit, where they pass null, and it hides the keyboard after
                // onSubmit rather than before.
                String query = tv_search.getText().toString();
                if(SearchController.this.listener!=null){
                    SearchController.this.listener.onSubmit(view, query);
                }
                AppUtils.hideSoftKeyboard(SearchController.this.activity);
                search(query);
            }
        });
    }

    public boolean isPopShowing(){
        return popLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * Hiding also clears the text, so a reopened panel starts empty.
     */
    public void hidePop(){
        popLayout.setVisibility(View.GONE);
        searchEdit.setText("");
        AppUtils.hideSoftKeyboard(activity);
    }

    public void search(String query){
        submitSearch(query, true);
    }

    /**
     * A blank query leaves lastQuery unchanged and never reaches the listener, but the panel is
     * still hidden. search always passes true for isFirstRequest.
     */
    public void submitSearch(String query, boolean isFirstRequest){
        if(!StringUtils.isBlank(query)){
            lastQuery = query;
            if(listener != null){
                listener.onQueryChanged(query, isFirstRequest);
            }
        }
        hidePop();
    }

    public String getLastQuery() {
        return lastQuery;
    }

    public int getMode() {
        return mode;
    }

    public Activity getActivity() {
        return activity;
    }

    public SearchListener getListener() {
        return listener;
    }

    public void updateSuggestions(String url){
        suggestionHelper.setUrl(url);
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getPage() {
        return page;
    }

    public void setTotalPages(int totalPages) {
        this.totalPages = totalPages;
    }

    public int getTotalPages() {
        return totalPages;
    }

    /**
     * With isLocal set, it opens SearchResult with the mode as type and the query as text, and no
     * listener callback follows. Otherwise it runs a SearchTask for controller.getPage() and maps
     * the task's callbacks: page start to onCancel, results to onResults, and error to onClose.
     */
    public static void launchSearch(final SearchController controller,
                                    String query,
                                    boolean isLocal,
                                    final boolean isFirst,
                                    boolean showProgress){
        final int mode = controller.getMode();
        final Activity activity = controller.getActivity();
        final SearchController.SearchListener listener = controller.getListener();
        if(isLocal){
            SearchResult.SearchParams params = new SearchResult.SearchParams();
            params.type = mode;
            params.text = query;
            SearchResult.start(activity, params, isFirst);
        }else {
            new SearchTask(activity, controller.getPage(), mode, query, new SearchTask.SearchCallback() {
                @Override
                public void onPageStart(int page) {
                    if (listener != null) {
                        listener.onCancel();
                    }
                }
                @Override
                public void onResults(int pageIndex, List<Book2> books, int totalPages) {
                    if (listener != null) {
                        listener.onResults(books);
                    }
                    // The page index and total from the task replace the controller's stored
                    // values, after the listener has received the books.
                    controller.setPage(pageIndex);
                    controller.setTotalPages(totalPages);
                }
                @Override
                public void onError() {
                    if (listener != null) {
                        listener.onClose();
                    }
                }
                @Override
                public void onFinish() {

                }
            }, showProgress).execute();
        }
    }
}
