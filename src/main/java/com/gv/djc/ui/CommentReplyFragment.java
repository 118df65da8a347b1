/*
 * Shows a pull-to-refresh list of TaskInfo replies for the logged-in user and lets the user answer
 * one through an input footer. initView wires the adapter, the row clicks and the refresh
 * listeners. Each pull calls loadComments, whose callback replaces or extends the shared comments
 * list and moves page forward. Tapping Reply in a row stores replyTarget, sets the hint and posts
 * to showInputHandler to show the footer; sendComment then posts the text as a reply to
 * replyTarget. Rows opened in the detail screen report back through onActivityResult, which
 * removes a row or updates its reply count.
 */
package com.gv.djc.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gv.app.AppContext;
import com.gv.app.R;
import com.gv.djc.adapter.CommentAdapter;
import com.gv.djc.dispatch.ActionThrottle;
import com.gv.djc.model.TaskInfo;
import com.gv.djc.request.CommentListRequest2;
import com.gv.djc.request.IpLocationRequest;
import com.gv.djc.request.ThreadPublishRequest;
import com.gv.djc.util.AppUtils;
import com.gv.djc.util.StringUtils;

import common.lee.pullrefresh.ui.PullToRefreshBase;
import common.lee.pullrefresh.ui.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class CommentReplyFragment extends BaseFragment {
	protected String tag  = "NovelMyCommentReplyFragment";
	private PullToRefreshListView refreshListView;
	/**
	 * Decides which pull, down or up, the load callbacks complete, and whether a non-empty result
	 * replaces or extends comments.
	 */
	private boolean refreshing;
	/**
	 * Page cursor sent with each load; a pull-down resets it to 0, and each non-empty result sets
	 * it to that result's aid.
	 */
	private int page;
	/**
	 * The adapter draws from this same list, so each change to it is followed by
	 * notifyDataSetChanged.
	 */
	private List<TaskInfo> comments = new ArrayList<TaskInfo>();
	protected CommentAdapter adapter;
	private String replyTargetName = "";
	private Button writeButton;
	private EditText contentEditText;
	private ActionThrottle commentSender;
	private RelativeLayout footerLayout;

	public static CommentReplyFragment newInstance(String param1) {
		CommentReplyFragment fragment = new CommentReplyFragment();
		return fragment;
	}

	public CommentReplyFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setPageName(tag);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_novel_my_comment, container, false);
		footerLayout = (RelativeLayout)view.findViewById(R.id.comment_dialog_footer);
		// The reply footer stays hidden until a row's reply action shows it through
		// showInputHandler.
		footerLayout.setVisibility(View.GONE);
		contentEditText = (EditText)view.findViewById(R.id.comment_write_content);
		contentEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView textView, int eventCode, 
					KeyEvent event) {
				// A hardware key sends only on Enter key-up, so its key-down does not send a
				// second time; a null event, as from an IME action, sends at once. Returning true
				// consumes every editor action.
				if (event != null) {
					if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER
							&& event.getAction() == KeyEvent.ACTION_UP) {
						sendComment();
					}
				} else {
					sendComment();
				}

				return true;
			}

		});
		writeButton = (Button) view.findViewById(R.id.write_btn);
		writeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sendComment();
			}
		});
		refreshListView = (PullToRefreshListView) view
				.findViewById(R.id.comment_pullToRefreshListView);
		// sendComment reads this throttle, so it must not run before onCreateView has created it.
		commentSender = new ActionThrottle();
		initView(view);
		return view;
	}

	public void initView(View view) {
		adapter = new CommentAdapter(getActivity(), comments,CommentAdapter.TYPE_SYSTEM_NOTICE,
				new CommentAdapter.OnCommentActionListener() {
			@Override
			public void onCommentDeleted(int delID, int position) {
			}

			@Override
			public void onReplyClicked(int position) {
				replyTarget = comments.get(position);
				setReplyHint(replyTarget.getUserName(), false);
				// Going through the Handler runs the footer and keyboard work as a later message
				// on the main thread, not inside the adapter callback.
				showInputHandler.sendEmptyMessage(1);
			}
		});
		refreshListView.init();
		refreshListView.setScrollLoadEnabled(true);
		ListView actualListView = refreshListView.getRefreshableView();
		actualListView.setAdapter(adapter);
		// Starts an initial pull-down, which reaches onPullDownToRefresh and the first
		// loadComments with page 0.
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
				// Skips positions past the data, such as a footer row the list view may add.
				if (position < comments.size()) {
					TaskInfo info = comments
							.get(position);
					Intent intent = new Intent(getActivity(),
							BookCommentDetailsActivity.class);
					// For rows with getMessageId above 0, "id" is getReplyToId and "targetid" is
					// getId. Other rows pass getId as "id".
					if(info.getMessageId() > 0){
						intent.putExtra("id", info.getReplyToId());
						intent.putExtra("targetid", info.getId());
					}else{
						intent.putExtra("id", info.getId());
					}
					intent.putExtra("bookid", info.getBookId());
					intent.putExtra("pagetype", 1);
					startActivityForResult(intent, BookCommentDetailsActivity.REQUEST_DELETE);
					// The row is marked with read state 1 and redrawn as soon as it is opened,
					// before any result returns.
					comments.get(position).setReadState(1);
					adapter.notifyDataSetChanged();
				}
			}
		});
		refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// 下拉刷新
				page = 0;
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
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == BookCommentDetailsActivity.REQUEST_DELETE
				&& data != null && resultCode == Activity.RESULT_OK) {
			// A positive del_id takes precedence: the row is removed and any id or reply_count in
			// the same result is ignored. Example: del_id 12 removes the row whose getReplyToId is
			// 12.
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
		// Stops at the first match, so only one row is removed even if several share the id;
		// breaking right after remove also keeps the cached len from running past the shorter
		// list.
		for (int i = 0; i < len; i++) {
			TaskInfo info = comments.get(i);
			// Deletion matches on getReplyToId, while updateReplyCount matches on getId.
			if (info.getReplyToId() == commentId) {
				comments.remove(i);
				adapter.notifyDataSetChanged();
				break;
			}
		}
	}

	protected void updateReplyCount(int commentId, int commCount) {
		int len = comments.size();
		for (int i = 0; i < len; i++) {
			TaskInfo info = comments.get(i);
			if (info.getId() == commentId) {
				info.setReplyCount(commCount);
				adapter.notifyDataSetChanged();
				break;
			}
		}
	}

	/**
	 * 发表评论
	 */
	protected void sendComment() {
		// The checks run in order: throttle, then login, then the action time is recorded, and
		// only then is the text checked, so a blank or overlong entry still counts as an attempt.
		if (!commentSender.isAllowed(getActivity())) {
			return;
		}
		if (!AppUtils.checkLogin(getActivity(), null)) {
			return;
		}
		commentSender.markActionTime();
		String content = contentEditText.getText().toString();
		if (StringUtils.isBlank(content)) {
			AppUtils.showToast(getActivity(), getString(R.string.CONTENT_IS_NULL));
			return;
		}else if(content.length() > 50) {
			AppUtils.showToast(getActivity(), getString(R.string.input_length_to_long));
			return;
		}
		AppContext appContext = AppUtils.getAppContext(getActivity());
		final int userId = appContext.getUserId();
				// 评论
		if (replyTarget != null) {
			new ThreadPublishRequest(appContext, userId, 0 ,content,
					replyTargetName,
					replyTarget.getId(), replyTarget.getReplyToId(),
					new ThreadPublishRequest.ThreadPublishListener() {

						@Override
						public void onSuccess(TaskInfo info, String message, int what) {
							if(info!=null){
								// The returned TaskInfo goes into sentComments, not comments, so
								// the visible list changes only on the next load.
								sentComments.add(info);
								AppUtils.hideKeyboard(getActivity());
						        footerLayout.setVisibility(View.GONE);
							}
						}
						@Override
						public void onFailure() {
						}
					}).startTask();
		}
	}
	public void loadComments() {
		AppContext appContext = AppUtils.getAppContext(getActivity());
		int userId = appContext.getUserId();

		// Each callback completes the pull that matches refreshing, so the loading indicator is
		// cleared on start, finish, error and after results.
		CommentListRequest2 task = new CommentListRequest2(getActivity(), page, userId,
				new CommentListRequest2.CommentListCallback() {
					@Override
					public void onStart() {
						if (refreshing) {
							refreshListView.onPullDownRefreshComplete();
						} else {
							refreshListView.onPullUpRefreshComplete();
						}
					}

					@Override
					public void onFinish() {
						if (refreshing) {
							refreshListView.onPullDownRefreshComplete();
						} else {
							refreshListView.onPullUpRefreshComplete();
						}
					}

					@Override
					public void onCommentsLoaded(int what, int aid,
							List<TaskInfo> commentList, int currentPage) {
						// A null or empty result changes nothing; the no-more toast shows only
						// when rows are already listed, so an empty first load stays silent.
						if (commentList == null || commentList.size() == 0) {
							if (comments != null && comments.size()!= 0) {
								AppUtils.showToast(getActivity(), R.string.msg_nomore_fail);
							}
						} else {
							// A pull-down result replaces the list and a pull-up result is
							// appended; page becomes aid, so a result with aid 2 makes the next
							// pull-up ask for page 2.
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

					@Override public void onError() {
						if (refreshing) {
							refreshListView.onPullDownRefreshComplete();
						} else {
							refreshListView.onPullUpRefreshComplete();
						}
					}
				});
		task.setMode(1);
		task.startTask();
	}
	protected void showUserSelector() {
		new IpLocationRequest(getActivity(), new IpLocationRequest.IpLocationCallback() {
			@Override
			public void onFailure() {
			}
			@Override
			public void onLocation(String ip, String name, String username,String datetime) {
				// replyTargetName is passed as the name argument of ThreadPublishRequest in
				// sendComment.
				replyTargetName = username;
			}
		}).startTask();
	}
	
	/**
	 * 显示焦点
	 */
	private Handler showInputHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Shows the footer, focuses the input and asks the input method to show the soft
			// keyboard; getActivity must be non-null when this message is handled.
			footerLayout.setVisibility(View.VISIBLE);
			contentEditText.setFocusable(true);
			contentEditText.setFocusableInTouchMode(true);
			contentEditText.requestFocus();
			contentEditText.findFocus();
			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(contentEditText, 0);
		}
	};
	private List<TaskInfo> sentComments = new ArrayList<TaskInfo>();
	private TaskInfo replyTarget;
	
	
	/**
	 * When given is true, the text is cleared and the keyboard hidden; when false, the text is
	 * cleared and "你对 <username> 说:" becomes the hint.
	 */
	private void setReplyHint(String username, boolean given) {
		if (given) {
			contentEditText.setText("");
			AppUtils.hideKeyboard(getActivity());
		} else {
			contentEditText.setText("");
			String result = "你对 "+username+ " 说:";
			contentEditText.setHint(result);
			
		}
	}
}
