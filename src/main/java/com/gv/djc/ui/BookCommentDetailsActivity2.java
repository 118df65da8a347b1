/*
 * Shows one comment with its replies and lets the user reply, delete their own comment or report
 * someone else's. onCreate reads the comment id from the intent, shows a loading dialog and starts
 * loadComment, which fills the header and then chains loadReplies for the first page. loadCount
 * counts finished loads, and the dialog closes at two. Pulling down reloads the comment and
 * replies from cursor 0, and pulling up pages on from cursor. replyTarget decides which entry a
 * new reply answers. finishWithResult hands the new reply count back to the caller when something
 * changed.
 */
package com.gv.djc.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.facebook.drawee.view.SimpleDraweeView;
import com.gv.app.AppContext;
import com.gv.app.R;
import com.gv.djc.adapter.CommentReplyAdapter;
import com.gv.djc.adapter.CommentReplyAdapter.CommentReplyListener;
import com.garmelor.api.ApiUtils;
import com.gv.djc.model.TaskInfo;
import com.gv.djc.dispatch.ActionThrottle;
import com.gv.djc.request.CommentActionRequest;
import com.gv.djc.request.CommentLikeTask;
import com.gv.djc.request.CommentLikeTask.LikeCallback;
import com.gv.djc.request.CommentListRequest4;
import com.gv.djc.request.CommentListRequest4.CommentListListener;
import com.gv.djc.request.CommentPageRequest2;
import com.gv.djc.request.CommentPageRequest2.CommentPageListener;
import com.gv.djc.request.IpLocationRequest;
import com.gv.djc.request.IpLocationRequest.IpLocationCallback;
import com.gv.djc.request.ThreadPublishRequest;
import com.gv.djc.request.ThreadPublishRequest.ThreadPublishListener;
import com.gv.djc.util.AppUtils;
import com.gv.djc.util.StringUtils;
import com.gv.djc.widget.PromptDialog;
import com.gv.djc.widget.PromptDialog.PromptDialogListener;
import com.gv.djc.widget.SelectDialog;
import com.gv.djc.widget.SelectDialog.SelectListener;
import com.gv.djc.widget.TextLoadingDialog;

import common.lee.pullrefresh.ui.PullToRefreshListView;
import common.lee.pullrefresh.ui.PullToRefreshBase;

import java.util.ArrayList;
import java.util.List;

public class BookCommentDetailsActivity2 extends BaseActivity {
	public static final String EXTRA_ID = "id";
	public static final String EXTRA_DEL_ID = "del_id";
	public static final String EXTRA_REPLY_COUNT = "reply_count";
	public static int REQUEST_DETAIL = 200;
	public static int REQUEST_DELETE = 201;
	
	/**
	 * Id from the intent, or -1 if absent. The first load, pull-down reloads and reports use it,
	 * while reply pages and deletion use the loaded comment's own id.
	 */
	private int commentId = -1;

	/**
	 * Gates submitComment: isAllowed is checked first and markActionTime stamps each attempt that
	 * passes the login check.
	 */
	private ActionThrottle submitLimiter;

	protected View footerView;
	private EditText commentEdit;
	private Button writeButton;
	
	private PullToRefreshListView listView;
	private com.gv.djc.adapter.CommentReplyAdapter adapter;
	/**
	 * Null until loadComment delivers a non-empty result, and replaced on every reload.
	 */
	private TaskInfo comment; // 当前评论,回复主楼的时候使用

	/**
	 * Reply paging position: it is reset to 0 on pull down, replaced by each page's nextStart, and
	 * raised to a newly posted reply's id if that is larger.
	 */
	private int cursor;
	/**
	 * Counts finished loads for dismissLoadingIfDone: the comment load and the reply load each add
	 * one, so the pair reaches 2 and closes the dialog.
	 */
	private int loadCount;

	protected TextLoadingDialog loadingDialog;

	private View headView;

	private SimpleDraweeView avatarView;
	private TextView nameText;
	private TextView timeText;
	private TextView commentText;
	private TextView commentNumText;

	private TaskInfo replyTarget;// 当前回复的对象

	private View deleteView;
	private PromptDialog deleteDialog;
	
	private View reportView;
	private SelectDialog reportDialog;
	private String[] reportOptions;
	
	/**
	 * Set when a reply is posted or deleted; finishWithResult returns a result only when it is
	 * true.
	 */
	private boolean dataChanged = false;
	
	private List<TaskInfo> comments = new ArrayList<TaskInfo>();
	private String replyToName = "";
	private static final int PAGE_SIZE = 2;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setPageName("BookCommentDetailsActivity");
		setContentView(R.layout.book_author_comment_details);
		
		// 获取数据
		commentId = getIntent().getIntExtra(EXTRA_ID, -1);
		loadingDialog = new TextLoadingDialog(this, true);
		loadingDialog.show();
		
		submitLimiter = new ActionThrottle();
		
		// Only the comment load and its chained reply load count toward closing the dialog;
		// loadUserInfo does not.
		loadComment(commentId, true);
		loadUserInfo();
		
		findViewById(R.id.back_layout).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finishWithResult();
			}
		});
		
		final TextView title = TextView.class.cast(findViewById(R.id.title_txt));
		title.setText(R.string.comment_detail_head_title);
		
		
		
		footerView = findViewById(R.id.comment_dialog_footer);
		commentEdit = (EditText) findViewById(R.id.comment_write_content);
		commentEdit.setOnEditorActionListener(new OnEditorActionListener(){
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// A hardware key event submits only on Enter key-up; a null event, as the soft
				// keyboard sends, submits at once. Returning true consumes the action either way.
				if(event != null){
					if(event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP){
						submitComment();
		            }
				} else {
					submitComment();
				}
				return true;
				
			}
			
		});

		writeButton = (Button) findViewById(R.id.write_btn);		
		writeButton.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				submitComment();
			}
		});

		headView = findViewById(R.id.comment_detail_dialog_head);
		headView.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (!listView.isPullRefreshing() || !listView.isPullLoading()) {
					ListView.class
							.cast(listView.getRefreshableView())
							.setSelection(0);
				}
			}
		});

		listView = new PullToRefreshListView(this);
		listView.init();
		LinearLayout main_place_layout = LinearLayout.class
				.cast(findViewById(R.id.place_layout_id));
		main_place_layout.addView(listView);

		listView.setPullLoadEnabled(true);
		listView.setPullRefreshEnabled(true);
		ListView.class.cast(listView.getRefreshableView()).setCacheColorHint(0);
		ListView.class.cast(listView.getRefreshableView()).setDivider(getResources().getDrawable(R.drawable.padding_black_line));
		int padding = (int)getResources().getDimension(R.dimen.space_10);
		ListView.class.cast(listView.getRefreshableView()).setPadding(padding, 0, padding, 0);
		int dividerHeight = (int)getResources().getDimension(R.dimen.point_5);
		ListView.class.cast(listView.getRefreshableView()).setDividerHeight(dividerHeight);
		ListView.class.cast(listView.getRefreshableView()).setSelector(R.drawable.sel_background);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Resetting the cursor first makes the chained reply load in loadComment start at
				// 0 as a refresh, so the list is cleared and refilled.
				cursor = 0;
				loadComment(commentId, false);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Continues from the current cursor without clearing; an empty page shows the
				// no-more toast.
				loadReplies(commentId, cursor, false);
			}
		});
		ListView.class.cast(listView.getRefreshableView()).setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The row position indexes comments directly; choosing a row clears the input and
				// names that reply's author in the hint.
				replyTarget = comments.get(position);
				if (replyTarget != null) {
					updateReplyHint(replyTarget.getUserName(), false);
				}
			}
		});
		adapter = new CommentReplyAdapter(this, comments, 0, new CommentReplyListener(){

			@Override
			public void onReplyClick(View view, TaskInfo comment) {
				replyTarget = comment;
				if (replyTarget != null) {
					updateReplyHint(replyTarget.getUserName(), false);
				}

			}

			@Override
			public void onCommentDeleted(int index, int deletedId) {
				// If the deleted reply was the current target, replies fall back to the main
				// comment. Its reply count never goes below 0: 1 becomes 0,
				// and 0 stays 0.
				if (replyTarget != null && replyTarget.getId() == deletedId) {
					replyToMainComment();
				}
				int nextStatus = comment.getReplyCount() - 1 ;
				if(nextStatus < 1){
					nextStatus = 0;
				}
				comment.setReplyCount(nextStatus);
				dataChanged = true;
				commentNumText.setText(comment.getReplyCount()+ ""); 
			}

		});
		ListView.class.cast(listView.getRefreshableView()).setAdapter(adapter);
		
		avatarView = (SimpleDraweeView) findViewById(R.id.head_comment_img);
		nameText = (TextView) findViewById(R.id.name_comment_txt);
		timeText = (TextView) findViewById(R.id.time_comment_txt);
		commentText = (TextView) findViewById(R.id.comment_txt);
		commentNumText = (TextView) findViewById(R.id.comment_num_txt);
		
		findViewById(R.id.edit_layout).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				replyToMainComment();
			}
		});
		
		findViewById(R.id.layout_comment_detail).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				replyToMainComment();
			}
		});
		
		deleteDialog = new PromptDialog(this, true);
		deleteDialog.setCancelText(R.string.no);
		deleteDialog.setConfirmText(R.string.yes);
		deleteDialog.setMessage(R.string.del_comment_confirm);
		
		deleteView = findViewById(R.id.delete_main_comment);
		deleteView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Deletion needs canDelete, a login, and the user id equal to getUserId. The
				// listener is set again on each click.
				if(comment.getClickThrottle().tryAct(activity)){
					final AppContext appContext = AppUtils.getAppContext(activity);
					if(appContext.isLoggedIn() && appContext.getUserId() == comment.getUserId()){
						deleteDialog.setPromptListener(new PromptDialogListener(){
	
						@Override
						public void onShow(PromptDialog dialog) {
						}
						
						@Override
						public void onDismiss(PromptDialog dialog) {
						}
						@Override
						public void onConfirm(PromptDialog dialog) {
							// Confirming starts a CommentLikeTask with the user and comment ids.
							// On onLiked, the status goes into
							// BookNewDetailsActivity.sPendingCount and back to the caller as
							// EXTRA_DEL_ID with RESULT_OK, and the screen closes without passing
							// through finishWithResult.
							CommentLikeTask task = new CommentLikeTask(activity, appContext.getUserId(), comment.getId(), new LikeCallback() {
								public void onLiked(int id, int status, boolean isLike) {
									BookNewDetailsActivity.sPendingCount = status;
									
									Intent data = new Intent();
									data.putExtra(EXTRA_DEL_ID, status);
									setResult(RESULT_OK, data);
									finish();
								}
							});
							task.startTask();
						}
						
						@Override
						public void onCancel(PromptDialog dialog) {
						}
					});
					deleteDialog.show();

				}
					
				}
			}
		});
		
		reportOptions = getResources().getStringArray(R.array.report_comment);
		reportView = findViewById(R.id.report_main_comment);
		reportView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(AppUtils.checkNetwork(activity)){
					// The dialog is built on the first tap and reused afterwards, with its
					// selection reset to -1 each time.
					if(reportDialog == null){
						reportDialog = new SelectDialog(activity, -1, reportOptions, new SelectListener(){

							@Override
							public void onItemSelected(int index) {
								final AppContext appContext = AppUtils.getAppContext(activity);
								// The chosen option index is sent along with commentId from the
								// intent.
								CommentActionRequest task = new CommentActionRequest(activity, appContext.getUserId(), commentId, index);
								task.startTask();
							}

							@Override
							public void onCancel() {
							}
						});
						reportDialog.setDialogTitle(R.string.report_title);
					}else{
						reportDialog.setSelected(-1);
					}
					reportDialog.show();
				}
			}
		});
	}

	protected void submitComment() {
		if(!submitLimiter.isAllowed(this)){
			return;
		}
		if(!checkLoggedIn()){
			return;
		}
		
		// 检查是否频繁操作
		submitLimiter.markActionTime();
		
		String content = commentEdit.getText().toString();
		if(StringUtils.isBlank(content)){
			AppUtils.showToast(this, getString(R.string.CONTENT_IS_NULL));
			return;
		}
		// At most 50 characters are accepted; for example, 51 characters shows
		// input_length_to_long and nothing is sent.
		if(content.length() > 50){
			AppUtils.showToast(this, getString(R.string.input_length_to_long));
			return;
		}
		
		// 发表评论
		AppContext app = AppUtils.getAppContext(this);
		int userId = app.getUserId();
		// Nothing is sent while replyTarget is null, which holds until the comment has loaded,
		// since refreshHeader targets it, or a row is chosen.
		if(replyTarget != null){
			
			// The target's id and the main comment's id are both sent, so a reply to a reply still
			// carries the main comment's id; replyToName is sent with it.
			ThreadPublishRequest task = new ThreadPublishRequest(app, userId, 0, content, replyToName, replyTarget.getId(), comment.getId(), new ThreadPublishListener(){
				@Override
				public void onSuccess(TaskInfo task, String result, int status) {
					if(task != null){
						// The new reply goes to the top. The cursor only moves up to the reply's
						// id, never down.
						comments.add(0, task);
						if(cursor < task.getId()){
							cursor = task.getId();
						}
						adapter.notifyDataSetChanged();
						
						// The status returned with the new reply becomes the reply count shown in
						// the header.
						comment.setReplyCount(status);
						dataChanged = true;
						commentNumText.setText(status+ ""); // 更新为现在的状态

					}
					// Runs even when no reply came back. The hint and replyTarget are left as they
					// were, so the next reply answers the same target.
					updateReplyHint("", true);
				}

				@Override
				public void onFailure() {
				}
			});
			task.startTask();
		}
	}
	
	/**
	 * Both paths throw away the typed text; only the non-clear path sets a hint naming who will be
	 * answered.
	 */
	private void updateReplyHint(String name, boolean clear){
		if(clear){
			commentEdit.setText("");
			AppUtils.hideKeyboard(this);
		}else{
			commentEdit.setText("");
			String hint = "你对 " + name + " 说:";
			commentEdit.setHint(hint);
		}
	}

	/**
	 * A non-empty result replaces comment, redraws the header and requests the first reply page
	 * from the current cursor as a refresh. An empty result on the first load closes the screen
	 * with a toast, while on a pull down it only ends the refresh.
	 */
	protected void loadComment(int id, final boolean isRefresh) {
		AppContext app = AppUtils.getAppContext(this);
		int userId = app.getUserId();
		CommentListRequest4 task = new CommentListRequest4(app, 0, 0, id, new CommentListListener(){
			@Override
			public void onComments(int totalTime, int type, int totalPage, List<TaskInfo> list, int status, int cursor) {
				if(!list.isEmpty()){
					comment = list.get(0);
					refreshHeader();
					// Replies are requested by the loaded comment's id, not by commentId.
					loadReplies(comment.getId(), BookCommentDetailsActivity2.this.cursor, true);
				}else{ // 此评论不存在了
					if (!isRefresh) {
						listView.onPullDownRefreshComplete();
						AppUtils.showToast(BookCommentDetailsActivity2.this, R.string.msg_nomore_fail);
					} else {
						// No reply load will follow, so the count is forced to 2 to close the
						// dialog.
						loadCount = 2;
						dismissLoadingIfDone();
						AppUtils.showToast(BookCommentDetailsActivity2.this, R.string.not_have_comment);
						finish();
					}
				}
				
			}

			@Override
			public void onFinish() {
				loadCount ++;
				dismissLoadingIfDone();
				// onFinish comes before onComments, so a load that brought no comment is seen after it.
				listView.post(new Runnable() {
					public void run() {
						// Still null means no reply load was chained, so nothing else would close
						// the dialog.
						if (comment == null) {
							loadCount = 2;
							dismissLoadingIfDone();
						}
					}
				});
			}
		}, userId);
		task.startTask();
	}

	
	/**
	 * Does nothing until the comment has loaded.
	 */
	protected void replyToMainComment(){
		if(comment != null){
			replyTarget = comment;
			updateReplyHint(replyTarget.getUserName(), false);
		}
	}
	/**
	 * This also retargets replies to the main comment, which clears the input box. The avatar URI
	 * comes from getAvatarUrl, the text from getContent, the time from getCreatedAt and the reply
	 * count from getReplyCount.
	 */
	protected void refreshHeader(){
		replyToMainComment();

		Uri uri = Uri.parse(comment.getAvatarUrl());
		avatarView.setImageURI(uri);
		nameText.setText(comment.getUserName());
		String time = ApiUtils.formatTime(comment.getCreatedAt());
		timeText.setText(time);
		commentText = TextView.class.cast(findViewById(R.id.comment_txt));
		commentText.setText(comment.getContent() + "");
		commentNumText.setText(comment.getReplyCount() + "");
		
		
		final AppContext appContext = AppUtils
				.getAppContext(BookCommentDetailsActivity2.this);
		int userId = appContext.getUserId();
		if (userId == comment.getUserId()) { // 删除只有自己的才能删除
			deleteView.setVisibility(View.VISIBLE);
			reportView.setVisibility(View.GONE);
		}else{
			deleteView.setVisibility(View.GONE);
			reportView.setVisibility(View.VISIBLE);
		}
		
	}
	
	/**
	 * The callback's own isRefresh flag decides the outcome. True clears comments before appending
	 * the page and ends the pull down, while false only appends and ends the pull up. For example,
	 * a refresh returning 2 replies clears the list, adds both and notifies the adapter. cursor
	 * takes nextStart even for an empty page.
	 */
	protected void loadReplies(int id, int start, final boolean isRefresh){
		AppContext app = AppUtils.getAppContext(this);
		int userId = app.getUserId();
		CommentPageRequest2 task = new CommentPageRequest2(app, id, start, PAGE_SIZE , isRefresh, new CommentPageListener(){
			@Override
			public void onComments(int parentId, int offset, int nextStart, List<TaskInfo> list, boolean isRefresh) {
				boolean changed = false;
				if(isRefresh){
					changed = true;
					comments.clear();
				}
				
				if (!list.isEmpty()) {
					changed = true;
					comments.addAll(list);
				} else { // 没有数据了
					if (!isRefresh) {
						AppUtils.showToast(BookCommentDetailsActivity2.this, R.string.msg_nomore_fail);
					}
				}
				// 停止刷新
				if (isRefresh) {
					listView.onPullDownRefreshComplete();
				} else {
					listView.onPullUpRefreshComplete();
				}
				if(changed){
					adapter.notifyDataSetChanged();
				}
				cursor = nextStart;
			}

			@Override
			public void onFinish() {
				loadCount ++;
				dismissLoadingIfDone();
			}

			@Override
			public void onSuccess(boolean isRefresh) {
			}

			@Override
			public void onFailure(boolean isRefresh) {
			}
		}, userId);
		task.startTask();
	}

	/**
	 * At 2 or more the dialog is dismissed and the count reset to 0, so the next pair of loads
	 * counts afresh.
	 */
	private void dismissLoadingIfDone(){
		if(loadCount >= 2){
			loadingDialog.dismiss();
			loadCount = 0;
		}
	}
	

	private boolean checkLoggedIn(){
		// Called with a null listener; a false result makes submitComment stop.
		return AppUtils.checkLogin(this, (PromptDialogListener)null);
	}
	protected void loadUserInfo(){
		IpLocationRequest task = new IpLocationRequest(this, new IpLocationCallback(){
			@Override
			public void onLocation(String ip, String ret, String country,
					String city) {
				// The country value is kept and sent with later replies; it stays empty if the
				// lookup fails or has not returned.
				replyToName = country;
			}

			@Override
			public void onFailure() {
			}
		});
		task.startTask();
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	@Override
	protected void onBackKeyPressed() {
		super.onBackKeyPressed();
		// The Back key and the title bar's back button both go through finishWithResult.
		finishWithResult();
	}
	
	/**
	 * A result is set only when a comment is loaded and dataChanged is true; otherwise the
	 * activity finishes with no result, which Android reports as RESULT_CANCELED. For example,
	 * after one posted reply the caller gets the comment id and the new reply count.
	 */
	private void finishWithResult(){
		if(comment != null && dataChanged){
			Intent data = new Intent();
			data.putExtra(EXTRA_ID, comment.getId());
			data.putExtra(EXTRA_REPLY_COUNT, comment.getReplyCount());
			setResult(RESULT_OK, data);
		}
		finish();
	}

}
