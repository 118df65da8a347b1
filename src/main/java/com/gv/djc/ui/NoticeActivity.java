/*
 * Shows the signed-in user's notices in a pull-to-refresh list that is added into a placeholder
 * layout at run time. onCreate builds the list, and initListView calls doPullRefreshing and wires
 * the pull callbacks to loadNotices. Pulling down resets the page to 0 and replaces the list,
 * while pulling up appends the next page. MessageListTask reports back through its listener, and
 * every callback completes the pull that matches the refreshing flag. onLoaded also stores the
 * next page number and redraws the adapter, and tapping an item acts on its level value and then
 * sets its age to 1.
 */
package com.gv.djc.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gv.app.R;
import com.gv.djc.adapter.NoticeListAdapter;
import com.garmelor.api.ApiUtils;
import com.gv.djc.model.UserInfo;
import com.gv.djc.request.MessageListTask;
import com.gv.djc.util.AppUtils;

import common.lee.pullrefresh.ui.PullToRefreshBase;
import common.lee.pullrefresh.ui.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class NoticeActivity extends BaseActivity {

	/**
	 * Backing list shared with the adapter; it is changed in place so the adapter picks up new
	 * items after notifyDataSetChanged.
	 */
	private List<UserInfo> notices;
	private NoticeListAdapter adapter;

	private PullToRefreshListView pullList;
	/**
	 * True for a pull-down load and false for a pull-up; it decides whether notices is cleared and
	 * which pull indicator is completed.
	 */
	private boolean refreshing;
	/**
	 * Page sent with the next request; reset to 0 on pull-down and set to the pagesize returned by
	 * each non-empty load.
	 */
	private int page = 0;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    
	    setContentView(R.layout.activity_notice);
	    ((TextView)findViewById(R.id.title_txt)).setText(R.string.notify);
	    
	  	((RelativeLayout)findViewById(R.id.back_layout)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) { finish(); }
        });
        
        // Created before initListView because the adapter is built around this same list instance.
        notices = new ArrayList<>();
        initListView();
    }
    
	/**
	 * 初始化列表
	 */
	@SuppressWarnings("deprecation")
	public void initListView() {
		LinearLayout layout = (LinearLayout) findViewById(R.id.place_layout_id);
		
	  	pullList = new PullToRefreshListView(this);
	  	pullList.init();
	  	layout.addView(pullList);
	  	
	  	pullList.setScrollLoadEnabled(true);
		ListView listView = pullList.getRefreshableView();
	  	adapter = new NoticeListAdapter(this, notices);
	  	listView.setAdapter(adapter);
	  	pullList.doPullRefreshing(true,0);
	  	pullList.setPullLoadEnabled(true);
	  	
		listView.setCacheColorHint(0);
	    int pdr = (int) getResources().getDimension(R.dimen.space_10);
		listView.setDivider(getResources().getDrawable(R.drawable.item_div_bg));
		listView.setDividerHeight((int) getResources().getDimension(R.dimen.space_10));
		listView.setSelector(R.drawable.sel_background);
		
		pullList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Page goes back to 0 so a pull-down always loads from the first page.
				page = 0;
				loadNotices();
				refreshing = true;
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				refreshing = false;
				loadNotices();
			}
		});
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View item, int position, long id) {
				// Level 0 items do nothing and stay unmarked; level 1 treats nickname as a numeric
				// book id, so a non-numeric value makes parseInt throw NumberFormatException;
				// level 2 treats it as the url passed to AgreementWebActivity.
				UserInfo info = notices.get(position);
				if (info.getLevel() == 0) {
					return;
				} else if (info.getLevel() == 1) {
					ApiUtils.openBookDetail(NoticeActivity.this,
							Integer.parseInt(info.getNickname()));
				} else if (info.getLevel() == 2) {
					Intent intent = new Intent(NoticeActivity.this, AgreementWebActivity.class);
					intent.putExtra("url", info.getNickname());
					AppUtils.openActivity(NoticeActivity.this, AgreementWebActivity.class, intent);
				}
				// Any level other than 0, including values above 2, reaches this step, so the
				// tapped item gets age 1 and the list redraws.
				notices.get(position).setAge(1);
				adapter.notifyDataSetChanged();
			}
		});
	}
	
	/**
	 * 获取消息列表
	 */
	public void loadNotices() {
		int uid = AppUtils.getAppContext(this).getUserId();
		MessageListTask task = new MessageListTask(this, uid, page, new MessageListTask.MessageListListener() {

			@Override
			public void onStart() {
				if(refreshing) {
					pullList.onPullDownRefreshComplete();
				} else {
					pullList.onPullUpRefreshComplete();
				}
			}

			@Override
			public void onFinish() {
				if(refreshing) {
					pullList.onPullDownRefreshComplete();
				} else {
					pullList.onPullUpRefreshComplete();
				}
			}

			@Override
			public void onFailure() {
				if(refreshing) {
					pullList.onPullDownRefreshComplete();
				} else {
					pullList.onPullUpRefreshComplete();
				}
			}
			
			@Override
			public void onLoaded(int pagesize, List<UserInfo> list) {
				// A null or empty page only shows a toast; notices and page stay unchanged, but
				// the pull indicator is still completed below.
				if(list == null || list.size() == 0) {
					AppUtils.showToast(NoticeActivity.this, R.string.msg_nomore_fail);
				} else {//success, notify ui update
					if(refreshing) {
						notices.clear();
					}
					notices.addAll(list);
					// The next request uses the pagesize value the task reports, e.g. a reply with
					// pagesize 2 makes the next pull-up ask for page 2.
					page = pagesize;
				}

				if(refreshing) {
					pullList.onPullDownRefreshComplete();
				} else {
					pullList.onPullUpRefreshComplete();
				}
				
				adapter.notifyDataSetChanged();
			}
		});
		task.execute();
	}
}
