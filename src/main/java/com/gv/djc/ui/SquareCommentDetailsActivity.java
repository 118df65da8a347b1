/*
 * Shows one square comment with its replies and lets the user reply to it, praise it, report it or
 * delete it. onCreate reads the comment id, book id, target id and page type from the Intent and
 * wires the views. It then calls loadCommentDetail, which binds the main comment into the header.
 * Once that succeeds, loadCommentList fills commentList for CommentAdapter2: pulling down prepends
 * replies starting from lastReplyId, and loading more appends them starting from maxCommentId.
 * Sending a reply or deleting one sets hasChanged, and finishWithResult then hands the main
 * comment's id and reply count back to the caller.
 */
package com.gv.djc.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.netlib.http.client.result.ApiErrorInfo;
import com.netlib.http.client.result.ResponseInfo;
import com.facebook.drawee.view.SimpleDraweeView;
import com.gv.app.AppContext;
import com.gv.app.ApiException;
import com.gv.app.R;
import com.gv.djc.adapter.CommentAdapter2;
import com.garmelor.api.ApiUtils;
import com.gv.djc.comment.CommentRequest;
import com.gv.djc.comment.FloorRequest;
import com.gv.djc.comment.RequestManager2;
import com.gv.djc.dispatch.ActionThrottle;
import com.gv.djc.model.ApiError;
import com.gv.djc.model.AppUrls;
import com.gv.djc.model.TaskInfo;
import com.gv.djc.request.CommentActionRequest;
import com.gv.djc.request.CommentDeleteRequest;
import com.gv.djc.request.CommentLikeTask;
import com.gv.djc.request.IpLocationRequest;
import com.gv.djc.request.ThreadPublishRequest;
import com.gv.djc.util.AppUtils;
import com.gv.djc.util.BaseRequest;
import com.gv.djc.util.StringUtils;
import com.gv.djc.widget.PromptDialog;
import com.gv.djc.widget.RefreshpullListView;
import com.gv.djc.widget.SelectDialog;
import com.gv.djc.widget.TextLoadingDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SquareCommentDetailsActivity extends BaseActivity {

	public static int REQUEST_DELETE = 200;
	public static int REQUEST_REPLY = 201;

	public static final String EXTRA_ID = "id";
	public static final String EXTRA_REPLY_COUNT = "reply_count";
	public static final String EXTRA_DEL_ID = "del_id";

	protected View footerView;
	protected TextLoadingDialog loadingDialog;

	private CheckedTextView praiseView;
	private ImageView authorImage;
	private TextView nameView;
	private TextView floorView;
	private TextView timeView;
	private TextView commentTextView;
	private TextView commentCountView;
	private RefreshpullListView listView;

	private CommentAdapter2 commentAdapter;
	private List<TaskInfo> commentList = new ArrayList<TaskInfo>();
	private PromptDialog confirmDialog;
	private SelectDialog reportDialog;

	private SimpleDraweeView avatarView;
	private View deleteView;
	private View reportView;
	private View headView;

	private EditText commentInput;

	private String[] reportReasons;

	private int loadState;
	private int commentId = -1;

	private int bookId, targetId, pageType;

	private String replyTargetName = "";

	private static final int SQUARE_TYPE = 2;
	
	/**
	 * 1 when the main comment is already praised, set from getPraised in bindDetailView or after a
	 * praise request returns; praiseComment refuses a second praise while it is 1.
	 */
	int praisedState = 0;
	int praisedChanged = 0;

	private int currentUserId;
	private ActionThrottle sendGuard;
	private Button sendButton;

	/**
	 * Start id for pull-down reply loads. It begins as the Intent's target id, rises to the id of
	 * any reply sent here, and is replaced by the lastId of accepted initial or pull-down
	 * responses.
	 */
	private int lastReplyId;
	
	/**
	 * Set after a reply is sent or deleted; finishWithResult returns a result only when it is
	 * true.
	 */
	private boolean hasChanged = false;//判断这条评论是否被改变

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setPageName("BookCommentDetailsActivity");
		setContentView(R.layout.square_comment_details);

		Intent i = getIntent();
		commentId = i.getIntExtra(EXTRA_ID, -1);
		bookId = i.getIntExtra("bookid", 0);
		targetId = i.getIntExtra("targetid", 0);
		pageType = i.getIntExtra("pagetype", 0);
		currentUserId = AppUtils.getAppContext(this).getUserId();

		// The first reply fetch, made from the loadCommentDetail callback, starts from the target
		// id given by the caller.
		lastReplyId = targetId;

		// The dialog stays up while the detail loads; it is dismissed on a request error or when
		// the detail comes back empty.
		loadingDialog = new TextLoadingDialog(this, true);
		loadingDialog.show();
		sendGuard = new ActionThrottle();
		loadCommentDetail(commentId, bookId, true);
		loadSettings();

		findViewById(R.id.back_layout).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finishWithResult();
					}
				});
		((TextView) findViewById(R.id.title_txt))
				.setText(R.string.comment_detail_head_title);
		footerView = findViewById(R.id.comment_dialog_footer);
		commentInput = (EditText) findViewById(R.id.comment_write_content);
		commentInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {

				// A null event comes from a soft-keyboard action and sends at once. A hardware
				// Enter sends only on ACTION_UP, so the key-down does not send a second time.
				// Returning true consumes the action in every case.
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
		sendButton = (Button) findViewById(R.id.write_btn);
		sendButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				sendComment();
			}
		});
		headView = findViewById(R.id.comment_detail_dialog_head);
		// Setting a listener makes the header clickable, so taps on it are consumed and do
		// nothing, instead of reaching the parent's replyToMain listener.
		headView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		listView = (RefreshpullListView) findViewById(R.id.refreshListView);
		listView.setIsPullEnable(true);
		listView.setCacheColorHint(0);
		int spaceSize = (int) getResources().getDimension(R.dimen.space_10);
		listView.setPadding(0, 0, 0, 0);
		int pointSize = (int) getResources().getDimension(R.dimen.point_5);
		listView.setSelector(R.drawable.sel_background);
		listView.setOnRefreshListener(new RefreshpullListView.OnLoadMoreListener() {

			@Override
			public void onLoadMore() {
				// Until the detail has loaded there is no comment to page through, so the footer
				// is only reset.
				if (mainComment == null) {
					listView.resetFooter();
					return;
				}
				// Type 1 asks for replies after maxCommentId, and the callback appends them.
				loadCommentList(mainComment.getId(), maxCommentId, true, 1,false);
			}
		});
		listView.setmOnpullListener(new RefreshpullListView.OnPullDownListener() {

			@Override
			public void onPullDown() {
				if (mainComment == null) {
					listView.resetHeader();
					return;
				}
				// Type 0 asks for replies starting from lastReplyId, and the callback inserts them
				// at the front of the list.
				loadCommentList(mainComment.getId(), lastReplyId, false, 0,false);
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A tapped reply becomes the target of the next sent reply, and the input hint
				// names its author.
				selectedComment = commentList.get(position);
				if (selectedComment != null) {
					setReplyHint(selectedComment.getUserName(), false);
				}
			}
		});
		commentAdapter = new CommentAdapter2(this, commentList, pageType,
				new CommentAdapter2.OnCommentActionListener() {

					@Override
					public void onReply(View view, TaskInfo taskInfo) {
						selectedComment = taskInfo;
						if (selectedComment != null) {
							setReplyHint(selectedComment.getUserName(), false);
						}
					}

					@Override
					public void onDeleted(int position, int notId) {
						// If the removed reply was the current reply target, the target falls back
						// to the main comment.
						if (selectedComment != null
								&& selectedComment.getId() == notId) {
							replyToMain();
						}

						// The count is floored at zero: 1 becomes 0, and 0 would become -1 but is
						// clamped to 0.
						int newReplies = mainComment.getReplyCount() - 1;
						if (newReplies < 1) {
							newReplies = 0;
						}
						mainComment.setReplyCount(newReplies);
						hasChanged = true;
						commentCountView.setText("" + mainComment.getReplyCount());
					}
				});
		listView.setAdapter(commentAdapter);

		floorView = (TextView) findViewById(R.id.floor_comment_txt);
		avatarView = (SimpleDraweeView) findViewById(R.id.head_comment_img);
		authorImage = (ImageView) findViewById(R.id.author_img);
		nameView = (TextView) findViewById(R.id.name_comment_txt);
		timeView = (TextView) findViewById(R.id.time_comment_txt);
		commentTextView = (TextView) findViewById(R.id.comment_txt);
		commentCountView = (TextView) findViewById(R.id.comment_num_txt);
		praiseView = (CheckedTextView) findViewById(R.id.square_hot_item_praise);
		praiseView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				praiseComment();
			}
		});
		findViewById(R.id.edit_layout).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						replyToMain();
					}
				});
		findViewById(R.id.layout_comment_detail).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						replyToMain();
					}
				});

		confirmDialog = new PromptDialog(this, true);
		confirmDialog.setCancelText(R.string.no);
		confirmDialog.setConfirmText(R.string.yes);
		confirmDialog.setMessage(R.string.del_comment_confirm);
		deleteView = findViewById(R.id.delete_main_comment);
		deleteView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// delete
				if (!mainComment.getClickThrottle().tryAct(activity)) {
					return;
				}
				final AppContext appContext = AppUtils.getAppContext(activity);
				if (!appContext.isLoggedIn()) {
					return;
				}
				if (appContext.getUserId() != mainComment.getUserId()) {
					return;
				}

				confirmDialog
						.setPromptListener(new PromptDialog.PromptDialogListener() {

							@Override
							public void onDismiss(PromptDialog dialog) {
							}

							@Override
							public void onShow(PromptDialog dialog) {
							}

							@Override
							public void onConfirm(PromptDialog dialog) {
								// Confirming starts a CommentLikeTask with the user id and the
								// main comment id, in the current page type's mode. Its callback
								// stores pendingHate in BookNewDetailsActivity.sPendingCount,
								// returns it as EXTRA_DEL_ID and closes the screen. This path
								// skips finishWithResult, so EXTRA_ID and EXTRA_REPLY_COUNT are
								// not set.
								CommentLikeTask ab = new CommentLikeTask(
										activity, appContext.getUserId(),
										mainComment.getId(),
										new CommentLikeTask.LikeCallback() {

											@Override
											public void onLiked(
													int pendingLove,
													int pendingHate, boolean b) {
												BookNewDetailsActivity.sPendingCount = pendingHate;
												Intent res = new Intent();
												res.putExtra(EXTRA_DEL_ID,
														pendingHate);
												setResult(RESULT_OK, res);
												finish();
											}
										});
								ab.setMode(pageType);
								ab.startTask();
							}

							@Override
							public void onCancel(PromptDialog dialog) {
							}
						});
				confirmDialog.show();
			}
		});


		reportReasons = getResources()
				.getStringArray(R.array.report_comment);
		reportView = findViewById(R.id.report_main_comment);
		reportView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!AppUtils.checkLoginState(activity)) {
					return;
				}
				// The dialog is built once and reused; each later opening resets the selection to
				// -1 so that no reason is preselected.
				if (reportDialog == null) {
					reportDialog = new SelectDialog(activity,
							-1, reportReasons,
							new SelectDialog.SelectListener() {

								@Override
								public void onCancel() {
								}

								@Override
								public void onItemSelected(int position) {
									AppContext appContext = AppUtils
											.getAppContext(activity);
									// The chosen position indexes the report_comment string array.
									// It is sent with the Intent's comment id, not the loaded main
									// comment's id.
									CommentActionRequest car = new CommentActionRequest(
											activity, appContext.getUserId(),
											commentId, position);
									car.setActionType(pageType);
									car.startTask();
								}
							});
					reportDialog
							.setTitle(R.string.report_title);
				} else {
					reportDialog.setSelected(-1);
				}
				reportDialog.show();
			}
		});
	}

	protected void sendComment() {
		// The throttle time is marked before the content is checked, so a blank or overlong send
		// still starts the throttle window.
		if (!sendGuard.isAllowed(this)) {
			return;
		}
		if (!checkLogin()) {
			return;
		}

		sendGuard.markActionTime();
		String content = commentInput.getText().toString();

		if (StringUtils.isBlank(content)) {
			AppUtils.showTip(this, getString(R.string.CONTENT_IS_NULL));
			return;
		}
		// Input of 51 or more characters is rejected with a tip; exactly 50 passes.
		if (content.length() > 50) {
			AppUtils.showTip(this, getString(R.string.input_length_to_long));
			return;
		}
		AppContext appContext = AppUtils.getAppContext(this);
		int userId = appContext.getUserId();
		// selectedComment is first set by replyToMain from bindDetailView, so sends before the
		// detail has loaded do nothing.
		if (selectedComment != null) {
			// The reply goes to selectedComment under mainComment, carrying replyTargetName, which
			// loadSettings fills with the location string.
			ThreadPublishRequest request = new ThreadPublishRequest(appContext,
					userId, 0, content, replyTargetName,
					selectedComment.getId(), mainComment.getId(),
					new ThreadPublishRequest.ThreadPublishListener() {

						@Override
						public void onSuccess(TaskInfo comment, String replyTo,
								int replyCount) {
							if (comment != null) {
								commentList.add(comment);
								// lastReplyId only moves upward, so a later pull-down starts after
								// the newest reply sent here.
								if (lastReplyId < comment.getId()) {
									lastReplyId = comment.getId();
								}
								commentAdapter.notifyDataSetChanged();
								// The reply count comes from the server's value rather than a
								// local increment.
								mainComment.setReplyCount(replyCount);
								hasChanged =true;
								commentCountView.setText(""
										+ replyCount);
							}
							// The input is cleared and the keyboard hidden even when no comment
							// object came back.
							setReplyHint("", true);
						}

						@Override
						public void onFailure() {
						}
					});
			request.setMode(SQUARE_TYPE);
			request.startTask();
		}
	}

	/**
	 * reset clears the text and hides the keyboard but keeps the old hint. Otherwise the text is
	 * cleared and the hint names replyName as the person being replied to.
	 */
	private void setReplyHint(String replyName, boolean reset) {
		if (reset) {
			commentInput.setText("");
			AppUtils.hideSoftInput(this);
		} else {
			commentInput.setText("");
			String prompt = "你对 " + replyName+" 说:";
			commentInput.setHint(prompt);
		}

	}

	/**
	 * maxId from the latest initial or load-more response. A later response with the same maxId is
	 * treated as having nothing new.
	 */
	private int maxCommentId;
	/**
	 * lastId of the latest accepted reply response; a response repeating it is rejected as a
	 * duplicate load.
	 */
	private int lastPage;

	public void loadCommentDetail(final int commentId, final int bookId,
			final boolean loadAll) {
		// Without a network the method returns after a toast, and the loading dialog opened in
		// onCreate stays up.
		if (!AppUtils.getAppContext(this).isNetworkConnected()) {
			AppUtils.showToast(this,
					"网络连接异常，请检查网络设置", 2000);
			return;
		}

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("ui", 0);
		params.put("ui_id", 0);
		params.put("bid", Integer.valueOf(bookId));
		params.put("start", 0);
		params.put("userid", Integer.valueOf(currentUserId));
		params.put("type", 1);
		params.put("commentid", Integer.valueOf(commentId));
		new CommentRequest(RequestManager2.getInstance(this)
				.getQueue(), this, AppUrls.PLAZA_COMMENT_URL, params, null, false,
				new CommentRequest.CommentCallback() {

					@Override
					public void onLoaded(Object data, int index, int size,
							int requestTime, int date) {
						ArrayList<TaskInfo> tlist = (ArrayList) data;
						// The first item is taken as the main comment. Replies are then loaded
						// with type 2 and initialLoad true, so both paging bounds get set.
						if (!tlist.isEmpty()) {
							mainComment = tlist.get(0);
							bindDetailView();
							loadCommentList(mainComment.getId(),
									lastReplyId, false, 2, true);
						} else if (!loadAll) {
							AppUtils.showMessage(
									SquareCommentDetailsActivity.this,
									R.string.msg_nomore_fail);
						} else {
							// Setting loadState to 2 is what lets dismissLoadingDialog close the
							// dialog.
							loadState = 2;
							dismissLoadingDialog();
							AppUtils
									.showMessage(SquareCommentDetailsActivity.this,
											R.string.not_have_comment);
							finish();
						}
					}

					@Override
					public void onResult(ApiErrorInfo apiErrorInfo) {

					}

					@Override
					public void onError(ResponseInfo apiException) {
						loadingDialog.dismiss();
					}
				});
	}

	private TaskInfo mainComment;
	private TaskInfo selectedComment;

	protected void replyToMain() {
		if (mainComment != null) {
			selectedComment = mainComment;
			setReplyHint(selectedComment.getUserName(), false);
		}
	}

	protected void bindDetailView() {
		// Makes the main comment the default reply target as soon as it is shown.
		replyToMain();
		// A positive user type shows the author badge.
		if (mainComment.getUserType() > 0) {
			authorImage.setVisibility(View.VISIBLE);
		} else {
			authorImage.setVisibility(View.GONE);
		}
		Uri uri = Uri.parse(mainComment.getAvatarUrl());
		avatarView.setImageURI(uri);
		nameView.setText(mainComment.getUserName());
		// The floor label is built as floor_1 + the floor id + floor_2.
		floorView.setText(getString(R.string.floor_1)
				+ mainComment.getFloorId() + getString(R.string.floor_2));
		String time = ApiUtils.formatTime(mainComment.getCreatedAt());
		timeView.setText(time);
		commentTextView = (TextView) findViewById(R.id.comment_txt);
		commentTextView.setText("" + mainComment.getContent());
		commentCountView.setText(""+mainComment.getReplyCount());
		praiseView.setText("" + mainComment.getSupportCount());
		if (mainComment.getPraised() == 0) {
			praiseView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.mipmap.icon_square_favor), null, null, null);
			praisedState = 0;
		} else {
			praisedState = 1;
			praiseView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_square_normal_praise), null, null, null);
		}
		// The author of the comment sees the delete control, and everyone else sees report.
		if (AppUtils.getAppContext(this).getUserId() == mainComment.getUserId()) {
			deleteView.setVisibility(View.VISIBLE);
			reportView.setVisibility(View.GONE);
		} else {
			deleteView.setVisibility(View.GONE);
			reportView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * offset is sent as the "type" parameter: 0 for pull-down, 1 for load more, 2 for the initial
	 * load. id is the start reply id, and targetId is the main comment.
	 */
	public void loadCommentList(final int targetId,final int id, final boolean loadMore,
			int offset,final boolean initialLoad) {
		if (!AppUtils.getAppContext(this).isNetworkConnected()) {
			AppUtils.showToast(this,
					"网络连接异常，请检查网络设置", 2000);
			return;
		}

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("ui", 0);
		params.put("ui_id", 0);
		params.put("start", Integer.valueOf(id));
		params.put("userid", Integer.valueOf(currentUserId));
		params.put("type", Integer.valueOf(offset));
		params.put("id", Integer.valueOf(targetId));
		new FloorRequest(RequestManager2.getInstance(this)
				.getQueue(), this, AppUrls.PLAZA_COMMENT_REPLY_URL, params, null, false,
				new FloorRequest.FloorCallback() {

					@Override
					public void onLoaded(Object data, int lastId, int maxId,
										 int status) {
						ArrayList<TaskInfo> tasks = (ArrayList) data;
						// The footer or header that started the load is reset before any early
						// return below, so the spinner always stops.
						if (loadMore) {
							listView.resetFooter();
						} else {
							listView.resetHeader();
						}
						// When both the response and the list are empty, nothing is changed and no
						// message is shown.
						if (tasks.size() != 0 || commentList.size() != 0) {
							// For example, if load more stored maxCommentId 120 and the next
							// response again reports maxId 120, it shows "no more" and leaves the
							// list untouched.
							if (maxCommentId == maxId) {
								AppUtils.showMessage(
										SquareCommentDetailsActivity.this,
										R.string.msg_nomore_fail);
								return;
							} else if (lastId == lastPage) {
								AppUtils.showMessage(
										SquareCommentDetailsActivity.this,
										R.string.msg_nomore_fail);
								return;
							}//去除重复加载
							// Any reply whose floor number (getFloorId) is already shown rejects
							// the whole batch, not just that item.
							if (!tasks.isEmpty()) {
								for(int i = 0; i < commentList.size(); i++) {
									for(int j = 0; j < tasks.size(); j++) {
										if(tasks.get(j).getFloorId() == commentList.get(i).getFloorId()) {
											AppUtils.showMessage(
													SquareCommentDetailsActivity.this,
													R.string.msg_nomore_fail);
											return;
										}
									}
								}
							}

							// An empty batch also satisfies containsAll, so it lands here too.
							// Membership uses TaskInfo equality.
							if(commentList.containsAll(tasks)) {
								AppUtils.showMessage(
										SquareCommentDetailsActivity.this,
										R.string.msg_nomore_fail);
							} else {
								// Load more appends at the end and pull-down inserts at index 0,
								// so the list keeps the server's order at both ends.
								if (!tasks.isEmpty()) {
									if (loadMore) {
										commentList.addAll(tasks);
									} else {
										commentList.addAll(0, tasks);
									}
								} else if (!loadMore) {
									AppUtils.showMessage(
											SquareCommentDetailsActivity.this,
											R.string.msg_nomore_fail);
								}
								commentAdapter.notifyDataSetChanged();
								// The initial load records both bounds. Later loads move only the
								// bound at their own end, while lastPage always takes the newest
								// lastId.
								if (initialLoad) {
									maxCommentId = maxId;
									lastReplyId = lastId;
								} else {
									if (loadMore) {
										maxCommentId = maxId;
									} else {
										lastReplyId = lastId;
									}
								}
								lastPage = lastId;
							}
						}
					}

					@Override
					public void onResult(ApiErrorInfo apiErrorInfo) {
					}

					@Override
					public void onError(ResponseInfo apiException) {
						// Errors close the loading dialog and reset the same footer or header as a
						// success would.
						loadingDialog.dismiss();
						if (loadMore) {
							listView.resetFooter();
						} else {
							listView.resetHeader();
						}
					}
				});
	}

	private void praiseComment() {

		/*
		 * 广场赞功能
		 * */
		if (praisedState == 1) {
			Toast.makeText(activity, "您已点过赞了", Toast.LENGTH_SHORT).show();
		} else if (currentUserId == 0) {
			AppUtils.openActivity(activity, TestActivity.class);
		} else {
			// The view is disabled during the request so repeat taps cannot send a second praise.
			praiseView.setEnabled(false);
			// The request is built with the current user, the Intent's comment id and the book id.
			CommentDeleteRequest cdr = new CommentDeleteRequest(this, currentUserId, commentId, bookId);
			cdr.setUiName(pageName);
			cdr.setListener(new BaseRequest.RequestListener() {
				@Override
				public void onResult(Object data, Map<String, Object> params, Map<String, File> fileParams) {
					// The praised icon, a 300 ms pulse scaling to 1.5x about the centre, and a
					// count one higher make the praise visible. Because fillAfter is false, the
					// view returns to its normal size afterwards.
					praiseView.setCompoundDrawablesWithIntrinsicBounds(
							getResources().getDrawable(
									R.drawable.icon_square_normal_praise), null, null,
							null);
					/*
					 * 点赞动画效果
					 * */
					ScaleAnimation scaleAnimation=new ScaleAnimation(1.0f,1.5f,1.0f,1.5f,ScaleAnimation.RELATIVE_TO_SELF,0.5f,ScaleAnimation.RELATIVE_TO_SELF,0.5f);
					scaleAnimation.setDuration(300);
					scaleAnimation.setFillAfter(false);
					praiseView.startAnimation(scaleAnimation);

					// The text holds the number set from getSupportCount in bindDetailView. parseInt
					// throws if it is not a plain integer.
					praiseView.setText(""
							+ (Integer.parseInt(praiseView.getText()
							.toString()) + 1));
					praiseView.setEnabled(false);
					praisedState = 1;
					praisedChanged = 1;
				}
				@Override
				public void onSuccess(ApiError apiError, Map<String, Object> params, Map<String, File> fileParams) {
					// onSuccess and onFailure re-enable the view, while onResult leaves it
					// disabled.
					praiseView.setEnabled(true);
				}

				@Override
				public void onFailure(ApiException appException, Map<String, Object> params, Map<String, File> fileParams) {
					praiseView.setEnabled(true);
				}

				@Override
				public void onFinished() {
				}
			});
			cdr.startTask();
		}
	}

	private void dismissLoadingDialog() {
		// Only the empty-detail path sets loadState to 2; the dialog is closed at most once, and
		// then loadState goes back to 0.
		if (loadState >= 2) {
			loadingDialog.dismiss();
			loadState = 0;
		}
	}

	private boolean checkLogin() {
		return AppUtils.checkLogin(this,
				(PromptDialog.PromptDialogListener) null);
	}

	protected void loadSettings() {
		// Stores the returned location in replyTargetName for sendComment. On failure it stays the
		// empty string set at declaration.
		new IpLocationRequest(this, new IpLocationRequest.IpLocationCallback() {
			@Override
			public void onLocation(String updateNotice, String likeNotice,
								   String userLocation, String ipAddress) {
				replyTargetName = userLocation;
			}

			@Override
			public void onFailure() {
			}
		}).startTask();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onBackKeyPressed() {
		// The back key, unlike onBackPressed, also passes the changed reply count back through
		// finishWithResult.
		super.onBackKeyPressed();
		finishWithResult();
	}

	private void finishWithResult() {
		// A result is set only when the detail loaded and a reply was sent or deleted. Otherwise
		// the screen closes with no result set.
		if (mainComment != null && hasChanged) {
			Intent res = new Intent();
			res.putExtra(EXTRA_ID, mainComment.getId());
			res.putExtra(EXTRA_REPLY_COUNT, mainComment.getReplyCount());
			setResult(RESULT_OK, res);
		}
		finish();
	}
}
