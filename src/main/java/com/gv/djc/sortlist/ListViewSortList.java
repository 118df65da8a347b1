/*
 * Shows the sorted items in a separate ListView and turns local filtering on and off from the
 * query hooks of AutoCompleteSortList. A repeated first letter or an edit to non-empty text turns
 * filtering on, so the watcher's applyFilter passes matches to showItems, which loads them into
 * the list adapter. Starting a network search turns filtering off, and clearing the field hides
 * the list and restores the full items. refreshAdapter shows the list only when items exist, and
 * setListVisible reports each change to an optional VisibilityListener.
 */
package com.gv.djc.sortlist;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.gv.app.R;
import com.gv.djc.adapter.FilterArrayAdapter;

import java.util.List;

public class ListViewSortList extends AutoCompleteSortList {

    protected ListView listView;
    protected VisibilityListener visibilityListener;
    public interface VisibilityListener {
        void onVisibilityChanged(boolean visible);
    }
    
    /**
     * listView is assigned only after the super constructor, which may already have called
     * refreshAdapter while listView was null.
     */
    public ListViewSortList(Context context, ClearAutoCompleteTextView textView, String[] data, ListView listView, int mode) {
        super(context, textView, data, mode);
        this.listView = listView;
    }
    
    public void setVisibilityListener(VisibilityListener visibilityListener) {
		this.visibilityListener = visibilityListener;
	}

	@Override
	protected void refreshAdapter() {
		if(adapter == null){
            adapter = new FilterArrayAdapter<SortItem>( getContext(),
                    R.layout.list_view_text_item,
                    R.id.list_txt,
                    getItems() );

            if ( listView != null ) {
                listView.setAdapter(adapter);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
                        // A tap hides the list first, then forwards the adapter's item at that
                        // position to onItemSelected.
                        setListVisible(false);
                        
                        if(adapter != null){
                            SortItem item = adapter.getItem(position);
                            onItemSelected(item, view, position, id);
                        }
                    }
                });
            }
            
            // 0 here; filterItems reads a maxRecords of 0 or less as no limit.
            adapter.setMaxCount(0);
            adapter.setFilterHandler(new FilterArrayAdapter.FilterHandler<SortItem>() {

                @Override
                public List<SortItem> filter(CharSequence criteria, List<SortItem> items, int maxRecords){
                    String sFilter = criteria.toString();
                    
                    List<SortItem> filteredList = filterItems(sFilter, items, maxRecords);
                    
                    return filteredList;
                }

                @Override
                public List<SortItem> limit(List<SortItem> items, int maxRecords){
                    return null;
                }

            });
        } else {
            adapter.setData(getItems());
        }
		
		// The list is shown only when items is non-null and non-empty, so a search that returned
		// titles makes it visible.
		setListVisible(getItems() != null && !getItems().isEmpty());
	}
	
	/**
	 * Does nothing without a listView. GONE rather than INVISIBLE means the hidden list takes no
	 * layout space, and the listener is told on every call, even when visibility is unchanged.
	 */
	protected void setListVisible( boolean visible ) {
	    if ( listView != null ) {
	        int visibility = visible ? View.VISIBLE : View.GONE;
	        listView.setVisibility(visibility);
	        
	        if ( visibilityListener != null ) {
	            visibilityListener.onVisibilityChanged( visible );
	        }
	    }
	}

    @Override
    protected void onLoginRequired() {
        super.onLoginRequired();
        
    }

    @Override
    protected void onLetterSelected(String currentLetter) {
        super.onLetterSelected(currentLetter);
        
        setListVisible(true);
        
        setFilterEnabled(true);
    }

    @Override
    protected void onEmptyQuery() {
        super.onEmptyQuery();
        
        setListVisible(false);
        
        setFilterEnabled(false);
	    if ( adapter != null ) {
	        adapter.setData(getItems());
	    }
    }

    @Override
    protected void onSearchStarted(String keyword) {
        super.onSearchStarted(keyword);

        // Turned off so this keystroke does not filter the old items while the search runs.
        setFilterEnabled(false);
    }

    @Override
    protected void onLocalQuery( String keyword ) {
        super.onLocalQuery(keyword);
        
        setFilterEnabled(true);
    }

    @Override
    protected void showItems(List<SortItem> filteredItems) {
        super.showItems(filteredItems);
        
        if ( adapter != null ) {
            adapter.setData(filteredItems);
        }
    }
}
