/*
 * Lists the comments of one book and lets the user post new ones. The "type" extra picks the
 * source: 0 loads pages through CommentListRequest4, 1 through a CommentRequest to
 * ApiConfig.URL_COMMENT. Both loaders write into the shared comments list and move startIndex
 * forward, and the list's load-more callback passes startIndex back to the same loader. Tapping a
 * row opens BookCommentDetailsActivity for a result that either removes that comment or updates
 * its reply count. submitComment throttles, requires login and validates the text before sending a
 * ThreadPublishRequest that carries the token fetched by loadUserInfo.
 */
package com.gv.djc.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.gv.app.AppContext;
import com.gv.app.R;
import com.gv.djc.adapter.CommentListAdapter;
import com.gv.djc.dispatch.ActionThrottle;
import com.gv.djc.model.ApiConfig;
import com.gv.djc.model.TaskInfo;
import com.gv.djc.comment.CommentRequest;
import com.gv.djc.comment.RequestManager2;
import com.gv.djc.request.CommentListRequest4;
import com.gv.djc.request.IpLocationRequest;
import com.gv.djc.request.ThreadPublishRequest;
import com.gv.djc.util.AppUtils;
import com.gv.djc.util.StringUtils;
import com.gv.djc.widget.PromptDialog;
import com.gv.djc.widget.RefreshListView;
import com.gv.djc.widget.TextLoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BookCommentListActivity extends BaseActivity {

	public static final String EXTRA_BOOK_ID = "bookid";

	protected String tagName = "BookCommentListActivity";
	
	// 评论列表
	private List<TaskInfo> comments = new ArrayList<TaskInfo>();
	protected CommentListAdapter commentAdapter;
	protected RefreshListView commentList;
	protected String bookIdText;
	protected int bookId; 
	/**
	 * Paging cursor for load-more: starts at 0, is set from the pageIndex in responses and is
	 * raised by one for each comment posted here.
	 */
	protected int startIndex; 
	
	protected EditText commentInput;
	private ActionThrottle commentLimiter;
	/**
	 * Empty until IpLocationRequest answers; sent with every ThreadPublishRequest.
	 */
	protected String commentToken = "";
	/**
	 * Blocks resubmitting identical text while a post is pending; both publish callbacks reset it
	 * so the same text can be sent again later.
	 */
	private String lastComment;
	
	protected TextLoadingDialog loadingDialog;
	
	private int pageType = 0;
	private int TYPE_NEWEST = 0;
	private int TYPE_HOTEST = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setPageName(tagName);
		setContentView(R.layout.book_comment_list);

		Intent intent = getIntent();
		// The int extra is read first; if it is 0 the string form is parsed instead, so "123"
		// gives 123. A string that is not a decimal integer makes Integer.parseInt throw.
		bookId = intent.getIntExtra(EXTRA_BOOK_ID, 0);
		if(bookId == 0) {
			bookIdText = intent.getStringExtra(EXTRA_BOOK_ID);
			if(bookIdText != null) {
				bookId = Integer.parseInt(bookIdText);
			}
		}
		// Selects the loader below and is passed on to the adapter, the details screen and the
		// publish request.
		pageType = intent.getIntExtra("type", 0);

		findViewById(R.id.back_layout).setOnClickListener(AppUtils.getBackClickListener(this));
		TextView titleText = (TextView) findViewById(R.id.title_txt);
		titleText.setText(getResources().getString(R.string.all_comment));
		
		/* 发表评论 */
		commentInput = (EditText)findViewById(R.id.comment_write_content);
		final Button commentButton = (Button)findViewById(R.id.write_btn);
		commentButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View p1) {
				submitComment();
			}
		});

		// 输入完成按钮响应
		commentInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {		
				// A null event comes from the IME action button. With a key event, only the ENTER
				// release (ACTION_UP) submits, so one press does not post twice. Every
				// action is consumed by returning true.
				if(event != null) {
					if(event.getKeyCode() == KeyEvent.KEYCODE_ENTER )  {
						if(event.getAction() == KeyEvent.ACTION_UP) {
							submitComment(); 
						}
					}
				} else {
					submitComment();
				}
				return true;
			}
		});
		commentLimiter = new ActionThrottle(); 
		
		commentList = (RefreshListView) findViewById(R.id.comments_list);
		commentList.setIsPullEnable(false); // 禁止下拉
		commentList.setOnItemClickListener (new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> p1, View p2, int p3,
									long p4) 
			{
				// Positions at or past comments.size() open nothing, since no comment backs them.
				if (p3 < comments.size()){
					TaskInfo commentData = comments.get(p3);
					Intent intent = new Intent(activity, BookCommentDetailsActivity.class);
					intent.putExtra("id", commentData.getId());
					intent.putExtra("bookid", commentData.getBookId());	
					intent.putExtra("pagetype",pageType);	
					// The details screen reports a deletion or a new reply count through
					// onActivityResult.
					startActivityForResult(intent, BookCommentDetailsActivity.REQUEST_DELETE);
				}

			}
		});
		commentAdapter = new CommentListAdapter(this, comments, pageType, new CommentListAdapter.CommentDeleteListener() {
				@Override
				public void onCommentDeleted(int threadId, int replyCount) {
				}
			});
		
		commentList.setAdapter(commentAdapter);
		// Load-more requests the page at the current startIndex from the loader matching pageType.
		commentList.setOnRefreshListener(new RefreshListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				if (pageType == TYPE_NEWEST){
					fetchCommentList(bookId, startIndex, true);
				}else if (pageType == TYPE_HOTEST){
					fetchBookComments(bookId, startIndex, true);
				}
			}
		});
		if (pageType == TYPE_NEWEST){
			fetchCommentList(bookId, startIndex, false); // 获取评论列表
		}else if (pageType == TYPE_HOTEST){
			fetchBookComments(bookId, startIndex, false); // 获得热门评论
		}
		// Fetches the token that submitComment needs.
		loadUserInfo();
		
		this.loadingDialog = new TextLoadingDialog(this, true);
		this.loadingDialog.show();
	}

	
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == BookCommentDetailsActivity.REQUEST_DELETE) {
			if(data != null && resultCode == Activity.RESULT_OK) {
				// 从评论详细页返回，找到评论中对应的数据，更新状态
				int delId = data.getIntExtra("del_id", 0);
				// A positive del_id takes precedence; otherwise a positive id updates that
				// comment's reply count, defaulting to 0 when reply_count is absent.
				if(delId > 0) {
					removeComment(delId);
				} else {
					int id = data.getIntExtra("id", 0);
					if(id > 0) {
						int replyCount = data.getIntExtra("reply_count", 0);
						updateReplyCount(id, replyCount);
					}
				}
			}
		}
	}
	
	/**
	 * Removes the first comment with the id and stops, so the loop never indexes past the
	 * shortened list.
	 */
	protected void removeComment(int threadId) {
		int size = comments.size();
		for(int i = 0; i < size; i++) {
			TaskInfo comment = comments.get(i);
			if(comment.getId() == threadId) {
				comments.remove(i);
				commentAdapter.notifyDataSetChanged();
				break;
			}
		}
	}
	
	/**
	 * Updates only the first comment whose id matches, then redraws.
	 */
	protected void updateReplyCount(int threadId, int replyCount) {
		int size = comments.size();
		for(int i = 0; i < size; i++) {
			TaskInfo comment = comments.get(i);
			if(comment.getId() == threadId) {
				// The reply count is kept in the comment's replyCount field.
				comment.setReplyCount(replyCount);
				commentAdapter.notifyDataSetChanged();
				break;
			}
		}
	}
	
	protected void fetchCommentList(int bookId, int start , final boolean isLoadMode) {
		// 获取评论列表
		AppContext appContext = AppUtils.getAppContext(this);
		int userId = appContext.getUserId();
			
		CommentListRequest4 request = new CommentListRequest4(appContext, start, bookId, 0, 
			new CommentListRequest4.CommentListListener() {
			
				@Override
				public void onComments(int loadMode, int pageIndex, int totalPages, List<TaskInfo> data, int prev_thread_id, int prev_content_id) {
					// loadMode 0 replaces the list and any other mode appends. Empty data shows a
					// toast only on the first load and clears the list when loadMode is 0.
					boolean refresh = false;
					if (!data.isEmpty()) {
						if (loadMode == 0) {
							comments.clear();
						}
						comments.addAll(data);
						refresh = true;
					} else {
						if (!isLoadMode) {
							AppUtils.showToastRes(activity, R.string.msg_nomore_fail);
						}
						if (loadMode == 0) {
							comments.clear();
							refresh = true;
						}
					}

					if (refresh) {
						commentAdapter.notifyDataSetChanged();
					}
					commentList.resetFooter();

					// A pageIndex of 0 is treated as the end and leaves startIndex unchanged; any
					// other value becomes the start of the next load.
					if(pageIndex == 0) {
						AppUtils.showToastRes(activity, R.string.msg_nomore_fail);
					} else {
						startIndex = pageIndex;
					}
				}
				
				@Override
				public void onFinish() {
					loadingDialog.dismiss();
				}
			}, userId);
		request.execute();
	}

	/**
	 * The startIndex parameter shadows the field, so the callback below writes the field through
	 * the outer-class reference.
	 */
	public void fetchBookComments(int bookId, final int startIndex, final boolean isLoadMode) 
	{
		AppContext appContext = AppUtils.getAppContext(this);
		int threadId = 0;
		Map<String,Object> params = new HashMap<String,Object>();
		params.put("ui", tagName);
		params.put("ui_id", threadId);
		params.put("bid", bookId);
		// Logged-out users are sent as user 0.
		params.put("userid", appContext.isLoggedIn() ? appContext.getUserId() : 0);
		params.put("start", startIndex);
		params.put("type", 0);
		params.put("commentid", 0);
		
		CommentRequest request = new CommentRequest(
			RequestManager2.getInstance(this).getClient(), this, ApiConfig.URL_COMMENT, params, null, false,
				new CommentRequest.CommentCallback() {
					
					@Override
					public void onResult(com.netlib.http.client.result.ApiErrorInfo error) {
					}
					
					@Override
					public void onError(com.netlib.http.client.result.ResponseInfo error) {
						// Only the error path dismisses the loading dialog in this loader.
						loadingDialog.dismiss();
					}
					
					@Override
					public void onLoaded(Object data, int loadMode, int pageIndex, int totalPages, int totalCount) {
						boolean refresh = false;
						// The callback delivers the page as an untyped Object; it is treated as a
						// list of TaskInfo.
						ArrayList<TaskInfo> comment_list = (ArrayList<TaskInfo>) data;
						if(!comment_list.isEmpty()) {
							if(loadMode == 0) {
								comments.clear();
							}
							comments.addAll(comment_list);
							refresh = true;
							BookCommentListActivity.this.startIndex = pageIndex;
						} else if (isLoadMode){
							AppUtils.showToastRes(activity, R.string.msg_nomore_fail);
						}
						
						if(refresh) {
							commentAdapter.notifyDataSetChanged();
						}
						commentList.resetFooter();
					}
				});
			
		request.execute();
	}
	
	protected boolean checkLogin() {
		return AppUtils.checkLogin(this, (PromptDialog.PromptDialogListener)null);
	}

	protected void submitComment() {
		
		// The throttle is checked before login, so a blocked tap shows no login prompt.
		if(!commentLimiter.isAllowed(this)) {
			return;
		}
		
		if (checkLogin() ) {
			
			// The time is recorded before the text is validated, so rejected input also counts
			// toward the throttle.
			commentLimiter.markActionTime();
			
			String content = commentInput.getText().toString();
			if(StringUtils.isBlank(content)){
				AppUtils.showToast(this, getString(R.string.CONTENT_IS_NULL));
			} else {
				int contentLength = content.length();
				
				// Accepts 5 to 50 UTF-16 units: 4 characters are too short, 51 too long.
				if (contentLength > 50) {
					AppUtils.showToast(this, getString(R.string.input_length_to_long));
					return;
				} else if (contentLength < 5) {
					AppUtils.showToast(this, getString(R.string.input_length_to_short));
					return;
				}
			
				// Identical text already being sent is dropped silently.
				if(content.equals(lastComment)) {
					return;
				}
				lastComment = content;
			
				AppContext appContext = AppUtils.getAppContext(this);
				int userId = appContext.getUserId();
				System.out.println("======mBookId======" + bookId);

				ThreadPublishRequest request = new ThreadPublishRequest(
					appContext, userId, bookId, lastComment, commentToken, 0,0,
					new ThreadPublishRequest.ThreadPublishListener() {
						
						@Override
						public void onSuccess(TaskInfo comment, String msg, int mode) {
							if(comment != null) {
								// The new comment goes to the top and startIndex grows by one.
								comments.add(0, comment);
								startIndex++;
								commentAdapter.notifyDataSetChanged();
							}
							commentInput.setText("");
							lastComment = "";
							AppUtils.hideKeyboard(activity);
						}
						
						@Override
						public void onFailure() {
							lastComment = "";
						}
					});
				
					 
					request.setMode(pageType); // 设置评论分类ID
					request.execute();
			
			}
		}
		
		
	}

	
	
	/**
	 * Only the token from the location answer is kept; city, province and ip are ignored.
	 */
	protected void loadUserInfo() {
		IpLocationRequest request = new IpLocationRequest(this, new IpLocationRequest.IpLocationCallback() {

				@Override
				public void onLocation(String city, String province, String token, String ip) {
					BookCommentListActivity.this.commentToken = token;
				}

				@Override
				public void onFailure() {
				}
			});
		
		request.execute();
	
	}

	
}
