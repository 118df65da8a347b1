/*
 * Lists comments for one book, given by the bookid extra, in one of two modes chosen by the type
 * extra. Mode 0 pages through CommentListTask2, and mode 1 calls the author-comment URL through
 * CommentRequest. Both loaders share the same merge rules and the pageStart cursor, and load-more
 * continues in whichever mode opened the screen. A new comment is published with
 * ThreadPublishRequest and put at the top, carrying replyTo from an IP location lookup. Results
 * from the details screen remove a comment or update its reply count in place.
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
import com.gv.djc.adapter.AuthorCommentAdapter;
import com.gv.djc.comment.CommentRequest;
import com.gv.djc.comment.RequestManager2;
import com.gv.djc.dispatch.ActionThrottle;
import com.gv.djc.model.ApiConfig;
import com.gv.djc.model.TaskInfo;
import com.gv.djc.request.CommentListTask2;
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

/**
 * 作者评论列表
 */
public class BookAuthorCommentListActivity extends BaseActivity {
	public static final String EXTRA_BOOK_ID = "bookid";

	/**
	 * Used both as the page name and as the ui parameter of author-comment requests.
	 */
	protected String pageName2 = "BookAuthorCommentListActivity";
	protected int bookId = 0;
	protected EditText commentEdit;
	/**
	 * Asked first on each submit; its action time is stamped for every allowed attempt, including
	 * attempts whose text is then rejected.
	 */
	private ActionThrottle submitGuard;
	protected RefreshListView commentsList;
	private List<TaskInfo> comments =new ArrayList<TaskInfo>();
	protected TextLoadingDialog loadingDialog;
	// 列表分页游标
	protected int pageStart;
	protected AuthorCommentAdapter commentAdapter;
	/**
	 * Text of the comment being published; an equal second submit is ignored until success or
	 * failure resets it to an empty string.
	 */
	private String lastComment;
	/**
	 * Filled by loadTargetInfo with the region from the location lookup and sent with each new
	 * comment; it stays empty until that lookup answers.
	 */
	protected String replyTo = "";
	/**
	 * Mode from the type extra; values other than typeLatest or typeHot load nothing, either at
	 * creation or on load-more.
	 */
	private int pageType=0;
	private int typeLatest=0;
	private int typeHot=1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setPageName(pageName2);
		setContentView(R.layout.book_author_comment_list);
		Intent baseIntent = getIntent();
		bookId  = baseIntent.getIntExtra(EXTRA_BOOK_ID,0);
		pageType = baseIntent.getIntExtra("type", 0);

		findViewById(R.id.back_layout).setOnClickListener(AppUtils.backClickListener(this));
		((TextView)findViewById(R.id.title_txt)).setText(getResources().getString(R.string.all_author_comment));
		commentEdit = (EditText)findViewById(R.id.comment_write_content);
		((Button)findViewById(R.id.write_btn)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				submitComment();
			}
		});
		commentEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// A null event comes from an editor action such as Done and submits directly; for
				// key events only the Enter release submits, so one key press does not send twice.
				if (event != null) {
	                if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
	                	submitComment();
	                }
	            } else{
	            	submitComment();
	            }
				// Returning true consumes every editor action, so the default keyboard handling
				// never runs.
				return true;
			}
		});

		submitGuard = new ActionThrottle();

		commentsList = (RefreshListView)findViewById(R.id.comments_list);
		commentsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Positions at or past the data size are ignored.
				if (position < comments.size()) {
					TaskInfo comment = comments.get(position);
					Intent intent = new Intent(
							activity,
							BookCommentDetailsActivity.class);
					// A positive getMessageId() opens details on getReplyToId() with getId() as
					// the target; otherwise getId() is the id.
					if(comment.getMessageId()>0){
						intent.putExtra("id", comment.getReplyToId());
						intent.putExtra("targetid", comment.getId());
					}
					else{
						intent.putExtra("id", comment.getId());
					}
					intent.putExtra("pagetype", pageType);
					// The "bookid" extra takes the comment's getTargetUserId(), not this screen's
					// bookId.
					intent.putExtra("bookid", comment.getTargetUserId());
					// Started for a result, so deletes and changed reply counts made there come
					// back through onActivityResult.
					BookAuthorCommentListActivity.this.startActivityForResult(intent, BookCommentDetailsActivity.REQUEST_DELETE);
				}
			}
		});
		commentAdapter = new AuthorCommentAdapter(this, comments,pageType, new AuthorCommentAdapter.ActionListener() {
			
			@Override
			public void onAction(int id, int color) {
				
			}
		});
		commentsList.setAdapter(commentAdapter);
		
		commentsList.setOnRefreshListener(new RefreshListView.OnLoadMoreListener() {

			@Override
			public void onLoadMore() {
				if (pageType == typeLatest) {
					loadComments(bookId, pageStart, true);
				} else if(pageType == typeHot){
					loadCommentsByBook(bookId, pageStart, true);
				}
				
				
			}
		});
		
		if (pageType == typeLatest) {
			loadComments(bookId, pageStart, false);
		} else if(pageType == typeHot){
			loadCommentsByBook(bookId, pageStart, false);
		}
		// Runs alongside the first page load; a comment sent before the lookup answers carries an
		// empty replyTo.
		loadTargetInfo();
		
		loadingDialog = new TextLoadingDialog(this, true);
		loadingDialog.show();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == BookCommentDetailsActivity.REQUEST_DELETE
				&& data != null && resultCode == Activity.RESULT_OK) {
			// A positive del_id takes priority; only without it are id and reply_count read, and a
			// zero or missing id changes nothing.
			int delId = data.getIntExtra("del_id", 0);
			if (delId > 0) {
				removeComment(delId);
			} else {
				int id = data.getIntExtra("id", 0);
				if (id > 0) {
					int cnt = data.getIntExtra("reply_count", 0);
					updateReplyCount(id, cnt);
				}
			}
		}
	}
	
	protected void removeComment(int delId) {
		int cnt = comments.size();
		for (int i = 0; i < cnt; i++) {
			TaskInfo cmt = comments.get(i);
			// Rows are matched by getId(), and only the first match is removed.
			if (cmt.getId() == delId) {
				comments.remove(i);
				commentAdapter.notifyDataSetChanged();
				break;
			}
		}
	}
	
	protected void updateReplyCount(int id, int cnt) {
		int len = comments.size();
		for (int i = 0; i < len; i++) {
			TaskInfo cmt = comments.get(i);
			if (cmt.getId() == id) {
				// setReplyCount holds the reply count shown for the row.
				cmt.setReplyCount(cnt);
				commentAdapter.notifyDataSetChanged();
				break;
			}
		}
	}

	/**
	 * Requests the page at start; on success the list is merged according to flags, and pageStart
	 * moves to nextStart so the next load-more continues from there.
	 */
	protected void loadComments(int bookId, int start, final boolean showToast) {
		AppContext appContext = AppUtils.getAppContext(this);
		new CommentListTask2(appContext, start, bookId, 0,
				appContext.getUserId(), new CommentListTask2.CommentListListener() {
					@Override
					public void onLoaded(int flags, int nextStart, int curStart,
							List<TaskInfo> comments, int total, int totalPage) {
						boolean notify = true;
						if (!comments.isEmpty()) {
							// Flag 0 replaces the list and any other value appends. For example,
							// if the first call returns nextStart 20, the next load-more asks from
							// 20 and appends its rows.
							if (flags == 0) {
								BookAuthorCommentListActivity.this.comments.clear();
							}
							BookAuthorCommentListActivity.this.comments.addAll(comments);
						} else {
							if (showToast) {
								AppUtils.showToastRes(activity, R.string.msg_nomore_fail);
							}
							// An empty refresh still clears the list, while an empty appended page
							// keeps the list and skips the adapter update.
							if (flags == 0) {
								BookAuthorCommentListActivity.this.comments.clear();// 刷新清空
							} else {
								notify = false;// 跳过刷新
							}
						}
						if (notify) {
							commentAdapter.notifyDataSetChanged();
						}
						commentsList.resetFooter();
						pageStart = nextStart;
					}

					@Override
					public void onFailure() {
						loadingDialog.dismiss();
					}
				}).execute();
	}
	
	public void loadCommentsByBook(int bookId, int start, final boolean showToast) {
		AppContext appContext = AppUtils.getAppContext(this);
		// ui carries pageName2, ui_id is always 0, and a logged-out user is sent as userid 0.
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("ui", pageName2);
		param.put("ui_id", 0);
		param.put("bid", bookId);
		param.put("userid", appContext.isLoggedIn() ? appContext.getUserId() : 0);
		param.put("start", start);
		
		CommentRequest request = new CommentRequest(RequestManager2.getInstance(this).getClient(), this, ApiConfig.URL_AUTHOR_COMMENT,
				param, null, false, new CommentRequest.CommentCallback() {
					@SuppressWarnings("unchecked")
					@Override
					public void onLoaded(Object response, int flags, int nextStart,
							int curStart, int total) {
						boolean notify = true;
						// The response is cast unchecked to a list of TaskInfo; the merge below
						// matches loadComments step for step.
						List<TaskInfo> comments = (ArrayList<TaskInfo>)response;
						if (!comments.isEmpty()) {
							if (flags == 0) {
								BookAuthorCommentListActivity.this.comments.clear();
							}
							BookAuthorCommentListActivity.this.comments.addAll(comments);
						} else {
							if (showToast) {
								AppUtils.showToastRes(activity, R.string.msg_nomore_fail);
							}
							if (flags == 0) {
								BookAuthorCommentListActivity.this.comments.clear();// 刷新清空
							} else {
								notify = false;// 跳过刷新
							}
						}
						if (notify) {
							commentAdapter.notifyDataSetChanged();
						}
						commentsList.resetFooter();
						pageStart = nextStart;
					}

					@Override
					public void onResult(com.netlib.http.client.result.ApiErrorInfo status) {
					}
					
					@Override
					public void onError(com.netlib.http.client.result.ResponseInfo e) {
						loadingDialog.dismiss();
					}
				});
		request.execute();
	}

	
    protected boolean ensureLoggedIn() {
        return AppUtils.checkLogin(this, (PromptDialog.PromptDialogListener)null);
    }
    
	protected void submitComment() {
		// The throttle is asked before the login check, so a refused attempt never calls
		// checkLogin.
		if (submitGuard.isAllowed(this) && ensureLoggedIn()) {
			submitGuard.markActionTime();
			String content = commentEdit.getText().toString();
			// Text must be non-blank and 5 to 50 characters long; for example, 4 characters give
			// the too-short toast and 51 give the too-long one.
			if (StringUtils.isBlank(content)) {
				AppUtils.showToast(this, getString(R.string.CONTENT_IS_NULL));
			} else if (content.length() > 50) {
				AppUtils.showToast(this,
						getString(R.string.input_length_to_long));
			} else if (content.length()<5) {
				AppUtils.showToast(this,
						getString(R.string.input_length_to_short));
			} else if (!content.equals(lastComment)) {
				// Text equal to the pending comment is dropped silently, which stops a double send
				// while the first request is running.
				lastComment = content;
				AppContext appContext = AppUtils.getAppContext(this);
				int uid = appContext.getUserId();
				new ThreadPublishRequest(appContext, uid, bookId,
						lastComment, replyTo, 0, 0,
						new ThreadPublishRequest.ThreadPublishListener() {
							@Override
							public void onSuccess(TaskInfo comment,
									String pageName, int pointCount) {
								if (comment != null) {
									BookAuthorCommentListActivity.this.comments.add(0, comment);
									// One more row now comes before the next page, so pageStart is
									// advanced by one to match.
									pageStart++;
									commentAdapter.notifyDataSetChanged();
								}
								commentEdit.setText("");
								lastComment = "";
								AppUtils.hideKeyboard(activity);
							}

							@Override
							public void onFailure() {
								// Clearing lastComment on failure lets the same text be sent
								// again; the box keeps its text.
								lastComment = "";
							}
						}).execute();
			}
		}
	}

	protected void loadTargetInfo() {
		new IpLocationRequest(this, new IpLocationRequest.IpLocationCallback() {
			
			@Override
			public void onLocation(String country, String area,
					String region, String city) {
				// Only the region is kept; a failed lookup leaves replyTo empty.
				replyTo= region;
			}
			
			@Override
			public void onFailure() {
			}
		}).execute();
	}

}
