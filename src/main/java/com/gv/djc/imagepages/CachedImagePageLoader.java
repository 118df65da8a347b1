/*
 * Loader whose items can be filled directly by setItems; loadChapterCached then reports them to
 * the listener at once and fetches from the server only while the list is empty.
 */
package com.gv.djc.imagepages;

import com.gv.app.AppContext;
import com.gv.djc.model.ImageItem;

import java.util.ArrayList;
import java.util.List;

public class CachedImagePageLoader extends ImagePageLoader {
	public CachedImagePageLoader(AppContext context) {
		super(context);
		state    = ImagePageLoader.STATE_CACHED;
	}
	
	@Override
	public void loadChapter(int bookId, int cid) {
		super.loadChapter(bookId, cid);
	}
	
	@Override
	public void loadChapterCached(int bookId, int cid) {
		if(items.size() == 0) {
			super.loadChapterCached(bookId, cid);
		}else{
			if(listener != null) {
	    		listener.onLoadData(this, null, items);
	    	}
		}
	}
	
	/**
	 * Copies into a fresh list, so later changes to the caller's list do not reach this loader.
	 */
	public void setItems(List<ImageItem> items) {
		this.items = new ArrayList<ImageItem>();
		int len = items.size();
		for(int i = 0; i < len; ++i) {
			this.items.add(items.get(i));
		}
	}
}
