/*
 * Shows one book comment (or one reply thread, chosen by the "pagetype" extra) at the top of the
 * screen with a paged list of its replies below, and lets the user post replies, delete their own
 * main comment or report someone else's. onCreate reads the intent, starts the main-comment
 * request and wires the views. When the main comment arrives, showMainComment fills the header and
 * the first reply page is requested from the id in the "targetid" extra. Comment mode uses
 * CommentListRequest4 and CommentPageRequest2, while reply mode uses CommentRequest and
 * FloorRequest with parameter maps; both share comments, minLoadedId, maxLoadedId and lastResultId
 * to page in both directions. selectedComment holds the reply target, and finishWithResult returns
 * the new reply count to the caller when dataChanged is set.
 */
package com.gv.djc.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.netlib.http.client.result.ApiErrorInfo;
import com.netlib.http.client.result.ResponseInfo;
import com.facebook.drawee.view.SimpleDraweeView;
import com.gv.app.AppContext;
import com.gv.app.R;
import com.gv.djc.adapter.CommentReplyAdapter;
import com.garmelor.api.ApiUtils;
import com.gv.djc.comment.CommentRequest;
import com.gv.djc.comment.FloorRequest;
import com.gv.djc.comment.RequestManager2;
import com.gv.djc.dispatch.ActionThrottle;
import com.gv.djc.model.ApiConfig;
import com.gv.djc.model.TaskInfo;
import com.gv.djc.request.CommentActionRequest;
import com.gv.djc.request.CommentLikeTask;
import com.gv.djc.request.CommentListRequest4;
import com.gv.djc.request.CommentPageRequest2;
import com.gv.djc.request.IpLocationRequest;
import com.gv.djc.request.ThreadPublishRequest;
import com.gv.djc.util.AppUtils;
import com.gv.djc.util.StringUtils;
import com.gv.djc.widget.PromptDialog;
import com.gv.djc.widget.RefreshpullListView;
import com.gv.djc.widget.SelectDialog;
import com.gv.djc.widget.TextLoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BookCommentDetailsActivity extends BaseActivity {
	protected View footerView;
	private EditText contentEdit;
	protected TextLoadingDialog loadingDialog;
	private RefreshpullListView listView;
	private Button writeButton;
	private int bookId;
	private int commentId = -1;
	/**
	 * Number of onFinish callbacks (the main comment load, then the first reply page) that must be
	 * counted before finishLoadingIfDone dismisses the loading dialog.
	 */
	private static final int LOADS_NEEDED = 2;
	private int targetId;
	private View headView;

	/**
	 * Comment the next reply is addressed to. It is set by tapping a list row, a reply button or
	 * the header, and showMainComment defaults it to mainComment; sendReply posts nothing while it
	 * is null.
	 */
	private TaskInfo selectedComment;
	private int loadedCount;
	private TaskInfo mainComment;
	private TextView floorText;
	private SimpleDraweeView headImage;
	private TextView nameText;
	private TextView timeText;

	private String[] reportReasons;
	private SelectDialog reportPopup;
	/**
	 * Upper id bound from the most recent accepted page; a later response that repeats it is
	 * treated as carrying no new data.
	 */
	private int lastResultId;
	public static final String ID_EXTRA = "id";
	public static final String REPLY_COUNT_EXTRA = "reply_count";
	private CommentReplyAdapter commentAdapter;
	private PromptDialog deleteDialog;
	private View deleteView;
	private View reportView;
	public static int REQUEST_REPLY = 200;
	public static int REQUEST_DELETE = 201;
	/**
	 * Set once the reply count changes through a posted reply or a deleted one; finishWithResult
	 * only returns a result when it is true.
	 */
	private boolean dataChanged = false;
	private List<TaskInfo> comments = new ArrayList<>();
	/**
	 * Passed to ThreadPublishRequest with every reply. It holds the town reported by
	 * initReplyTarget's IpLocationRequest and stays empty until that arrives, or if it fails.
	 */
	private String replyToName = "";
	public static final String DEL_ID_EXTRA = "del_id";
	private int PAGE_TYPE_COMMENT = 0;
	private int PAGE_TYPE_REPLY = 1;
	private int pageType = PAGE_TYPE_COMMENT;
	private TextView commentCountText;
	private TextView commentText;
	/**
	 * Throttles sendReply. The send time is recorded before the content checks, so a rejected
	 * blank or overlong message still counts as an attempt.
	 */
	private ActionThrottle submitGuard;
	private int currentUserId = 0;

	/**
	 * Lower and upper ids of the loaded reply window: load-more continues from minLoadedId and
	 * pull-down refreshes from maxLoadedId.
	 */
	private int minLoadedId;
	private int maxLoadedId;
	private ImageView authorImage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setPageName(BookCommentDetailsActivity.class.getSimpleName());
		setContentView(R.layout.book_comment_details);
		Intent intent = getIntent();
		commentId = intent.getIntExtra(ID_EXTRA, -1);
		bookId = intent.getIntExtra("bookid", 0);
		targetId = intent.getIntExtra("targetid", 0);
		pageType = intent.getIntExtra("pagetype", PAGE_TYPE_COMMENT);
		currentUserId = AppUtils.getAppContext(this).getUserId();
		System.out.println("===mReplyStart==" + bookId + " " + commentId + " " + targetId + " " + pageType);

		// Both initial reply loads pass maxLoadedId, so the first reply page is requested from
		// this caller-supplied id.
		maxLoadedId = targetId;

		// Dismissed by finishLoadingIfDone once the loads are counted, or directly when a
		// reply-mode request fails.
		loadingDialog = new TextLoadingDialog(this, true);
		loadingDialog.show();

		submitGuard = new ActionThrottle();


		// Comment mode and reply mode fetch the main comment from different endpoints; any other
		// pagetype value starts no load.
		if (pageType == PAGE_TYPE_COMMENT) {
			loadCommentById(commentId, bookId, true);
		} else if (pageType == PAGE_TYPE_REPLY) {
			fetchCommentById(commentId, bookId, true);
		}
		// Runs alongside the comment load and only fills replyToName.
		initReplyTarget();
		findViewById(R.id.back_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishWithResult();
			}
		});
		TextView t = (TextView) findViewById(R.id.title_txt);
		t.setText(R.string.comment_detail_head_title);

		footerView = findViewById(R.id.comment_dialog_footer);


		contentEdit = (EditText) findViewById(R.id.comment_write_content);
		contentEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView view, final int actionId, KeyEvent event) {
				// A hardware Enter sends only on key-up, so the key-down event does not send as
				// well. A null event comes from the soft keyboard's action button and sends
				// directly. Returning true consumes the action in both cases.
				if (event != null) {
					if ((event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
							&& (event.getAction() == KeyEvent.ACTION_UP)) {
						sendReply();
					}
				} else {
					sendReply();
				}
				return true;
			}
		});

		writeButton = (Button) findViewById(R.id.write_btn);
		writeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				sendReply();
			}
		});

		headView = findViewById(R.id.comment_detail_dialog_head);

		headView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		listView = (RefreshpullListView) findViewById(R.id.refreshListView);
		listView.setIsPullEnable(true);
		listView.setCacheColorHint(0);
		listView.setDivider(getResources().getDrawable(R.drawable.padding_black_line));
		int padding = (int) getResources().getDimension(R.dimen.space_10);
		listView.setPadding(0, 0, 0, 0);
		int dividerHeight = (int) getResources().getDimension(R.dimen.point_5);
		listView.setDividerHeight(dividerHeight);
		listView.setSelector(R.drawable.sel_background);
		listView.setOnRefreshListener(new RefreshpullListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				// Load-more appends older replies: it asks from minLoadedId with byNext true and
				// load type 1.
				if (pageType == PAGE_TYPE_COMMENT)
					loadReplies(mainComment.getId(), minLoadedId, true, 1, false);
				else if (pageType == PAGE_TYPE_REPLY)
					fetchReplies(mainComment.getId(), minLoadedId, true, 1, false);

			}
		});
		listView.setmOnpullListener(new RefreshpullListView.OnPullDownListener() {
			@Override
			public void onPullDown() {
				// A pull-down before the main comment has arrived only closes the header spinner,
				// since there is no thread id to refresh.
				if (mainComment == null) {
					listView.resetHeader();
					return;
				}
				// Pull-down asks from maxLoadedId with byNext false and load type 0, and the
				// results go to the top of the list.
				if (pageType == PAGE_TYPE_COMMENT)
					loadReplies(mainComment.getId(), maxLoadedId, false, 0, false);
				else if (pageType == PAGE_TYPE_REPLY)
					fetchReplies(mainComment.getId(), maxLoadedId, false, 0, false);
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Makes the tapped reply the target and shows its author's name in the input hint.
				selectedComment = comments.get(position);
				if (null != selectedComment) {

					setReplyHint(selectedComment.getUserName(), false);
				}
			}
		});
		// The adapter is given the comments list itself, so each add or addAll followed by
		// notifyDataSetChanged shows up in the rows.
		commentAdapter = new CommentReplyAdapter(this, comments, pageType, new CommentReplyAdapter.CommentReplyListener() {

			@Override
			public void onReplyClick(View view, TaskInfo comment) {
				selectedComment = comment;
				if (null != selectedComment) {

					setReplyHint(selectedComment.getUserName(), false);
				}
			}

			@Override
			public void onCommentDeleted(int position, int offset) {
				// offset carries the deleted reply's id. If that reply was the current target,
				// replies go back to the main comment.
				if (null != selectedComment) {
					if (selectedComment.getId() == offset)
						replyToMainComment();
				}
				// The reply count floors at zero. For example, a reply count of 0 gives -1, which
				// becomes 0.
				int count = mainComment.getReplyCount() - 1;
				if (count < 1)
					count = 0;
				mainComment.setReplyCount(count);
				dataChanged = true;
				commentCountText.setText("" + mainComment.getReplyCount());
			}
		});
		listView.setAdapter(commentAdapter);


		floorText = (TextView) findViewById(R.id.floor_txt);
		headImage = (SimpleDraweeView) findViewById(R.id.head_comment_img);
		authorImage = (ImageView) findViewById(R.id.author_img);
		nameText = (TextView) findViewById(R.id.name_comment_txt);
		timeText = (TextView) findViewById(R.id.time_comment_txt);
		commentText = (TextView) findViewById(R.id.comment_txt);
		commentCountText = (TextView) findViewById(R.id.comment_num_txt);
		// Tapping the input area or the comment body resets the reply target to the main comment.
		findViewById(R.id.edit_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				replyToMainComment();
			}
		});
		findViewById(R.id.layout_comment_detail).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				replyToMainComment();
			}
		});

		// Built once; its listener is set again on each tap of the delete view.
		deleteDialog = new PromptDialog(this, true);
		deleteDialog.setCancelText(R.string.no);
		deleteDialog.setConfirmText(R.string.yes);
		deleteDialog.setMessage(R.string.del_comment_confirm);

		deleteView = findViewById(R.id.delete_main_comment);
		deleteView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Only the owner gets the dialog: the user must be logged in and have a user id
				// equal to the comment's getUserId().
				if (mainComment.getClickThrottle().tryAct(activity)) {
					AppContext appContext = AppUtils.getAppContext(activity);
					if (appContext.isLoggedIn() && (appContext.getUserId() == mainComment.getUserId())) {
						deleteDialog.setPromptListener(new PromptDialog.PromptDialogListener() {
							@Override
							public void onShow(PromptDialog dialog) {
							}

							@Override
							public void onDismiss(PromptDialog dialog) {
							}

							@Override
							public void onConfirm(PromptDialog dialog) {
								// On confirm, a CommentLikeTask is started with the user's id and
								// the main comment id, in the current page mode.
								CommentLikeTask likeTask = new CommentLikeTask(activity,
										appContext.getUserId(), mainComment.getId(),
										new CommentLikeTask.LikeCallback() {
											@Override
											public void onLiked(int status, int resId, boolean already) {
												// The returned resId is stored in
												// BookNewDetailsActivity.sPendingCount and handed
												// back as DEL_ID_EXTRA with RESULT_OK before the
												// screen closes.
												BookNewDetailsActivity.sPendingCount = resId;
												Intent data = new Intent();
												data.putExtra(DEL_ID_EXTRA, resId);
												setResult(RESULT_OK, data);
												BookCommentDetailsActivity.this.finish();
											}
										});
								likeTask.setMode(pageType);
								likeTask.startTask();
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

		// Reasons come from a string array, and the position the user picks is sent as the reason
		// index.
		reportReasons = getResources().getStringArray(R.array.report_comment);
		reportView = findViewById(R.id.report_main_comment);
		reportView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Logged-out users get no dialog. The SelectDialog is built on first use; later
				// taps clear the previous choice with setSelected(-1) before showing it again.
				if (AppUtils.isLoggedIn(activity)) {
					if (reportPopup == null) {
						reportPopup = new SelectDialog(activity, -1, reportReasons, new SelectDialog.SelectListener() {
							@Override
							public void onCancel() {
							}

							@Override
							public void onItemSelected(int position) {
								AppContext appContext = AppUtils.getAppContext(activity);
								// The report targets commentId from the intent, with the action
								// type taken from pageType.
								CommentActionRequest request = new CommentActionRequest(activity,
										appContext.getUserId(), commentId, position);
								request.setActionType(pageType);
								request.startTask();
							}
						});
						reportPopup.setTitle(R.string.report_title);
					} else {
						reportPopup.setSelected(-1);
					}
					reportPopup.show();
				}
			}
		});
	}

	/**
	 * Posts the input text as a reply to selectedComment within mainComment's thread. Nothing is
	 * sent when the throttle or login check fails, when the text is blank, or when it is longer
	 * than 50 characters (50 passes, 51 is rejected).
	 */
	protected void sendReply() {
		if (submitGuard.isAllowed(this) && checkLogin()) {
			submitGuard.markActionTime();
			String content = contentEdit.getText().toString();
			if (StringUtils.isBlank(content)) {
				AppUtils.showToast(this, getString(R.string.CONTENT_IS_NULL));
				return;
			} else if (content.length() > 50) {
				AppUtils.showToast(this, getString(R.string.input_length_to_long));
				return;
			}

			AppContext appContext = AppUtils.getAppContext(this);
			int userID = appContext.getUserId();

			// With no target chosen, the text stays in the input box and nothing is posted.
			if (selectedComment != null) {

				ThreadPublishRequest publishRequest = new ThreadPublishRequest(appContext,
						userID, 0, content, replyToName, selectedComment.getId(), mainComment.getId(), new ThreadPublishRequest.ThreadPublishListener() {
					@Override
					public void onSuccess(TaskInfo doc, String dialogCount, int count) {
						// The new reply goes to the end of the list and raises maxLoadedId if its
						// id is higher, so the next pull-down starts after it. The reply count is
						// taken from the server's count rather than incremented locally.
						if (null != doc) {
							comments.add(doc);
							if (maxLoadedId < doc.getId())
								maxLoadedId = doc.getId();
							commentAdapter.notifyDataSetChanged();
							mainComment.setReplyCount(count);
							dataChanged = true;
							commentCountText.setText("" + count);
						}
						// Runs even when doc is null: the input is cleared and the keyboard
						// hidden, but the hint still names the last target.
						setReplyHint("", true);
					}

					@Override
					public void onFailure() {

					}
				});
				publishRequest.setMode(pageType);
				publishRequest.startTask();
			}
		}
	}

	/**
	 * clearTag true empties the input and hides the keyboard, keeping the current hint. false
	 * empties the input and sets the hint to the to_say string, then the author name, then the say
	 * string.
	 */
	private void setReplyHint(String authorName, boolean clearTag) {
		if (clearTag) {
			contentEdit.setText("");
			AppUtils.hideKeyboard(this);
		} else {
			contentEdit.setText("");
			String replyHint = getString(R.string.to_say) + authorName + getString(R.string.say);
			contentEdit.setHint(replyHint);
		}

	}

	/**
	 * Comment-mode fetch of the main comment. When a comment arrives it becomes mainComment, the
	 * header is filled, and the first reply page is requested with load type 2 and newThread true.
	 * When none arrives on the first load, loadedCount is forced to LOADS_NEEDED so the dialog
	 * closes, then a toast is shown and the screen finishes.
	 */
	protected void loadCommentById(int commentId, int nodeId, final boolean newThread) {
		AppContext appContext = AppUtils.getAppContext(this);
		int userID = appContext.getUserId();

		CommentListRequest4 request = new CommentListRequest4(appContext, 0, nodeId, commentId,
				new CommentListRequest4.CommentListListener() {
					@Override
					public void onComments(int type, int nodeId, int unionId,
							List<TaskInfo> docs, int nextId, int lastId) {
						if (!docs.isEmpty()) {
							mainComment =docs.get(0);
							showMainComment();
							if (pageType == PAGE_TYPE_COMMENT)
								loadReplies(mainComment.getId(), maxLoadedId, false, 2, true);
							else if (pageType == PAGE_TYPE_REPLY)
								fetchReplies(mainComment.getId(), maxLoadedId, false, 2, true);
						} else if (!newThread) {
							AppUtils.showToast(BookCommentDetailsActivity.this, R.string.msg_nomore_fail);
						} else {
							loadedCount = LOADS_NEEDED;
							finishLoadingIfDone();
							AppUtils.showToast(BookCommentDetailsActivity.this, R.string.not_have_comment);
							finish();
						}
					}

					@Override
					public void onFinish() {
						// Each finish counts toward LOADS_NEEDED; together with the first reply
						// page's finish this reaches two and closes the dialog.
						loadedCount++;
						finishLoadingIfDone();
					}
				}, userID);
		request.startTask();
	}

	/**
	 * Reply-mode fetch of the main comment, posting the book id as "bid", the comment id, start 0
	 * and type 1 to ApiConfig.URL_COMMENT. The success branch matches loadCommentById. An API
	 * error closes the dialog and toasts its message, while a transport error only closes the
	 * dialog.
	 */
	public void fetchCommentById(int commentId, int nodeId, final boolean newThread) {
		Map<String, Object> params = new HashMap<>();
		params.put("ui", 0);
		params.put("ui_id", 0);
		params.put("bid", nodeId);
		params.put("start", 0);
		params.put("userid", currentUserId);
		params.put("type", 1);
		params.put("commentid", commentId);
		// now request posts
		CommentRequest postsRequest = new CommentRequest(RequestManager2.getInstance(this).getClient(),
				this, ApiConfig.URL_COMMENT, params, null, false, new CommentRequest.CommentCallback() {
					@Override
					public void onLoaded(Object comments, int offset, int count, int maxId, int commentsCount) {
						@SuppressWarnings("unchecked")
						ArrayList<TaskInfo> docs = (ArrayList<TaskInfo>) comments;
						if (!docs.isEmpty()) {
							mainComment = docs.get(0);
							showMainComment();
							if (pageType == PAGE_TYPE_COMMENT)
								loadReplies(mainComment.getId(), maxLoadedId, false, 2, true);
							else if (pageType == PAGE_TYPE_REPLY)
								fetchReplies(mainComment.getId(), maxLoadedId, false, 2, true);
						} else if (!newThread) {
							AppUtils.showToast(BookCommentDetailsActivity.this, R.string.msg_nomore_fail);
						} else {
							loadedCount = LOADS_NEEDED;
							finishLoadingIfDone();
							AppUtils.showToast(BookCommentDetailsActivity.this, R.string.not_have_comment);
							finish();
						}

					}

					@Override
					public void onResult(ApiErrorInfo error) {
						System.out.println("==ssfail==" + error.getMessage());
						loadingDialog.dismiss();
						AppUtils.showToast(BookCommentDetailsActivity.this, error.getMessage());
					}

					@Override
					public void onError(ResponseInfo error) {
						loadingDialog.dismiss();
					}
				});
		postsRequest.execute();

	}


	/**
	 * Makes the main comment the reply target; does nothing until the main comment has loaded.
	 */
	protected void replyToMainComment() {
		if (null != mainComment) {
			selectedComment = mainComment;

			setReplyHint(selectedComment.getUserName(), false);
		}
	}

	/**
	 * Calls replyToMainComment first so that the default reply target is the thread's own comment.
	 */
	protected void showMainComment() {
		replyToMainComment();
		// The author badge shows only when getUserType() is positive.
		if (mainComment.getUserType() > 0)
			authorImage.setVisibility(View.VISIBLE);
		else
			authorImage.setVisibility(View.GONE);
		// Fills the header from mainComment: avatar, name, floor number with a trailing "#",
		// formatted time, content and reply count.
		Uri uri = Uri.parse(mainComment.getAvatarUrl());
		headImage.setImageURI(uri);
		nameText.setText(mainComment.getUserName());
		floorText.setText(mainComment.getFloorId() + "#");
		String timeStr = ApiUtils.formatTime(mainComment.getCreatedAt());
		timeText.setText(timeStr);
		commentText = (TextView) findViewById(R.id.comment_txt);
		commentText.setText("" + mainComment.getContent());
		commentCountText.setText("" + mainComment.getReplyCount());
		// The comment's owner sees the delete control and no report control; everyone else sees
		// report.
		if (AppUtils.getAppContext(this).getUserId() == mainComment.getUserId()) {
			deleteView.setVisibility(View.VISIBLE);
			reportView.setVisibility(View.GONE);
		} else {
			deleteView.setVisibility(View.GONE);
			reportView.setVisibility(View.VISIBLE);
		}


	}

	/**
	 * Requests a reply page through CommentPageRequest2 from pageId, in the direction set by
	 * byNext. In the response, pageId becomes the new lower bound and total the new upper bound. A
	 * batch is rejected with a "no more" toast when pageId equals minLoadedId, when total equals
	 * lastResultId, or when every reply in it is already listed.
	 */
	protected void loadReplies(int nodeId, int pageId, boolean byNext, int loadType, boolean newThread) {
		AppContext appContext = AppUtils.getAppContext(this);
		int userID = appContext.getUserId();
		CommentPageRequest2 pageRequest = new CommentPageRequest2(appContext, nodeId, pageId, loadType, byNext,
				new CommentPageRequest2.CommentPageListener() {
					@Override
					public void onSuccess(boolean refreshing) {
						// The spinner closed depends on the flag the request reports: the footer
						// for load-more, the header for refresh.
						if ((refreshing)) {
							listView.resetFooter();
						} else {
							listView.resetHeader();
						}
					}

					@Override
					public void onFailure(boolean loading) {
						if (loading) {
							listView.resetFooter();
						} else {
							listView.resetHeader();
						}
					}

					@Override
					public void onComments(int count, int total, int pageId, List<TaskInfo> docs, boolean loadMore) {
						if (loadMore) {
							listView.resetFooter();
						} else {
							listView.resetHeader();
						}
						// With no replies on either side there is nothing to merge, and the bounds
						// stay unchanged.
						if (!(docs.size() == 0 && comments.size() == 0)) {
							// Example: minLoadedId 40 and a response pageId of 40 means the
							// request made no progress, so nothing is added.
							if (minLoadedId == pageId) {
								AppUtils.showToast(BookCommentDetailsActivity.this, R.string.msg_nomore_fail);
								return;
							} else if (total == lastResultId) {

								AppUtils.showToast(BookCommentDetailsActivity.this, R.string.msg_nomore_fail);
								return;
							} else {

								if (!docs.isEmpty()) {
									// If any incoming reply shares a floor number (getFloorId)
									// with one already shown, the whole batch is dropped.
									for (int i = 0; i < comments.size(); i++) {
										for (int j = 0; j < docs.size(); j++) {
											if (docs.get(j).getFloorId() == comments.get(i).getFloorId()) {
												AppUtils.showToast(BookCommentDetailsActivity.this, R.string.msg_nomore_fail);
												return;
											}
										}
									}
								}
								// An empty batch also ends here, because any list contains all of
								// an empty one.
								if (comments.containsAll(docs)) {
									AppUtils.showToast(BookCommentDetailsActivity.this, R.string.msg_nomore_fail);
									return;
								}

								// Load-more results go below the current rows, and refresh results
								// go above them.
								if (!docs.isEmpty()) {
									if (loadMore) {
										comments.addAll(docs);
									} else {
										comments.addAll(0, docs);
									}
								} else if (!loadMore) {
									AppUtils.showToast(BookCommentDetailsActivity.this, R.string.msg_nomore_fail);
								}

								commentAdapter.notifyDataSetChanged();
								// The first page sets both bounds; later pages move only the bound
								// on their own side. Example: a first page returning pageId 12 and
								// total 30 gives minLoadedId 12 and maxLoadedId 30; a later
								// load-more returning pageId 5 only moves minLoadedId to 5.
								if (newThread) {
									minLoadedId = pageId;
									maxLoadedId = total;
								} else if (loadMore) {
									minLoadedId = pageId;
								} else {
									maxLoadedId = total;
								}
								// Kept so that a response repeating the same upper bound is
								// rejected next time.
								lastResultId = total;
							}
						}
					}

					@Override
					public void onFinish() {
						// Also counts on later page loads; finishLoadingIfDone resets the count
						// after each pair.
						loadedCount++;
						finishLoadingIfDone();
					}
				}, userID);
		pageRequest.startTask();
	}

	/**
	 * Reply-mode counterpart of loadReplies: posts pageId as "start", loadType as "type" and the
	 * thread id as "id" to ApiConfig.URL_COMMENT_REPLY. In the FloorRequest callback, count serves
	 * as the lower bound and offset as the upper bound, and the same rejection and merge rules
	 * apply.
	 */
	public void fetchReplies(int nodeId, int pageId, boolean byNext, int loadType, boolean newThread) {
		Map<String, Object> params = new HashMap<>();
		params.put("ui", 0);
		params.put("ui_id", 0);
		params.put("start", pageId);
		params.put("userid", currentUserId);
		params.put("type", loadType);
		params.put("id", nodeId);
		// now request posts
		FloorRequest postsRequest = new FloorRequest(RequestManager2.getInstance(this).getClient(),
				this, ApiConfig.URL_COMMENT_REPLY, params, null, false, new FloorRequest.FloorCallback() {
					@Override
					public void onLoaded(Object docs, int offset, int count, int commentId) {
						@SuppressWarnings("unchecked")
						ArrayList<TaskInfo> FloorList = (ArrayList<TaskInfo>) docs;
						// Here the spinner that closes follows this call's byNext argument rather
						// than a flag from the response.
						if ((byNext)) {
							listView.resetFooter();
						} else {
							listView.resetHeader();
						}
						if (!(FloorList.size() == 0 && comments.size() == 0)) {
							if (minLoadedId == count) {
								AppUtils.showToast(BookCommentDetailsActivity.this, R.string.msg_nomore_fail);
								return;
							} else if (offset == lastResultId) {
								AppUtils.showToast(BookCommentDetailsActivity.this, R.string.msg_nomore_fail);
								return;
							} else {

								if (!FloorList.isEmpty()) {
									for (int i = 0; i < comments.size(); i++) {
										for (int j = 0; j < FloorList.size(); j++) {
											if (FloorList.get(j).getFloorId() == comments.get(i).getFloorId()) {
												AppUtils.showToast(BookCommentDetailsActivity.this, R.string.msg_nomore_fail);
												return;
											}
										}
									}
								}
								if (comments.containsAll(FloorList)) {
									AppUtils.showToast(BookCommentDetailsActivity.this, R.string.msg_nomore_fail);
									return;
								}

								if (!FloorList.isEmpty()) {
									if ((byNext)) {
										comments.addAll(FloorList);
									} else {
										comments.addAll(0, FloorList);
									}
								} else if (!(byNext)) {
									AppUtils.showToast(BookCommentDetailsActivity.this, R.string.msg_nomore_fail);
								}

								commentAdapter.notifyDataSetChanged();
								// As in loadReplies, the first page sets both bounds and later
								// pages move only the side they loaded.
								if (newThread) {
									minLoadedId = count;
									maxLoadedId = offset;
								} else if (byNext) {
									minLoadedId = count;
								} else {
									maxLoadedId = offset;
								}
								lastResultId = offset;
							}
						}

					}

					@Override
					public void onResult(ApiErrorInfo error) {

					}

					@Override
					public void onError(ResponseInfo error) {
						// A transport error closes the loading dialog and the spinner for the
						// direction that was requested.
						loadingDialog.dismiss();
						if ((byNext)) {
							listView.resetFooter();
						} else {
							listView.resetHeader();
						}
					}
				});
		postsRequest.execute();

	}

	/**
	 * Closes the dialog once LOADS_NEEDED finishes have been counted, then resets the counter so
	 * later loads count from zero again.
	 */
	private void finishLoadingIfDone() {
		if (loadedCount >= LOADS_NEEDED) {
			loadingDialog.dismiss();
			loadedCount = 0;
		}
	}

	private boolean checkLogin() {
		return AppUtils.checkLogin(this, null);
	}

	/**
	 * Requests the location from IpLocationRequest and keeps only the town, which sendReply passes
	 * along with each reply; on failure replyToName stays empty.
	 */
	protected void initReplyTarget() {
		IpLocationRequest request = new IpLocationRequest(this, new IpLocationRequest.IpLocationCallback() {
			@Override
			public void onLocation(String province, String city, String town, String village) {
				replyToName = town;
			}

			@Override
			public void onFailure() {

			}
		});
		request.startTask();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onBackKeyPressed() {
		super.onBackKeyPressed();
		finishWithResult();
	}

	/**
	 * Shared by the title back button and the back key. The caller receives the thread id and
	 * reply count as ID_EXTRA and REPLY_COUNT_EXTRA only after a reply was posted or deleted;
	 * otherwise no result is set before finishing.
	 */
	private void finishWithResult() {
		if (null != mainComment && dataChanged) {
			Intent data = new Intent();
			data.putExtra(ID_EXTRA, mainComment.getId());
			data.putExtra(REPLY_COUNT_EXTRA, mainComment.getReplyCount());
			setResult(RESULT_OK, data);
		}
		finish();
	}
}
