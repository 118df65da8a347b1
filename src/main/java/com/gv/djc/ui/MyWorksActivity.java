/*
 * Lists the signed-in user's works in a pull-to-refresh list, paging through SquareNewestTask, and
 * patches entries when a detail screen returns. initListView puts the adapter over the works list,
 * starts an initial pull-down refresh, and wires pull-down (page reset to 0) and pull-up (stored
 * page) to loadWorks. The task callbacks read isRefreshing to choose between replacing and
 * appending and to pick which refresh animation to end. onActivityResult removes or updates
 * entries by id, depending on the result code, and then refreshes the adapter.
 */
package com.gv.djc.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gv.app.AppContext;
import com.gv.app.R;
import com.gv.djc.adapter.SquareNewstAdapter;
import com.gv.djc.bean.SquareNewstInfo;
import com.gv.djc.model.AppUrls;
import com.gv.djc.request.SquareNewestTask;
import com.gv.djc.util.AppUtils;

import common.lee.pullrefresh.ui.PullToRefreshListView;
import common.lee.pullrefresh.ui.PullToRefreshBase;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的作品列表
 */
public class MyWorksActivity extends BaseActivity{
	
	private PullToRefreshListView listView;

	/**
	 * Handed to the adapter by reference and changed in place, followed by notifyDataSetChanged.
	 */
	private List<SquareNewstInfo> works = new ArrayList<SquareNewstInfo>();
	private SquareNewstAdapter adapter;
	/**
	 * Page to request next; reset to 0 on pull-down and advanced to nextPage only when a result
	 * has items.
	 */
	private int page;
	/**
	 * Read by the task callbacks to decide between clear-then-append and append, and which
	 * animation to end.
	 */
	private boolean isRefreshing;
	protected String tag = "NovelTopicinfoActivity";
	private String workListKey = AppUrls.CDN_BASE_URL;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_works);
		setPageName(tag);
		TextView title = (TextView) findViewById(R.id.title_txt);
		title.setText(R.string.my_works);
		RelativeLayout backLayout = (RelativeLayout)findViewById(R.id.back_layout);
		backLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MyWorksActivity.this.finish();
			}
		});
		
		initImageLoader();
		initListView();
	}
	
	/**
	 * 事件监听
	 */
	public void initListView(){
		listView = (PullToRefreshListView)findViewById(R.id.myWork_pullToRefreshListView);
		listView.init();
		listView.setScrollLoadEnabled(true);
		
		ListView pullListView = listView.getRefreshableView();
		adapter = new SquareNewstAdapter(this, works, workListKey);
		pullListView.setAdapter(adapter);
		
		// Starts the first load as a pull-down refresh with no delay.
		listView.doPullRefreshing(true, 0);
		listView.setPullLoadEnabled(true);
		// Fully transparent cache color hint.
		pullListView.setCacheColorHint(0x00000000);
		int dividerSize = (int)getResources().getDimension(R.dimen.space_10);
		pullListView.setDivider(null);

		pullListView.setSelector(R.drawable.sel_background);
		
		/********下拉刷新监听****/
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				
					// Pull-down restarts from page 0 so the result replaces the list.
					page = 0;
					loadWorks();
					isRefreshing = true;
			}

			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
					loadWorks();
					isRefreshing = false;
			}
		});
		
		pullListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
			}
    	
    });
			
	}

	// Sets up the image loader and builds the display options
	private void initImageLoader(){
		// Initializes the shared ImageLoader instance with the default configuration for this
		// context.
		com.nostra13.universalimageloader.core.ImageLoader.getInstance().init(com.nostra13.universalimageloader.core.ImageLoaderConfiguration.createDefault(this));

		com.nostra13.universalimageloader.core.DisplayImageOptions.Builder builder2 = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder();
		builder2.resetViewBeforeLoading(true).cacheOnDisk(true).cacheInMemory(true).imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
				.displayer(new com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer(30));

		builder2.build();
	}
	/**
	 * 获取我的作品
	 */
	protected void loadWorks(){
		// Without an AppContext no request is made.
		AppContext app = AppUtils.getAppContext(this);
		if(app != null){
			int uid = app.getUserId();
			SquareNewestTask myWorksTask = new SquareNewestTask(app, uid, page, new SquareNewestTask.SquareNewestListener() {
				@Override
				public void onStart() {
				}

				/** 加载成功 */
				@Override
				public void onResult(int totalCount, int nextPage, ArrayList<SquareNewstInfo> info) {
					// A null or empty result shows a toast and leaves works and page unchanged, so
					// the next pull-up asks for the same page again.
					if(info == null || info.size() == 0){
						AppUtils.showToast(MyWorksActivity.this, R.string.msg_nomore_fail);
					}else{
						if(isRefreshing){
							works.clear();
						}
						works.addAll(info);
						page = nextPage;
					}
					// The animation is ended whether or not data arrived.
					if(isRefreshing){
						listView.onPullDownRefreshComplete();
					}
					else{
						listView.onPullUpRefreshComplete();
					}
					adapter.notifyDataSetChanged();					
				}

				// Timeout and error only end the animation; the list keeps its current contents.
				public void onTimeout() {
					if(isRefreshing){
						listView.onPullDownRefreshComplete();
					}
					else{
						listView.onPullUpRefreshComplete();
					}
					
				}

				@Override
				public void onError() {
					if(isRefreshing){
						listView.onPullDownRefreshComplete();
					}
					else{
						listView.onPullUpRefreshComplete();
					}
					
				}

				@Override
				public void onFinish() {
					if(isRefreshing){
						listView.onPullDownRefreshComplete();
					}
					else{
						listView.onPullUpRefreshComplete();
					}
					
				}
			});
			myWorksTask.startTask();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Switches on resultCode, not requestCode: 4 removes a work, 5 patches its counts,
		// RESULT_OK patches them from the detail screen's keys.
		switch (resultCode) {
		case 4:
			int del_work_id = data.getIntExtra("del_work_id", 0);// 待删除的作品
			// Matches are collected first and removed afterward, so the indexed loop never sees
			// the list shrink; every entry with that id is removed.
			List<SquareNewstInfo> remove_list = new ArrayList<SquareNewstInfo>();
			for (int i = 0, j = works.size(); i < j; i++) {
				if (works.get(i).getId() == del_work_id) {
					remove_list.add(works.get(i));
				}
			}
			works.removeAll(remove_list);
			adapter.notifyDataSetChanged();
			break;
		case 5:
			int id = data.getIntExtra("del_work_id", 0);
			int isPraised = data.getIntExtra("praise", 0);
			int commentCount = data.getIntExtra("commentnum", 0);
			int shareCount = data.getIntExtra("sharenum", 0);
			for (int i = 0, j = works.size(); i < j; i++) {
				if (works.get(i).getId() == id) {
					// A praise of 1 adds to the count, so 10 becomes 11 and the work is marked
					// praised; 0 leaves the count as it is.
					if(isPraised == 1){
						works.get(i).setPraise(works.get(i).getPraise()+isPraised);
						works.get(i).setPraised(1);
					}
					works.get(i).setComment_num(commentCount);
					works.get(i).setShare_count(shareCount);
					// Case 5 updates only the first matching entry, while RESULT_OK updates every
					// match.
					break;
				}
			}
			adapter.notifyDataSetChanged();
			break;
		// SquareDetailNewActivity answers the work's id ("id") with its new counts, and praise 1 when the user praised it.
		case RESULT_OK:
			int workId = data.getIntExtra("id", 0);
			for (SquareNewstInfo work : works) {
				if (work.getId() == workId) {
					// Each extra defaults to the current value, so a missing key keeps the
					// existing count.
					work.setPraise(data.getIntExtra(SquareDetailNewActivity.FAVOR_COUNT_KEY, work.getPraise()));
					work.setComment_num(data.getIntExtra(SquareDetailNewActivity.COMMENT_COUNT_KEY, work.getComment_num()));
					work.setShare_count(data.getIntExtra(SquareDetailNewActivity.SHARE_COUNT_KEY, work.getShare_count()));
					if (data.getIntExtra("praise", 0) == 1) {
						work.setPraised(1);
					}
				}
			}
			adapter.notifyDataSetChanged();
			break;
		default:
			break;
		}
	}
}
