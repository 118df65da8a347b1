/*
 * Shows a book's comments in a pull-to-refresh list and lets a logged-in user reply to one of
 * them. Pulling down resets pageNo and reloads, pulling up loads again from the current pageNo,
 * and the refreshing flag tells the loadComments callbacks whether to replace or append rows and
 * which pull indicator to close. Tapping a row's reply action sets selectedComment and the input
 * hint, then posts to uiHandler, which shows the footer and keyboard; sendComment then posts the
 * reply. Tapping a row opens BookCommentDetailsActivity for a result, and onActivityResult removes
 * or updates the matching row.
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

import common.lee.pullrefresh.ui.PullToRefreshListView;
import common.lee.pullrefresh.ui.PullToRefreshBase;

import java.util.ArrayList;
import java.util.List;

public class BookCommentFragment extends BaseFragment {
	private PullToRefreshListView listView;
	protected CommentAdapter adapter;
	/**
	 * Handed to the adapter; each change made to it here is followed by
	 * adapter.notifyDataSetChanged().
	 */
	private List<TaskInfo> comments = new ArrayList<TaskInfo>();
	/**
	 * True for a pull-down refresh, false for a pull-up load; it is assigned just after
	 * loadComments() starts the request, so callbacks that run after that read the new value.
	 */
	private boolean refreshing;
	/**
	 * Reset to 0 on pull-down and replaced by the page number passed to onCommentsLoaded whenever
	 * that call brings rows.
	 */
	private int pageNo;
	/**
	 * Checked and then stamped in sendComment to space out posts.
	 */
	private ActionThrottle commentPoster;
	/**
	 * Set by onReplyClicked; sendComment posts nothing while it is null.
	 */
	private TaskInfo selectedComment;
	/**
	 * Stays empty until fetchReplyInfo stores a city; passed to ThreadPublishRequest with each
	 * reply.
	 */
	private String replyTarget = "";
	private RelativeLayout footer;
	private EditText contentInput;
	private Button sendButton;
	/**
	 * Replies returned by successful posts are kept here, not added to comments.
	 */
	private List<TaskInfo> postedComments = new ArrayList<TaskInfo>();
	
	public static BookCommentFragment newInstance(String targetId,String fragmenttitle){
		BookCommentFragment comment=new BookCommentFragment();
		return comment;
	}
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.fragment_comment, container,false);
		footer = (RelativeLayout) view.findViewById(R.id.comment_dialog_footer);
		// The input footer stays hidden until a reply is chosen.
		footer.setVisibility(View.GONE);
		contentInput = (EditText) view.findViewById(R.id.comment_write_content);
		contentInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// A null event means the input method's action key; with a real key event only the
				// Enter release sends, so one press does not send twice on down and up.
				if (event != null) {
					if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER
							&& event.getAction() == KeyEvent.ACTION_UP) {
						sendComment();
					}
				} else {
					sendComment();
				}
				// Returning true consumes every editor action, so the input method does not also
				// act on it.
				return true;
			}
		});

		sendButton = (Button) view.findViewById(R.id.write_btn);
		sendButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sendComment();
			}
		});
		listView=(PullToRefreshListView)view.findViewById(R.id.comment_pullToRefreshListView);
		// Created before setupList so sendComment can always use it.
		commentPoster = new ActionThrottle();
		setupList(view);
		return view;
	}
	public void setupList(View view){
		adapter = new CommentAdapter(getActivity(), comments,CommentAdapter.TYPE_NORMAL, 
				new CommentAdapter.OnCommentActionListener() {

					@Override
					public void onReplyClicked(int position) {
						// The position indexes comments directly, so it must match the list order.
						selectedComment = comments.get(position);
						setReplyHint(selectedComment.getUserName(),false);
						// The handler ignores the message's what value; any message opens the
						// input footer.
						uiHandler.sendEmptyMessage(1);
					}
					@Override
					public void onCommentDeleted(int targetId, int id) {
					}
				});
		listView.init();
		listView.setScrollLoadEnabled(true);
		ListView mListView = listView.getRefreshableView();
		mListView.setAdapter(adapter);

		listView.doPullRefreshing(true, 0);

		listView.setPullLoadEnabled(true);

		mListView.setCacheColorHint(0);
		int dividerHeight = (int) getResources().getDimension(R.dimen.space_10);
		mListView.setDivider(getResources().getDrawable(R.drawable.item_div_bg));
		mListView.setDividerHeight((int) getResources().getDimension(R.dimen.space_10));
		mListView.setSelector(R.drawable.sel_background);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions past the end of the data list are ignored.
				if (position < comments.size()) {
					TaskInfo comment = comments.get(position);
					Intent intent = new Intent(getActivity(),
							BookCommentDetailsActivity.class);
					// With getMessageId() above 0, the details screen gets getReplyToId() as "id" and
					// getId() as "targetid". Otherwise it gets getId() as "id".
					if (comment.getMessageId() > 0) {
						intent.putExtra("id", comment.getReplyToId());
						intent.putExtra("targetid", comment.getId());
					} else {
						intent.putExtra("id", comment.getId());
					}
					intent.putExtra("bookid", comment.getBookId());

					// The result for REQUEST_DELETE comes back through onActivityResult.
					startActivityForResult(intent,
							BookCommentDetailsActivity.REQUEST_DELETE);
					// Marks the opened item with read state 1 and redraws the list.
					comments.get(position).setReadState(1);
					adapter.notifyDataSetChanged();
				}
			}
		});
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> view) {
				loadComments();
				// Pull-up keeps pageNo as it is, so the request is built with the last page number
				// the server returned.
				refreshing=false;
			}
			
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> view) {
				// Reset before loadComments() so the request is built for page 0.
				pageNo = 0;
				loadComments();
				refreshing=true;
			}

			
		});
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A positive del_id wins; only otherwise are id and reply_count read. Example: del_id 0,
		// id 12, reply_count 3 sets the reply count of the row whose getId() is 12 to 3. Any other
		// result code or a null intent changes nothing.
		if (requestCode == BookCommentDetailsActivity.REQUEST_DELETE) {
			if (data != null && resultCode == Activity.RESULT_OK) {
				int deletedId = data.getIntExtra("del_id", 0);// 刚删除的评论id
				if (deletedId > 0) {
					removeComment(deletedId);
				} else {
					int id = data.getIntExtra("id", 0);
					if (id > 0) {
						int replyCount = data.getIntExtra("reply_count", 0);
						updateReplyCount(id, replyCount);
					}
				}
			}
		}
	}
	/**
	 * Matches on getReplyToId() and removes only the first match. Returning at once keeps the loop
	 * from reading past the shortened list with the old len.
	 */
	protected void removeComment(int removeId) {
		int len = comments.size();
		for (int i = 0; i < len; i++) {
			TaskInfo item = comments.get(i);
			if (item.getReplyToId() == removeId) {
				comments.remove(i);
				adapter.notifyDataSetChanged();
				return;
			}
		}
	}
	/**
	 * Matches on getId(), unlike removeComment, and stores the count with setReplyCount().
	 */
	protected void updateReplyCount(int id, int replyCount) {
		int len = comments.size();
		for (int i = 0; i < len; i++) {
			TaskInfo item = comments.get(i);
			if (item.getId() == id) {
				item.setReplyCount(replyCount);
				adapter.notifyDataSetChanged();
				break;
			}
		}
	}
	/**
	 * Order: throttle check, login check, then the timestamp is marked before the text is checked,
	 * so a blank or overlong entry still starts the throttle window. Text of 51 or more characters
	 * only shows a toast.
	 */
	protected void sendComment() {
		if (!commentPoster.isAllowed(getActivity())) {
            return;
        }
        if (!AppUtils.checkLogin(getActivity(), null)) {
            return;
        }
        commentPoster.markActionTime();
        String comment = contentInput.getText().toString();
        if (StringUtils.isBlank(comment)) {
        	AppUtils.showToast(getActivity(), getString(R.string.CONTENT_IS_NULL));
        } else if (comment.length() > 50) {
        	AppUtils.showToast(getActivity(), getString( R.string.input_length_to_long));
        } else {
        	AppContext appContext = AppUtils.getAppContext(getActivity());
            int uid = appContext.getUserId();
            // With no selected comment valid text is neither sent nor reported.
            if (selectedComment!=null) {
            	ThreadPublishRequest request = new ThreadPublishRequest(appContext, uid, 0, comment, replyTarget, 
            			selectedComment.getId(), selectedComment.getReplyToId(), new ThreadPublishRequest.ThreadPublishListener(){

					@Override
					public void onSuccess(TaskInfo comment, String msg,
							int position) {
						// On success the keyboard and footer are hidden; the input text is left as
						// it was.
						if (comment!=null) {
							postedComments.add(comment);
							AppUtils.hideKeyboard(getActivity());
							footer.setVisibility(View.GONE);
						} 
					}

					@Override
					public void onFailure() {
						
					}
            	});
            	request.startTask();
            }
        }
	}
	/**
	 * Each callback closes the pull indicator that matches refreshing. A null or empty page only
	 * shows a toast, and only when rows are already shown; a page with rows clears the list first
	 * on pull-down, then appends and adopts the page number passed back.
	 */
	public void loadComments(){
		AppContext appContext = AppUtils.getAppContext(getActivity());
        int uid = appContext.getUserId();
		CommentListRequest2 request = new CommentListRequest2(getActivity(), pageNo , uid, new CommentListRequest2.CommentListCallback(){

			@Override
			public void onStart() {
				if (refreshing) {
					listView.onPullDownRefreshComplete();
				} else {
					listView.onPullUpRefreshComplete();
				}
			}

			@Override
			public void onCommentsLoaded(int error, int pageNo, List<TaskInfo> data,
					int totalCount) {
				if (data==null||data.size()==0) {
					if (comments!=null&&comments.size()!=0){
						AppUtils.showToast(getActivity(), R.string.msg_nomore_fail);
					}
				} else {
					if (refreshing) {
						comments.clear();
					}
					comments.addAll(data);
					// The qualified name is needed because the callback parameter pageNo shadows
					// the field.
					BookCommentFragment.this.pageNo = pageNo;
				}
				if (refreshing) {
					listView.onPullDownRefreshComplete();
				} else {
					listView.onPullUpRefreshComplete();
				}
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onFinish() {
				if (refreshing) {
					listView.onPullDownRefreshComplete();
				} else {
					listView.onPullUpRefreshComplete();
				}
			}

			@Override
			public void onError() {
				if (refreshing) {
					listView.onPullDownRefreshComplete();
				} else {
					listView.onPullUpRefreshComplete();
				}
			}});
		request.startTask();
	}
	
	/**
	 * Stores the reported city as replyTarget; a failure keeps the previous value.
	 */
	protected void fetchReplyInfo() {
		IpLocationRequest request = new IpLocationRequest(getActivity(), new IpLocationRequest.IpLocationCallback() {
			
			@Override
			public void onLocation(String country, String province, String city,
					String ip) {
				replyTarget = city;
			}

			@Override
			public void onFailure() {
				
			}
		});
		request.startTask();
	}
	/**
	 * With greyed set, the text is cleared and the keyboard hidden; otherwise the text is cleared
	 * and the hint addresses the given user name.
	 */
	private void setReplyHint(String name, boolean greyed) {
		if (greyed) {
			contentInput.setText("");
			AppUtils.hideKeyboard(getActivity());
		} else {
			contentInput.setText("");
			
			String hint = "你对 " + name + " 说:";
			contentInput.setHint(hint);
		}
	}

	/**
	 * Any message shows the footer, makes the input focusable and focused, then asks the input
	 * method to show the keyboard for it.
	 */
	private Handler uiHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			footer.setVisibility(View.VISIBLE);
			contentInput.setFocusable(true);
			contentInput.setFocusableInTouchMode(true);
			contentInput.requestFocus();
			contentInput.findFocus();
			//显示软键盘
			InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);    
			imm.showSoftInput(contentInput, 0); 
		}

	};
}
