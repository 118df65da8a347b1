/*
 * Shows the current user's comments in a pull-to-refresh list and reports to the hosting activity
 * whether any are unread. Pages are fetched by the start offset, which advances to the end value
 * each response returns. A pull-down resets the offset to 0 and replaces the list, and a pull-up
 * appends the next page. Tapping an item marks it read before opening its detail screen, and
 * onResume re-checks the unread state.
 */
package com.gv.djc.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.netlib.http.client.helper.RequestHelper;
import com.gv.app.AppContext;
import com.gv.app.R;
import com.gv.djc.adapter.SquareCommentAdapter2;
import com.gv.djc.comment.ApiRequest;
import com.gv.djc.model.AppUrls;
import com.gv.djc.qcbean.SquareCommentInfo;
import com.gv.djc.qcbean.SquareCommentInfoObj;
import com.gv.djc.util.AppUtils;

import common.lee.pullrefresh.ui.PullToRefreshBase;
import common.lee.pullrefresh.ui.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class MyWorkCommentFragment extends BaseFragment {
	private String uiName = "MyWorkCommentFragment";
	
	private List<SquareCommentInfo> comments = new ArrayList<SquareCommentInfo>();
	private SquareCommentAdapter2 adapter; // 拍书广场留言适配器
	private RequestHelper requestHelper;
	private boolean refreshing = false; // 是否正在刷新
	private PullToRefreshListView listView; // 列表控件
	private int start = 0; // 留言列表开始位置
	
	/**
	 * Assigned in onAttach(Context) by casting the host, so the hosting activity must implement
	 * CommentStateListener or attaching throws ClassCastException.
	 */
	public CommentStateListener listener;

	public MyWorkCommentFragment() {
		super();
	}
	
	public static MyWorkCommentFragment newInstance(String name) {
		MyWorkCommentFragment fragment = new MyWorkCommentFragment();
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		setPageName(uiName);
		
		View rootView = inflater.inflate(R.layout.fragment_my_work_comment,
				container, false);
		requestHelper = new RequestHelper(getActivity());
		listView = (PullToRefreshListView) rootView.findViewById(R.id.comment_pullToRefreshListView);
		
		initViews(rootView);
		
		return rootView;
	}
	
	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);
		
		listener = (CommentStateListener) activity;
	}

	/**
	 * 初始化控件
	 */
	public void initViews(View rootView) {
		
		adapter = new SquareCommentAdapter2(getActivity(), SquareCommentAdapter2.TYPE_FLOOR, comments);
		
		listView.init();
		listView.setScrollLoadEnabled(true);
		ListView aListView = listView.getRefreshableView();
		aListView.setAdapter(adapter);
		// Starts a pull-down refresh at once, so the first page loads as soon as the views are set
		// up.
		listView.doPullRefreshing(true, 0);
		listView.setPullLoadEnabled(true);
		aListView.setCacheColorHint(0);
		int offset = (int) getResources().getDimension(R.dimen.space_10);
		aListView.setDivider(getResources().getDrawable(R.drawable.item_div_bg));
		aListView.setDividerHeight((int) getResources().getDimension(R.dimen.space_2));
		aListView.setSelector(R.drawable.sel_background);
		
		// define click-listener
		OnItemClickListener itemListener = new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes comments directly. Setting read_state to 1 is a local change
				// shown by the adapter refresh.
				SquareCommentInfo info = comments.get(position);
				info.setRead_state(1);
				adapter.notifyDataSetChanged();
				
				Intent toDetails = new Intent(getActivity(), SquareDetailNewActivity.class);
				toDetails.putExtra("id", info.getId());
				toDetails.putExtra("id", info.getBookid());
				toDetails.putExtra("pagetype", 2);
				startActivityForResult(toDetails, SquareCommentDetailsActivity.REQUEST_REPLY);
			}
		};
		aListView.setOnItemClickListener(itemListener);
		
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// start is reset before the request so the first page is asked for. refreshing is
				// set after the request is issued and is read in the result handler to decide
				// whether to clear the list and which completion to signal.
				start = 0;
				
				loadComments();
				refreshing = true;
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadComments();
				refreshing = false;
			}
			
		});
	}
	
	/**
	 * Reports true and stops at the first comment with read_state 0; each read comment before it
	 * reports false. States [1, 1, 0] call onStateChanged with false, false, true. An all-read
	 * list ends on false, and a null or empty list reports nothing.
	 */
	public void notifyUnread(List<SquareCommentInfo> infos) {
		if (infos == null || infos.size() == 0) return;
		for (SquareCommentInfo info : infos) {
			if (info.getRead_state() == 0) {
				if (listener != null) listener.onStateChanged(true);
				break;
			} else {
				if (listener != null) listener.onStateChanged(false);
				continue;
			}
		}
	}
	
	/**
	 * 加载留言列表
	 */
	public void loadComments() {
		final AppContext appContext = AppUtils.getAppContext(getActivity());
		
		ApiRequest request = new ApiRequest(getActivity(), SquareCommentInfoObj.class, new ApiRequest.ResultListener() {
			
			@Override
			public void onResult(Object result) {
				if (result == null) return;
				
				List<SquareCommentInfo> list = ((SquareCommentInfoObj) result).getData();
				int end = ((SquareCommentInfoObj) result).getEnd();
				
				// Unread state is reported only for the first page, when start is 0.
				if (start == 0 && list != null && list.size() != 0) {
					notifyUnread(list);
				}
				
				// With comments already shown, end 0 and a pull-up, the "no more" message shows
				// and nothing is added. Otherwise a non-empty page is added, after clearing on a
				// refresh, and start moves to end; an empty page over existing comments shows the
				// same message.
				if (comments != null && comments.size() != 0 && end == 0 && !refreshing) {
					// 提示没有更多数据
					AppUtils.showMessage(getActivity(), R.string.msg_nomore_fail);
				} else {
					if (list != null && list.size() != 0) {// 填充数据
						if (refreshing) comments.clear();
						comments.addAll(list);
						start = end;
					} else {// 空
						if (comments != null && comments.size() != 0) {
							// 提示没有更多数据
							AppUtils.showMessage(getActivity(), R.string.msg_nomore_fail);
						}
					}
				}
				// Ends the pull animation matching the current mode, then redraws the list.
				if (refreshing) {
					listView.onPullDownRefreshComplete();
				} else {
					listView.onPullUpRefreshComplete();
				}
				adapter.notifyDataSetChanged();
			}
			
		});
		
		request.setUrl(AppUrls.PLAZA_COMMENT_USER_URL);
		request.putParam("userid", appContext.getUserId());
		request.putParam("start", start);
		request.putParam("ui", uiName);
		request.putParam("ui_id", 0);
		request.execute();
		
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Re-checks on resume, since tapped comments were marked read locally while the detail
		// screen was open.
		notifyUnread(comments);
	}
	
	/**
	 * Interface that marks unread state of comments.
	 */
	public interface CommentStateListener {
		/**
		 * Callback
		 * @param isUnread true if have unread comments
		 */
		void onStateChanged(boolean isUnread);
	}

}
