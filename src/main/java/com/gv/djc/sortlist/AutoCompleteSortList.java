/*
 * Drives a ClearAutoCompleteTextView from what the user types. The inherited text watcher calls
 * onBeforeTextChanged, which records whether the field was empty, and then onTextChanged, which
 * routes the query. For a logged-in user, the first character typed into an empty field starts a
 * NetSearchTask, a repeated first character calls onLetterSelected instead, and edits to non-empty
 * text go to onLocalQuery. While a request runs, status stays Loading and query changes are
 * dropped. The task returns status to Normal, turns the returned titles into sorted items and so
 * refreshes the dropdown adapter, while the empty hook methods are left for subclasses.
 */
package com.gv.djc.sortlist;

import android.content.Context;
import android.os.Message;
import android.text.Editable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.gv.app.ApiException;
import com.gv.app.R;
import com.gv.djc.adapter.FilterArrayAdapter;
import com.gv.djc.model.ApiConfig;
import com.gv.djc.model.ApiResponse;
import com.gv.djc.model.AppUrls;
import com.gv.djc.util.AppUtils;
import com.gv.djc.util.BaseRequest;

import java.net.URLEncoder;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Typed on TextView, so getTextView() is cast to ClearAutoCompleteTextView, which is the only view
 * type the constructor accepts.
 */
public class AutoCompleteSortList extends TextViewSortList<TextView>{
    
    /**
     * Loading is set when a search starts and cleared by the task's callbacks; onQueryChanged
     * ignores input while it is set.
     */
    enum SearchStatus {
        NetSearchStatus_Normal,
        NetSearchStatus_Loading
    }
    
    /**
     * Receives the name of the item the user picks, passed on from onItemSelected.
     */
    public interface SelectionListener {
        boolean onItemChosen( String keyword );
    }

    /**
     * One request per search: the keyword is fixed at creation, and getRequestUrl combines it with
     * the outer url and mode.
     */
    public class NetSearchTask extends BaseRequest{

        protected String keyword;
        public NetSearchTask( Context cxt, String keyword ) {            
            super(cxt);
            
            this.keyword = new String(keyword);
        }

        @Override
        protected void onOk(Message msg) {
            // Clearing Loading here and in onError lets onQueryChanged accept input again once a
            // request ends.
            setStatusNormal();
        }

        @Override
        protected void onError(Message msg) {
            super.onError(msg);
            
            setStatusNormal();
        }

        @Override
        protected void onDone(Message msg) {
            super.onDone(msg);
            
            // msg.obj must be an ApiResponse.ResponseHolder, or this cast throws
            // ClassCastException.
            Object obj = msg.obj;            
            ApiResponse.ResponseHolder resultObj = (ApiResponse.ResponseHolder) obj;
            
            // Status goes back to Normal before the text is re-set below, so the text-change
            // callbacks fired by setText are not skipped as loading.
            setStatusNormal();
            
            try {
                JSONObject jsonObj = resultObj.getJsonObject();
                // A response with no data array, or an empty one, leaves the current items as they
                // were.
                if ( jsonObj.has("data") ) {
                    JSONArray data = jsonObj.getJSONArray("data");
                    
                    int size = data.length();
                    if ( size > 0 ) {
                        JSONObject item;
                        String title;
                        
                        String[] names = new String[size];
                        for ( int i = 0; i < size; ++i ) {
                            item = data.getJSONObject(i);
                            
                            // A JSON null title becomes an empty name instead of the string
                            // "null".
                            title = (item.isNull("title") ? "" : item.getString("title"));
                            names[i] = new String( title );
                        }
                        
                        // buildItems gives each title its index letter; sortItems orders the list
                        // and calls refreshAdapter, which pushes it into the dropdown adapter.
                        items = buildItems(names);
                        sortItems();
                        
                        ClearAutoCompleteTextView textView = (ClearAutoCompleteTextView) getTextView();
                        
                        // Re-setting the same text fires the text watcher again; since the text
                        // was not empty before that change, onQueryChanged takes the onLocalQuery
                        // branch, and setSelection keeps the cursor after the last character.
                        textView.setText( textView.getText() );
                        textView.setSelection( textView.getText().length() );
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        protected String getRequestUrl() throws ApiException {
            // Mode 0 adds the encoded keyword as the first query parameter; any other mode appends
            // after "&", so url must already carry a query. For keyword "a b" in mode 0 the result
            // is url + "?str=a+b".
            String sUrl = url;
            
            try {
                String sReq = URLEncoder.encode( keyword, "UTF-8" );
                
                if ( mode == 0 ) {
                    sUrl = sUrl + "?str=" + sReq;
                } else {
                    sUrl = sUrl + "&ui=0&ui_id=0&userid=0&content=" + sReq;
                }
                
                return sendRequest(sUrl);
            } catch ( Exception e ) {
                // An ApiException passes through unchanged; any other exception, such as an
                // encoding failure, is wrapped by ApiException.wrap.
                if(e instanceof ApiException){
                    throw (ApiException)e;
                } else {
                    throw ApiException.wrap(e);
                }
            }
        }

        @Override
        protected String parseResponse(String response, Message msg)
                throws ApiException {
            return parseJsonResponse(response, msg);
        }
        
    }
    
    /**
     * Endpoint used by NetSearchTask: setUrl replaces it and resetUrl restores the mode-0
     * endpoint. A null or empty url means onQueryChanged starts no request.
     */
    protected String url;
    /**
     * 0 selects the "?str=" form in getRequestUrl, and any other value selects the "&content="
     * form.
     */
    private int mode = 0;
    protected final int minLength;
    protected SearchStatus status;
    protected FilterArrayAdapter<SortItem> adapter;

    /**
     * True when the field was empty just before the current edit; trackEmptyState sets it ahead of
     * onQueryChanged.
     */
    protected boolean emptyQuery;
    /**
     * Holds the keyword of the first search and then only the first character of later ones. A new
     * search whose first character equals it goes to onLetterSelected instead of a request.
     */
    protected String lastKeyword;
    protected SelectionListener selectionListener;

    /**
     * Local filtering starts off, so keystrokes only pass through onQueryChanged until a subclass
     * turns it on. A mode other than 0 picks ApiConfig.URL_SEARCH_TIPS, which takes the
     * "&content=" form.
     */
    public AutoCompleteSortList(Context context, ClearAutoCompleteTextView textView, String[] data, int mode) {
		super(context, textView, data);
		
        minLength = 5;
		
		emptyQuery = false;
		
		status = SearchStatus.NetSearchStatus_Normal;
		
		selectionListener = null;

        setFilterEnabled( false );
        
        this.mode = mode;

        url = AppUrls.FILTER_SEARCH_URL;
        if ( mode != 0 ) {
            url = ApiConfig.URL_SEARCH_TIPS;
        }
	}
	
	/**
	 * Changes only the query form; url keeps the endpoint chosen by the constructor or setUrl.
	 */
	public void setMode( int mode ){
			this.mode = mode;
	}
	
	public void setSelectionListener( SelectionListener listener ) {
	    selectionListener = listener;
	}
	
    /**
     * Adds the text watcher through the base class, then forwards dropdown taps to onItemSelected
     * with the adapter's item at that position. Taps made before an adapter exists are ignored.
     */
    protected void bindAutoComplete( ClearAutoCompleteTextView textView ) {
        super.bindTextView(textView);
        
        if(getTextView() != null){
            ClearAutoCompleteTextView autoCompleteView = (ClearAutoCompleteTextView)getTextView();
            autoCompleteView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position,
                        long id) {
                    if (adapter != null) {
                        SortItem item = adapter.getItem(position);
                        onItemSelected(item, view, position, id);
                    }
                }
            });
        }
    }
    
    /**
     * Replaces the base binding, which the base constructor calls, so the dropdown click listener
     * is set up as well.
     */
    @Override
    protected void bindTextView( TextView textView ) {
        bindAutoComplete((ClearAutoCompleteTextView)textView);
    }
    
    @Override
    protected void onAfterTextChanged( TextView textView, Editable s ) {
        ClearAutoCompleteTextView autoCompleteTextView = (ClearAutoCompleteTextView)textView;
        onAfterQueryChanged( autoCompleteTextView, s );
    }
    
    @Override
    protected void onTextChanged( TextView textView, CharSequence s, int start, int before, int count ) {
        ClearAutoCompleteTextView autoCompleteTextView = (ClearAutoCompleteTextView)textView;
        onQueryChanged( autoCompleteTextView, s, start, before, count );
    }
    
    @Override
    protected void onBeforeTextChanged( TextView textView, CharSequence s, int start, int count, int after ) {
        ClearAutoCompleteTextView autoCompleteTextView = (ClearAutoCompleteTextView)textView;
        trackEmptyState( autoCompleteTextView, s, start, count, after );
    }
    
	@Override
    protected void onItemSelected(SortItem item, View view, int position, long id) {
        if ( selectionListener != null ) {
            selectionListener.onItemChosen( item.getName() );
        }
    }
	
    protected void setStatus( SearchStatus newStatus ) {
        status = newStatus;
    }
    protected void setStatusNormal() {
        setStatus( SearchStatus.NetSearchStatus_Normal );
    }
    protected void setStatusLoading() {
        setStatus( SearchStatus.NetSearchStatus_Loading );
    }
    
    protected boolean isNormalStatus() {
        return status == SearchStatus.NetSearchStatus_Normal;
    }
    protected boolean isLoadingStatus() {
        return status == SearchStatus.NetSearchStatus_Loading;
    }
    
    public void setUrl( String importUrl ) {
        url = importUrl;
    }
    public void resetUrl() {
        url = AppUrls.FILTER_SEARCH_URL;
    }
    
	/**
	 * Runs from beforeTextChanged, so s is the text before the edit: typing "a" into an empty
	 * field sets emptyQuery true, and typing a second letter sets it false.
	 */
	protected void trackEmptyState( ClearAutoCompleteTextView autoCompleteTextView, CharSequence s, int start, int count, int after ) {
	    emptyQuery = s.toString().isEmpty();
	}
	
    /**
     * Routes the text after an edit: empty text goes to onEmptyQuery, a first character typed into
     * an empty field needs a logged-in user, and any other edit goes to onLocalQuery.
     */
    protected void onQueryChanged( ClearAutoCompleteTextView autoCompleteTextView, CharSequence s, int start, int before, int count ) {
        // Every change is skipped until the running task resets the status.
        if ( isLoadingStatus() ) {
            return;
        }
        
		String sKeyword = s.toString();
        if(sKeyword == null || sKeyword.isEmpty()){
		    onEmptyQuery();
		} else if ( emptyQuery ) {
	        if ( !AppUtils.getInstance(getContext()).isLoggedIn() ) {
	            onLoginRequired();
            } else {
                // Example: the field is empty, lastKeyword is null and the user types "a", so "a"
                // is stored and a search starts. After clearing the field and typing "a" again,
                // onLetterSelected("a") runs and no request is sent; typing "b" instead stores "b"
                // and searches.
                if ( lastKeyword == null || lastKeyword.isEmpty() ) {
                    lastKeyword = new String(sKeyword);
                } else {
                    String sFirstSymbol = sKeyword.substring(0, 1);
                    if ( lastKeyword.compareTo(sFirstSymbol) == 0 ) {
                        onLetterSelected(sFirstSymbol);
                        return;
                    } else {
                        lastKeyword = new String(sFirstSymbol);
                    }
                }
	    
                if(url != null && !url.isEmpty()){
	    		    new NetSearchTask( getContext(), sKeyword ).startTask();
	    		    
	    		    // Runs inside the watcher's onTextChanged hook, before the watcher reads
	    		    // filterEnabled, so a subclass that turns filtering off here stops it for this
	    		    // keystroke.
	    		    onSearchStarted( sKeyword );
	    	    }
	    	    
	    	    setStatusLoading();
            }
		} else {
            onLocalQuery( sKeyword );
		}
	}

    /**
     * Empty hooks for subclasses, each called from onQueryChanged inside the text watcher.
     */
    protected void onLoginRequired() {
	}
    protected void onLocalQuery( String keyword ){}
    protected void onAfterQueryChanged( ClearAutoCompleteTextView autoCompleteTextView, Editable s ){}
    protected void onEmptyQuery(){}
    protected void onSearchStarted( String keyword ){}
    protected void onLetterSelected( String symbol ){}
	
	/**
	 * sortItems calls this after each sort. The first call builds the dropdown adapter and
	 * attaches it if a view is bound; later calls only hand it the current items.
	 */
	@Override
	protected void refreshAdapter() {
		if(adapter == null){
            adapter = new FilterArrayAdapter<SortItem>( getContext(),
                    R.layout.dropdown_item,
                    getItems() );

            if ( getTextView() != null ) {
                ClearAutoCompleteTextView autoCompleteTextView = (ClearAutoCompleteTextView)getTextView();
                autoCompleteTextView.setAdapter(adapter);
            }
            
            // The dropdown is capped at 5 entries, and its filtering goes through filterItems,
            // which matches on name, index letter and pinyin.
            adapter.setMaxCount(5);
            adapter.setFilterHandler(new FilterArrayAdapter.FilterHandler<SortItem>() {

                @Override
                public List<SortItem> filter(CharSequence criteria, List<SortItem> items, int maxRecords){
                    String sFilter = criteria.toString();
                    
                    List<SortItem> filteredList = filterItems(sFilter, items, maxRecords);
                    
                    return filteredList;
                }

                @Override
                public List<SortItem> limit(List<SortItem> items, int maxRecords) {
                    return null;
                }

            });
            
        } else {
            adapter.setData(getItems());
        }
	}

    /**
     * Empty here, so applyFilter shows nothing for this class; ListViewSortList overrides it to
     * feed its adapter.
     */
    @Override
    protected void showItems(List<SortItem> filteredItems) {}

}
