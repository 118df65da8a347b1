/*
 * Process-wide singleton that loads a page of Category items through LabelListRequest2, keeps the
 * latest list and title, and hands them to the most recently registered ItemsCallback. Each load
 * replaces the listener, so only the last caller is told, even about earlier requests.
 * pendingLoads counts requests in flight. Once the last one has dispatched, the listener is
 * dropped, and later results reach no one until load is called again.
 */
package com.gv.djc.ui;

import android.content.Context;
import android.os.Message;

import com.gv.djc.model.Category;
import com.gv.djc.request.LabelListRequest2;
import com.gv.djc.request.LabelListRequest2.LabelListCallback;

import java.util.ArrayList;
import java.util.List;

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
	private int pendingLoads = 0;
	
	public void load(Context context, int pageNo, int pageSize, ItemsCallback listener){
		// Only the application context is kept, since the singleton outlives the calling activity.
		this.context = context.getApplicationContext();
		this.pageNo = pageNo;
		this.pageSize = pageSize;
		this.listener = listener;
		pendingLoads++;
		LabelListRequest2 task = new LabelListRequest2(context, this.pageNo, this.pageSize, new LabelListCallback(){
			@Override
			public void onLoaded(int userId, int version, List<Category> categories, String title) {
				// The same list object is cleared, refilled and passed to every callback, so a
				// reference a caller keeps changes contents on later loads.
				items.clear();
				items.addAll(categories);
				name = title;
				if(ItemListManager.this.listener != null){
					ItemListManager.this.listener.onItemsLoaded(items, name);
				}
			}
		}){
			@Override
			protected void dispatchMessage(Message msg) {
				// every outcome (result, refusal, error) ends one pending load
				super.dispatchMessage(msg);
				pendingLoads--;
				if(pendingLoads <= 0){
					pendingLoads = 0;
					ItemListManager.this.listener = null;
				}
			}
		};
		task.startTask();
	}
	
	public interface ItemsCallback{
		public void onItemsLoaded(List<Category> items, String title);
	}
}
