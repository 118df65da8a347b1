/*
 * Keeps the sorted SortItem list that the text-bound subclasses filter and show. Each constructor
 * stores the context, the pinyin helper and a comparator, then builds items from a list, a string
 * array or a string-array resource. When the items are not empty it sorts them and calls the
 * subclass's refreshAdapter. Resource lists are built on an AsyncTask and kept in a static cache
 * keyed by resource id, so a later instance for the same id can reuse them. filterItems matches a
 * query against names, index letters and pinyin, and applyFilter hands the sorted result to
 * showItems.
 */
package com.gv.djc.sortlist;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class SortListBase {
    protected Context context;
    protected PinyinHelper pinyinHelper;
    protected List<SortItem> items;
    protected SortItemComparator comparator;
    
    /**
     * Static, so every instance shares it: the list built for cachedResId, or null. Instances
     * loaded from the same resource hold this same list object.
     */
    protected static List<SortItem> cachedItems;
    protected static int cachedResId;
    
    @SuppressWarnings("unchecked")
    protected class AsyncSortTask extends AsyncTask {
        // The resource this task was started for, taken when the task is created.
        private final int resId = cachedResId;

        @Override
        protected Object doInBackground(Object... resIds) {
            return buildItemsInBackground( (String[][]) resIds );
        }
        
        @Override
        protected void onPostExecute(Object result) {
            publishResult( (List<SortItem>)result );
        }
        
        protected List<SortItem> buildItemsInBackground( String[]... params ) {
            String[] data = params[0];
            return buildItems( data );
        }
        
        protected void publishResult( List<SortItem> result ) {
            // When the result is cached, the cache and items are the same list, so the sort below
            // also reorders the cached copy.
            if ( resId == cachedResId ) {
                cachedItems = result;
            }
            items = result;
            
            sortItems();
        }
    }
    
    public SortListBase(Context context, List<SortItem> data){
        setItems(context, data);
    }
    
    public SortListBase(Context context, String[] data){
        setItemsFromArray(context, data);
    }
    
    public SortListBase(Context context, int resId){
        loadFromResource(context, resId);
    }
    
	void initialize(Context context){
		this.context = context;
		pinyinHelper = PinyinHelper.getInstance();
		comparator = new SortItemComparator();
	}
	
	protected void loadFromResource(Context context, int resId) {
    	initialize(context);
    	
    	boolean sortRequired = true;
    	// Example: loading resource 7 twice. The first call clears the cache, sets cachedResId to
    	// 7 and starts a task. The second call reuses the list if that task has already stored it;
    	// if not, cachedItems is still null and another task starts.
    	boolean existsInCache = ( cachedResId == resId );
    	
    	if ( !existsInCache ) {
    	    cachedItems = null;
    	}
    	cachedResId = resId;
    	
    	// A resId of 0 or less loads nothing and leaves items null.
    	if ( cachedResId > 0 ) {
    	    // Reuse the cached list when the same resource was loaded before
    	    if ( !existsInCache || cachedItems == null ) {
    	        new AsyncSortTask().execute( new String[][]{ this.context.getResources().getStringArray(cachedResId) } );
    	        // The task sorts in onPostExecute, so no sort happens here.
    	        sortRequired = false;
    	    } else {
    	        items = cachedItems;
    	    }
    	}
    	
    	if( sortRequired ) {
    	    sortItems();
    	}
    }
	
    protected void setItems(Context context, List<SortItem> items) {
        initialize(context);
        
        this.items = items;
        
        sortItems();
    }
	
    protected void setItemsFromArray(Context context, String[] data) {
        initialize(context);
        
        List<SortItem> items = buildItems( data );
        setItems(context, items);
    }
	
	/**
	 * A null or empty list skips both the sort and refreshAdapter, so no adapter is built for it.
	 */
	protected void sortItems(){
		if(items == null || items.isEmpty()){
			return;
		}
		
		Collections.sort(items, comparator);
		
		refreshAdapter();
	}
	
	protected abstract void refreshAdapter();
	
	protected void onItemSelected(SortItem item, View view, int position, long id){
		Toast.makeText( context, item.getName(), Toast.LENGTH_SHORT).show();
    }
	
    protected void setItemName(SortItem item, String name) {
        item.setName(name);
    }
	
	public List<SortItem> buildItems(String[] data){
		List<SortItem> list = new ArrayList<SortItem>();
		if(data == null || data.length == 0){
			return list;
		}
		
		SortItem item;
		String name, letters;
		for(int i = 0; i < data.length; ++i){
			item = new SortItem();
			setItemName(item, data[i]);
			
			name = item.getName();
			// The index letter is the first pinyin character, upper-cased: pinyin starting with
			// "b" gives "B", and a digit or symbol gives "#". toPinyin must return at least one
			// character, or substring throws.
			letters = pinyinHelper.toPinyin(name).substring(0, 1).toUpperCase();
			if( letters.matches("[A-Z]") ) {
				item.setLetters( letters.toUpperCase() );				
			} else {
				item.setLetters("#");
			}
			
			list.add(item);
		}
		
		return list;
	}
	
	public Context getContext(){
		return context;
	}
	public PinyinHelper getPinyinHelper(){
		return pinyinHelper;
	}
	public List<SortItem> getItems(){
		return items;
	}
	
	protected abstract void showItems(List<SortItem> filteredItems);
	
	protected void applyFilter(String filterValue){
        applyFilterLimited(filterValue, 0);
	}
	
	protected void applyFilterLimited(String filterValue, int maxRecords){
	    List<SortItem> filtered = filterItems(filterValue, items, maxRecords);
	    
	    showItems(filtered);
	}
	
	/**
	 * Keeps an item when its trimmed name contains the trimmed filter ignoring case, its letter
	 * starts with the upper-cased filter, or its pinyin starts with the filter as typed. For
	 * example, "b" matches letter "B" but "bj" can match only by name or pinyin. A maxRecords
	 * above 0 stops the scan after that many matches.
	 */
	public List<SortItem> filterItems( String sFilter, List<SortItem> list, int maxRecords ) {
	    List<SortItem> filteredList = new ArrayList<SortItem>();
	    if(list == null || list.isEmpty()){
            return filteredList;
        }
	    
	    if(!TextUtils.isEmpty(sFilter)){
            String filterUpper = sFilter.trim().toUpperCase();
            String filterLower = sFilter.trim().toLowerCase();

            filteredList.clear();
            String nameUpper, nameLower;
            int added = 0;
            for(SortItem item : list){
                String name = item.getName();
                nameUpper = name.trim().toUpperCase();
                nameLower = name.trim().toLowerCase();
                
                if(nameUpper.indexOf(filterUpper.toString()) != -1
                        || nameLower.indexOf(filterLower.toString()) != -1
                        || item.getLetters().startsWith(filterUpper.toString())
                        || pinyinHelper.toPinyin(name).startsWith(sFilter.toString())) {
                    filteredList.add(item);
                    ++added;
                }
                
                if ( maxRecords > 0 && added >= maxRecords ) {
                    break;
                }
            }
        } else {
            // With no filter, the result is the input list itself or a subList view of it, so the
            // sort below reorders the caller's list.
            int size = list.size();
            if ( maxRecords > 0 && maxRecords < size ) {
                filteredList = list.subList(0, maxRecords);
            } else {
                filteredList = list;
            }
        }
	    Collections.sort(filteredList, comparator);
	    
	    return filteredList;
	}
	
}
