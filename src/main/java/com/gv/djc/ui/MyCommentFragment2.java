/*
 * Shows the user's own comments in a pull-to-refresh list paged by CommentListTask, opens a row in
 * BookCommentDetailsActivity and applies what that screen returns. Each pull calls loadComments,
 * whose callback replaces or extends the shared comments list and advances page. onActivityResult
 * then removes a row or updates its reply count, matching on getId.
 */
package com.gv.djc.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.gv.app.AppContext;
import com.gv.app.R;
import com.gv.djc.adapter.CommentListAdapter;
import com.gv.djc.model.TaskInfo;
import com.gv.djc.request.CommentListTask;
import com.gv.djc.util.AppUtils;

import common.lee.pullrefresh.ui.PullToRefreshBase;
import common.lee.pullrefresh.ui.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class MyCommentFragment2 extends BaseFragment {
	protected String tag  = "NovelMyCommentFragment";
	private PullToRefreshListView refreshListView;
	private int page;
	private boolean refreshing;
	/**
	 * The adapter draws from this list, so each change to it is followed by notifyDataSetChanged.
	 */
	private List<TaskInfo> comments = new ArrayList<TaskInfo>();
	protected CommentListAdapter adapter;

	public static MyCommentFragment2 newInstance(String param1) {
		MyCommentFragment2 fragment = new MyCommentFragment2();
		return fragment;
	}

	public MyCommentFragment2() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setPageName(tag);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_novel_my_comment_reply, container, false);

		initView(view);
		
		return view;
	}
	public void initView(View view) {
		refreshListView = (PullToRefreshListView) view
				.findViewById(R.id.myComment_pullToRefreshListView);
		// The removal callback is empty, so rows leave this list only through onActivityResult.
		adapter = new CommentListAdapter(getActivity(), comments, CommentListAdapter.STATE_ENABLED,new CommentListAdapter.OnCommentRemovedListener(){

			@Override
			public void onCommentRemoved(int commentId, int replyCount) {
			}
			
		});
		refreshListView.init();
		refreshListView.setScrollLoadEnabled(true);
		ListView actualListView = refreshListView.getRefreshableView();
		actualListView.setAdapter(adapter);
		// Starts an initial pull-down, so the first loadComments runs with page 0 and replaces the
		// list.
		refreshListView.doPullRefreshing(true, 0);
		refreshListView.setPullLoadEnabled(true);
		actualListView.setCacheColorHint(0);
		int thumbPadding = (int) this.getResources().getDimension(
				R.dimen.space_10);
		actualListView.setDivider(this.getResources().getDrawable(
				R.drawable.item_div_bg));
		actualListView.setDividerHeight((int) this.getResources()
				.getDimension(R.dimen.space_10));
		actualListView.setSelector(R.drawable.sel_background);
		actualListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView,
					int position, long id) {
				// Skips positions past the data, such as a loading footer row.
				if (position < comments.size()) {
					TaskInfo info = comments
							.get(position);
					Intent intent = new Intent(getActivity(),
							BookCommentDetailsActivity.class);
					// The "id" extra is getId, the same value removeComment and
					// updateReplyCount match against when the result comes back.
					intent.putExtra("id", info.getId());
					intent.putExtra("bookid", info.getBookId());
					intent.putExtra("pagetype", 1);
					startActivityForResult(intent, BookCommentDetailsActivity.REQUEST_DELETE);
				}
			}
		});
		refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// 下拉刷新
				page = 0;
				// page was reset to 0 just above, so this load asks for the first page.
				loadComments();
				refreshing = true;
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// 上拉加载更多
				loadComments();
				refreshing = false;
			}
		});
	}

	public void loadComments() {
		AppContext appContext = AppUtils.getAppContext(getActivity());
		int userId = appContext.getUserId();

		// Each callback completes the pull that matches refreshing, so the indicator is cleared on
		// whichever path the task takes.
		CommentListTask task = new CommentListTask(getActivity(), page,userId,new CommentListTask.CommentListCallback() {
			@Override
			public void onEnded() {
				if (refreshing) {
					refreshListView.onPullDownRefreshComplete();
				} else {
					refreshListView.onPullUpRefreshComplete();
				}
			}

			@Override
			public void onCancel() {
				if (refreshing) {
					refreshListView.onPullDownRefreshComplete();
				} else {
					refreshListView.onPullUpRefreshComplete();
				}
			}

			@Override
			public void onStarted() {
				if (refreshing) {
					refreshListView.onPullDownRefreshComplete();
				} else {
					refreshListView.onPullUpRefreshComplete();
				}
			}

			@Override
			public void onCommentsLoaded(int what, int aid,
					List<TaskInfo> commentList, int currentPage) {
				// A null or empty result leaves the list as it is; the no_more_data toast appears
				// only when rows already exist.
				if (commentList == null || commentList.size() == 0) {
					if (comments != null && comments.size()!= 0) {
						AppUtils.showToast(getActivity(), R.string.no_more_data);
					}
				} else {
					// A pull-down replaces the list and a pull-up appends to it; page takes aid
					// from the result, so aid 3 makes the next pull-up ask for page 3.
					if (refreshing) {
						comments.clear();
					}
					comments.addAll(commentList);
					page=aid;
				}

				if (refreshing) {
					refreshListView.onPullDownRefreshComplete();
				} else {
					refreshListView.onPullUpRefreshComplete();
				}
				adapter.notifyDataSetChanged();
			}
		});
		task.setSortOrder(1);
		task.startTask();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == BookCommentDetailsActivity.REQUEST_DELETE
				&& data != null && resultCode == Activity.RESULT_OK) {
			// A del_id above 0 takes precedence: the row is removed and reply_count is not
			// applied. Otherwise a positive id, with reply_count defaulting to 0, updates that
			// row.
			int delId = data.getIntExtra("del_id", 0);
			if (delId > 0) {
				removeComment(delId);
				return;
			}
			int id = data.getIntExtra("id", 0);
			if (id > 0) {
				int commCount = data.getIntExtra("reply_count", 0);
				updateReplyCount(id, commCount);
			}
		}
	}

	protected void removeComment(int commentId) {
		int len = comments.size();
		// Stops at the first row whose getId matches; breaking right after remove also keeps the
		// cached len from running past the shorter list.
		for (int i = 0; i < len; i++) {
			TaskInfo info = comments.get(i);
			if (info.getId() == commentId) {
				comments.remove(i);
				adapter.notifyDataSetChanged();
				break;
			}
		}
	}

	/**
	 * Keeps the row and only sets its reply count; an id that matches no row changes nothing.
	 */
	protected void updateReplyCount(int commentId, int commCount) {
		int len = comments.size();
		for (int i = 0; i < len; i++) {
			TaskInfo info = comments.get(i);
			if (info.getId() == commentId) {
				// The reply count is stored in the replyCount field of TaskInfo.
				info.setReplyCount(commCount);
				adapter.notifyDataSetChanged();
				break;
			}
		}
	}
}
