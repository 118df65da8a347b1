/*
 * Shows a pull-to-refresh list of advice items for the logged-in user, loading pages through
 * MessageListRequest4 into adviceList, which backs AdviceListAdapter. Pulling down reloads from
 * page 0 and replaces the list; pulling up passes currentPage and appends. currentPage takes the
 * page id the listener reports whenever a load returns items. Tapping a row resets its level to 0
 * and opens AdviceDetailActivity with the item's type as the advice id.
 */
package com.gv.djc.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.gv.app.AppContext;
import com.gv.app.R;
import com.gv.djc.adapter.AdviceListAdapter;
import com.gv.djc.model.Item2;
import com.gv.djc.request.MessageListRequest4;
import com.gv.djc.util.AppUtils;

import common.lee.pullrefresh.ui.PullToRefreshListView;
import common.lee.pullrefresh.ui.PullToRefreshBase;

import java.util.ArrayList;
import java.util.List;

public class adviceListActivity extends Activity {
	
	int userId;
	private AppContext appContext;
	private LinearLayout container;
	private PullToRefreshListView refreshView;
	private List<Item2> adviceList = new ArrayList<Item2>();
	private AdviceListAdapter adviceAdapter;
	protected int currentPage;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.advice_list_activity);
		appContext = AppUtils.getAppContext(this);
		userId = appContext.getUserId();
		View reportBack = findViewById(R.id.report_back);
		reportBack.setOnClickListener(AppUtils.createBackListener(this));
		container = (LinearLayout) findViewById(R.id.place_layout_id);
		// The refresh view is built in code and must be initialised before it is added to the
		// placeholder layout.
		refreshView = new PullToRefreshListView(this);
		refreshView.init();
		container.addView(refreshView);
		refreshView.setScrollLoadEnabled(true);
		
		adviceAdapter = new AdviceListAdapter(this,adviceList);
		ListView listView = refreshView.getRefreshableView();
		listView.setAdapter(adviceAdapter);
		// The first load runs only for a logged-in user; otherwise the list stays empty until it
		// is pulled.
		if (appContext.isLoggedIn()) {
			refreshView.doPullRefreshing(true, 0);
		}
		
		refreshView.setPullLoadEnabled(true);
		listView.setCacheColorHint(0);
		listView.setDivider(getResources().getDrawable(R.drawable.padding_black_line));
		int padding = (int) this.getResources().getDimension(R.dimen.space_10);
		listView.setPadding(padding, 0, padding, 0);
		listView.setDividerHeight((int) this.getResources().getDimension(R.dimen.point_5));
		listView.setSelector(R.drawable.sel_background);
		refreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> listView) {
				currentPage = 0;
				// userId is passed as the enterprisesId argument, with type and subtype both 0.
				loadAdvices(userId, 0, 0, currentPage, true);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> listView) {
				loadAdvices(userId, 0, 0, currentPage, false);
			}
		});
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The row's type is what is sent as the advice id. Setting level to 0 and
				// notifying redraws that row before the detail opens.
				Item2 info = adviceAdapter.getData().get(position);
				info.setLevel(0);
				adviceAdapter.notifyDataSetChanged();
				int adviceId = info.getType();
				Intent intent = new Intent(adviceListActivity.this,AdviceDetailActivity.class);
				intent.putExtra("adviceid", adviceId);
				AppUtils.startActivityWithIntent(adviceListActivity.this,AdviceDetailActivity.class, intent);
			}
		});
	}
	
	protected void loadAdvices(int enterprisesId, int type, int subtype,
			int page_id, boolean isRefresh) {
		final AppContext ctx = AppUtils.getAppContext(this);
		MessageListRequest4 task;
		task = new MessageListRequest4(ctx, enterprisesId, type, subtype, page_id,
				isRefresh, new MessageListRequest4.MessageListListener() {
					@Override
					public void onLoaded(int enterprisesId, int type, int page_id,
							int subtype, List<Item2> list, boolean isRefresh) 
					{
						// The adapter is notified only when the data changed: a refresh cleared
						// it, or new items arrived. An empty load-more page shows a toast and
						// turns off further loading.
						boolean needReload = false;
						if (isRefresh) {
							adviceList.clear();
							needReload = true;
						}
						if (!list.isEmpty()) {
							adviceList.addAll(list);
							needReload = true;
						} else if (!isRefresh) {
							AppUtils.showToast(adviceListActivity.this,R.string.msg_nomore_fail);
							refreshView.setHasMoreData(false);
						}
						if (isRefresh) {
							refreshView.onPullDownRefreshComplete();
						} else {
							refreshView.onPullUpRefreshComplete();
						}
						if (needReload){
							adviceAdapter.notifyDataSetChanged();
						}
						if (!list.isEmpty()) {
							// currentPage moves only on a non-empty page, so an empty reply leaves
							// it where it was.
							currentPage = page_id;
						}
					}

					@Override
					public void onLoadingChanged(boolean loading) {
						// A true flag completes the pull-down state and a false flag completes the
						// pull-up state.
						if (loading) {
							refreshView.onPullDownRefreshComplete();
						} else {
							refreshView.onPullUpRefreshComplete();
						}
					}

					@Override
					public void onEmpty() {

					}
				});
		task.startTask();
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
	}
}
