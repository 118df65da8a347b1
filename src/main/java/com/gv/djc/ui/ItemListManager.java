package com.gv.djc.ui;

import android.content.Context;

import com.gv.djc.model.Category;
import com.gv.djc.request.LabelListRequest2;
import com.gv.djc.request.LabelListRequest2.LabelListCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Single shared instance that holds the last loaded category list and title.
 */
public class ItemListManager {
	private Context context;
	private int pageNo;
	private int pageSize;
	private List<Category> items = new ArrayList<Category>();
	private String name;
	public static ItemListManager instance = null;
	public static ItemListManager getInstance(){
		if(instance == null){
			instance = new ItemListManager();
		}
		return instance;
	}

	private ItemsCallback listener =  null;
	
	/**
	 * Each call replaces the stored listener and context, so an earlier request's response goes to
	 * the latest listener. The same items list is cleared and refilled each time, so callers hold
	 * a list that changes on the next load.
	 */
	public void load(Context context, int pageNo, int pageSize, ItemsCallback listener){
		this.context = context;
		this.pageNo = pageNo;
		this.pageSize = pageSize;
		this.listener = listener;
		LabelListRequest2 task = new LabelListRequest2(this.context, this.pageNo, this.pageSize, new LabelListCallback(){
			@Override
			public void onLoaded(int userId, int version, List<Category> categories, String title) {
				items.clear();
				items.addAll(categories);
				name = title;
				if(ItemListManager.this.listener != null){
					ItemListManager.this.listener.onItemsLoaded(items, name);
				}
			}
		});
		task.startTask();
	}
	
	public interface ItemsCallback{
		public void onItemsLoaded(List<Category> items, String title);
	}
}
