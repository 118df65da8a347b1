/*
 * Shows the message thread for one advice item, chosen by the adviceid extra, and lets a logged-in
 * user reply. Messages load in pages keyed by lastLoadedId. The first page loads at creation, and
 * older pages load when scrolling stops at the top, each batch going in front of the list. A reply
 * is appended at the end and the list scrolls to it.
 */
package com.gv.djc.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.gv.app.AppContext;
import com.gv.app.R;
import com.gv.djc.adapter.AdviceAdapter;
import com.gv.djc.model.ChapterInfo2;
import com.gv.djc.request.MessageListRequest;
import com.gv.djc.request.ReplyRequest;
import com.gv.djc.util.AppUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AdviceDetailActivity extends Activity{
	private View reportBack;
	private ListView reportList;
	private LinearLayout headerLayout ;
	ProgressBar loadingBar ;
	private AppContext appContext;
	private EditText contentEdit;
	private Button reportBtn;
	
	private int adviceId ;
	/**
	 * Starts at -1, so no top-of-list load fires before onScroll has reported a real position.
	 */
	private int firstVisibleItem = -1;
	/**
	 * Paging cursor sent with each request: 0 for the first page, then the last id of each batch.
	 * It is set equal to adviceId once an empty batch returns, and that value is the end-of-data
	 * marker checked on scroll.
	 */
	private int lastLoadedId = 0;
	// 数据包装
	private List<ChapterInfo2> adviceList = new ArrayList<ChapterInfo2>();
	// 数据适配器
	private AdviceAdapter adviceAdapter = null;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_advice_detail);
		Intent it = getIntent();
		adviceId = it.getIntExtra("adviceid", 0);
		reportBack = findViewById(R.id.report_back);
		reportList = (ListView) findViewById(R.id.report_list);
		// 列表头部加载提示
		headerLayout = new LinearLayout(this);
		headerLayout.setGravity(Gravity.CENTER);
		loadingBar = new ProgressBar(this, null, android.R.attr.progressBarStyleSmallTitle);
		headerLayout.addView(loadingBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		// The loading header is added before setAdapter; its progress bar is hidden when a load ends.
		reportList.addHeaderView(headerLayout);
		// 滚动至顶部事件
		reportList.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// At end of data, every scroll state change shows the no-more-data toast instead
				// of loading.
				if(lastLoadedId==adviceId){
					AppUtils.showToast(appContext, "没有更多数据了");
				}
				else{
					// 判断是否为第一行, 触屏滑动停止
					if (firstVisibleItem == 0 && scrollState == SCROLL_STATE_IDLE) {
						// A visible progress bar means the header is shown and a load is
						// running, so no second request starts.
						if (!loadingBar.isShown()) {
							loadingBar.setVisibility(View.VISIBLE);
							loadAdvices();
						}
					}
				}
				

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				AdviceDetailActivity.this.firstVisibleItem = firstVisibleItem;
			}
		});
		
		contentEdit = (EditText)findViewById(R.id.write_advice_content);
		reportBtn = (Button)findViewById(R.id.report_btn);
		bindListeners();
		// 基本信息
		appContext = AppUtils.getAppContext(this);
			// 建立列表适配器
		adviceAdapter = new AdviceAdapter(this, adviceList);
		reportList.setAdapter(adviceAdapter);
		loadAdvices();
	}
	public void loadAdvices(){
		// Nothing is requested while logged out, so the header's progress bar stays as it was.
		if (appContext.isLoggedIn()) {
			new MessageListRequest(appContext,appContext.getUserId(), adviceId, lastLoadedId, 1, new MessageListRequest.MessageListListener() {
				@Override
				public void onLoaded(int lastId,List<ChapterInfo2> messages) {
					// 将头部提示隐藏
					loadingBar.setVisibility(View.GONE);
					if (messages.size() != 0) {
						
						// The batch is reversed before it is inserted at index 0, so its order is
						// flipped from how the request returned it.
						Collections.reverse(messages);
						adviceList.addAll(0, messages);
						// 刷新适配器
						adviceAdapter.notifyDataSetChanged();
						// Keeps the reader in place: with 3 new messages and one header view,
						// selection 3 is the last new message, directly above the rows that were
						// already shown.
						reportList.setSelection(messages.size() - 1 + reportList.getHeaderViewsCount());
						lastLoadedId = lastId;
					}
					else{
						lastLoadedId = adviceId;
						AppUtils.showToast(appContext, "没有更多数据了");
					}
				}

				@Override
				public void onFinished() {
					// 将头部提示隐藏
					loadingBar.setVisibility(View.GONE);
				}
			}).execute();
			
		}
	}
	
	
    // 添加监听事件
    
    public void bindListeners() {
        // 返回监听
    	reportBack.setOnClickListener(AppUtils.backClickListener(this));
        reportBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	if(appContext.isLoggedIn()){
            		String message = contentEdit.getText().toString();
            		// Only a zero-length message is refused; text of spaces passes this check.
            		if(message.isEmpty()){
            			AppUtils.showToast(appContext, getString(R.string.CONTENT_IS_NULL));
            			return ;
            		}
            		final int uid = appContext.getUserId();
					new ReplyRequest(appContext, uid, message, adviceId, new ReplyRequest.ReplyListener() {
						@Override
						public void onSuccess(ChapterInfo2 report) {
							// A null result adds nothing, but the input is still cleared, the
							// keyboard hidden and the list scrolled to its end.
							if(report==null){
								;
							}
							else{
								// 将数据显示出来
								adviceList.add(report);
								adviceAdapter.notifyDataSetChanged();
							}
							if (adviceList.size() != 0) {								
								// The last row is at data size minus one plus the header count;
								// for example, 5 messages and one header give position 5.
								reportList.setSelection(adviceList.size()-1 + reportList.getHeaderViewsCount());
							}
							contentEdit.setText("");	
			            	AppUtils.hideKeyboard(AdviceDetailActivity.this);
						}
						// On failure the typed text stays in the box.
						@Override
						public void onFailure() {
						}
					}).execute();
            	}
            	else{
            		AppUtils.showToastRes(appContext, R.string.nologintxt);
            	}
            }
        });
    }

}
