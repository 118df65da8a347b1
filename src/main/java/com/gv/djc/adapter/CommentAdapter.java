/*
 * Binds each TaskInfo in a caller-owned list to a comment row and wires the row's actions. The
 * adapter edits that same list in place. getView reuses a CommentViewHolder kept in the row's tag.
 * It then picks a color palette from the read state, fills either the reply layout or the plain
 * layout, and sets click handlers on delete or report, on the row body and on the reply text.
 * Delete confirms through one PromptDialog built in the constructor, runs a CommentLikeTask, and
 * in its callback removes the comment and notifies the listener. Opening a row starts
 * BookCommentDetailsActivity and marks the row read.
 */
package com.gv.djc.adapter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.gv.app.AppContext;
import com.gv.app.R;
import com.garmelor.api.ApiUtils;
import com.gv.djc.dispatch.ActionThrottle;
import com.gv.djc.model.TaskInfo;
import com.gv.djc.request.CommentActionRequest;
import com.gv.djc.request.CommentLikeTask;
import com.gv.djc.ui.BookCommentDetailsActivity;
import com.gv.djc.util.AppUtils;
import com.gv.djc.widget.PromptDialog;
import com.gv.djc.widget.SelectDialog;

import java.util.List;

/**
 * Binds TaskInfo rows for a comment list. Row colors follow getReadState(). Reply rows are the
 * ones where getMessageId() > 0. The current user's own comments offer delete, and everyone else's
 * offer report.
 */
public class CommentAdapter extends BaseAdapter {

	public static int TYPE_NORMAL = 0;
	public static int TYPE_SYSTEM_NOTICE = TYPE_NORMAL + 1;
	
	/**
	 * Must be an Activity and not a plain Context, because the row body starts
	 * BookCommentDetailsActivity with startActivityForResult. It is also used for inflation,
	 * resources and dialogs.
	 */
	private Activity activity;

	/**
	 * The caller's own list object. Deletes remove from it directly, so the caller sees the
	 * removal without any copy being made.
	 */
	private List<TaskInfo> comments;

	/**
	 * Passed through unchanged as the delete task's mode, the report request's action type and the
	 * details screen's pagetype extra.
	 */
	private int pageType;

	/**
	 * May be null. Every call site checks it before use.
	 */
	private OnCommentActionListener actionListener;
	/**
	 * Loaded once from R.array.report_comment. The index the user picks in the SelectDialog goes
	 * to CommentActionRequest.
	 */
	private String[] reportOptions;
	/**
	 * One dialog is shared by all rows. Each delete tap replaces its listener, so onConfirm acts
	 * on the row tapped last.
	 */
	private PromptDialog deleteDialog;

	public CommentAdapter(Activity activity, List<TaskInfo> comments, int pageType, OnCommentActionListener actionListener) {
		this.activity = activity;
		this.comments = comments;
		this.pageType = pageType;
		this.actionListener = actionListener;
		// The dialog's texts are fixed once here, so per-row code only has to swap the listener.
		deleteDialog = new PromptDialog(activity, true);
		deleteDialog.setCancelText(R.string.no);
		deleteDialog.setConfirmText(R.string.yes);
		deleteDialog.setMessage(R.string.del_comment_confirm);
		reportOptions = this.activity.getResources().getStringArray(R.array.report_comment);
	}

	@Override
	public int getCount() {
		return comments.size();
	}

	@Override
	public Object getItem(int position) {
		return comments.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so they shift when a comment is removed. BaseAdapter reports
		// ids as unstable by default.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		CommentViewHolder holder;

		// Views are looked up only for a freshly inflated row. Recycled rows get the same holder
		// back through the view tag.
		if (convertView == null) {
			convertView = AppUtils.getInflater(activity).inflate(R.layout.book_comment_message_item, null);
			holder = new CommentViewHolder();
			holder.avatarImage = (SimpleDraweeView) convertView.findViewById(R.id.head_comment_img);
			/* 沒讀過的評論變色 */
			holder.commentLayout = convertView.findViewById(R.id.comment_layout);
			// 用户名
			holder.nameText = (TextView) convertView.findViewById(R.id.name_comment_txt);
			holder.replyUsernameText = (TextView) convertView.findViewById(R.id.reply_username);
			holder.timeText = (TextView) convertView.findViewById(R.id.time_comment_txt);
			holder.contentText = (TextView) convertView.findViewById(R.id.comment_txt);
			holder.authorCommentText = (TextView) convertView.findViewById(R.id.author_comment_txt);
			holder.commentNumText = (TextView) convertView.findViewById(R.id.comment_num_txt);
			holder.authorCommentNumText = (TextView) convertView.findViewById(R.id.author_comment_num_txt);
			holder.floorText = (TextView) convertView.findViewById(R.id.floor_txt);
			holder.replyFloorText = (TextView) convertView.findViewById(R.id.reply_floor_txt);
			holder.editLayout = convertView.findViewById(R.id.edit_layout);
			holder.deleteView = convertView.findViewById(R.id.delete_comment);
			holder.reportView = convertView.findViewById(R.id.report_comment);
			holder.authorCommentPic = (ImageView) convertView.findViewById(R.id.author_comment_pic);
			holder.commentReplyLayout = (LinearLayout) convertView.findViewById(R.id.layout_commentreply);
			holder.authorImage = (ImageView) convertView.findViewById(R.id.author_img);
			holder.replyText = (TextView) convertView.findViewById(R.id.reply_txt);
			holder.bookNameText = (TextView) convertView.findViewById(R.id.bookname_txt);
			convertView.setTag(holder);
		} else {
			holder = (CommentViewHolder) convertView.getTag();
		}

		// Every listener below closes over this TaskInfo and position. Each bind replaces the
		// listeners a recycled view carried from its previous row.
		final TaskInfo taskInfo = comments.get(position);
		// The throttle is stored on the TaskInfo, so repeated delete taps on one comment share a
		// single limit even as views are recycled.
		final ActionThrottle throttle = taskInfo.getClickThrottle();
		// The avatar URI is read from getAvatarUrl().
		Uri uri = Uri.parse(taskInfo.getAvatarUrl());
		holder.avatarImage.setImageURI(uri);
		// Every recolored view is set in both branches, so a recycled row never keeps the other
		// state's color. A read state of 0 gets the white palette and any other value gets the
		// system-notice palette. Row taps set the state to 1.
		if (taskInfo.getReadState() == 0) {
			holder.commentLayout.setBackgroundColor(activity.getResources().getColor(R.color.white));
			holder.nameText.setTextColor(activity.getResources().getColor(R.color.item_comment_name));
			holder.timeText.setTextColor(activity.getResources().getColor(R.color.item_book_time));
			holder.authorCommentText.setTextColor(activity.getResources().getColor(R.color.item_book_time));
			holder.replyUsernameText.setTextColor(activity.getResources().getColor(R.color.item_book_time));
			holder.contentText.setTextColor(activity.getResources().getColor(R.color.item_book_time));
			holder.bookNameText.setTextColor(activity.getResources().getColor(R.color.comment_from_txt_color));
			holder.replyText.setTextColor(activity.getResources().getColor(R.color.reply_txt_color));
		} else {
			holder.commentLayout.setBackgroundColor(activity.getResources().getColor(R.color.system_notice_bg_color));
			holder.nameText.setTextColor(activity.getResources().getColor(R.color.system_notice_title_color));
			holder.timeText.setTextColor(activity.getResources().getColor(R.color.system_notice_time_color));
			holder.authorCommentText.setTextColor(activity.getResources().getColor(R.color.system_notice_title_color));
			holder.replyUsernameText.setTextColor(activity.getResources().getColor(R.color.system_notice_content_color));
			holder.contentText.setTextColor(activity.getResources().getColor(R.color.system_notice_content_color));
			holder.bookNameText.setTextColor(activity.getResources().getColor(R.color.system_notice_time_color));
			holder.replyText.setTextColor(activity.getResources().getColor(R.color.system_notice_title_color));
		}

		// Reply row. It shows the quoted author comment, its count, reply floor and reply user. A
		// non-zero getReplyDeleted() replaces the text with the "this comment was deleted" notice.
		if (taskInfo.getMessageId() > 0) {
			holder.authorCommentText.setVisibility(View.VISIBLE);
			holder.authorCommentNumText.setVisibility(View.VISIBLE);
			holder.replyFloorText.setVisibility(View.VISIBLE);
			holder.replyUsernameText.setVisibility(View.VISIBLE);
			holder.authorCommentPic.setVisibility(View.VISIBLE);
			if (taskInfo.getReplyDeleted() == 0) {
				holder.contentText.setText(taskInfo.getReplyContent());
			} else {
				holder.contentText.setText("该条评论已被删除！");
			}
			holder.authorCommentText.setText(taskInfo.getContent());
			// Counts are joined with an empty string so setText receives text. A bare int would be
			// taken as a string resource id.
			holder.authorCommentNumText.setText(taskInfo.getReplyCount() + "");
			// For example, floor 12 shows as "12#".
			holder.floorText.setText(taskInfo.getFloorId() + "#");
			holder.replyFloorText.setText(taskInfo.getReplyFloorId() + "#");
			holder.nameText.setText(taskInfo.getUserName());
			String timeText = ApiUtils.formatTime(taskInfo.getCreatedAt());
			holder.timeText.setText(timeText);
			// In reply rows the count column shows getReplyReplyCount(), while getReplyCount()
			// moves to the quoted comment's count.
			holder.commentNumText.setText(taskInfo.getReplyReplyCount() + "");
			holder.replyUsernameText.setText(taskInfo.getReplyUserName());
			// E.g. the "from" string followed by 《title》 built from getTitle().
			holder.bookNameText.setText(activity.getString(R.string.from) + "《" + taskInfo.getTitle() + "》");
		} else {
			// In plain rows the content comes from getContent(). In reply rows getContent()
			// fills the quoted author text instead.
			holder.contentText.setText(taskInfo.getContent());
			// Each of the five views the reply branch makes visible is hidden here, so a recycled
			// reply row shows no reply parts in a plain row.
			holder.authorCommentText.setVisibility(View.GONE);
			holder.authorCommentNumText.setVisibility(View.GONE);
			holder.floorText.setText(taskInfo.getFloorId() + "#");
			holder.replyFloorText.setVisibility(View.GONE);
			holder.nameText.setText(taskInfo.getUserName());
			String timeText = ApiUtils.formatTime(taskInfo.getCreatedAt());
			holder.timeText.setText(timeText);
			holder.commentNumText.setText(taskInfo.getReplyCount() + "");
			holder.replyUsernameText.setVisibility(View.GONE);
			holder.authorCommentPic.setVisibility(View.GONE);
			holder.bookNameText.setText(activity.getString(R.string.from) + "《" + taskInfo.getTitle() + "》");
		}

		// The author badge appears only when getUserType() is above 0.
		if (taskInfo.getUserType() > 0) {
			holder.authorImage.setVisibility(View.VISIBLE);
		} else {
			holder.authorImage.setVisibility(View.GONE);
		}

		// The click handlers use this to read the user id and login state at tap time, not at bind
		// time.
		final AppContext appContext = AppUtils.getAppContext(activity);

		// Ownership decides between delete and report. Each branch sets both views' visibility,
		// because a recycled row may come from the other case.
		if (appContext.getUserId() == taskInfo.getUserId()) {
			holder.deleteView.setVisibility(View.VISIBLE);
			holder.reportView.setVisibility(View.GONE);
			holder.deleteView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// A false result from tryAct drops the tap before any dialog appears.
					if (!throttle.tryAct(activity)) {
						return;
					}
					// Unlike report, which goes through AppUtils.checkLogin, a logged-out tap here
					// silently does nothing.
					if (appContext.isLoggedIn()) {
						// The listener is swapped on the shared dialog right before show(), so
						// onConfirm captures this row's taskInfo.
						deleteDialog.setPromptListener(new PromptDialog.PromptDialogListener() {

							@Override
							public void onDismiss(PromptDialog dialog) {

							}

							@Override
							public void onShow(PromptDialog dialog) {

							}

							@Override
							public void onConfirm(PromptDialog dialog) {
								// getId() is the comment id here. pageType is passed as the
								// task's mode.
								CommentLikeTask likeTask = new CommentLikeTask(activity, appContext.getUserId(),
										taskInfo.getId(), new CommentLikeTask.LikeCallback() {

											@Override
											public void onLiked(int like, int id, boolean selected) {
												// Removal is by object, not by the captured
												// position, so an earlier removal that shifted the
												// indexes cannot delete the wrong comment.
												comments.remove(taskInfo);
												if (actionListener != null) {
													actionListener.onCommentDeleted(like, id);
												}
												// The list was edited directly, so the adapter must
												// be told to rebind the rows.
												notifyDataSetChanged();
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
			});
		} else {
			holder.deleteView.setVisibility(View.GONE);
			holder.reportView.setVisibility(View.VISIBLE);
			holder.reportView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// If checkLogin returns false, the report dialog never opens.
					if (AppUtils.checkLogin(activity)) {
						SelectDialog reportDialog = new SelectDialog(activity, -1, reportOptions,
								new SelectDialog.SelectListener() {

									@Override
									public void onCancel() {

									}

									@Override
									public void onItemSelected(int which) {
										// which is the index of the chosen entry in reportOptions.
										CommentActionRequest actionRequest = new CommentActionRequest(activity,
												appContext.getUserId(), taskInfo.getId(), which);
										actionRequest.setActionType(pageType);
										actionRequest.startTask();
									}
								});
						reportDialog.setDialogTitle(R.string.report_title);
						reportDialog.show();
					}
				}
			});
		}
		// Reply rows open details with getReplyToId() as id and getReplyId() as targetid. Other
		// rows send getId() only.
		holder.commentReplyLayout.setOnClickListener(new View.OnClickListener() { // 点击item

					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(activity, BookCommentDetailsActivity.class);
						if (taskInfo.getMessageId() > 0) {
							intent.putExtra("id", taskInfo.getReplyToId());
							intent.putExtra("targetid", taskInfo.getReplyId());
						} else {
							intent.putExtra("id", taskInfo.getId());
						}
						intent.putExtra("bookid", taskInfo.getBookId());
						intent.putExtra("pagetype", pageType);
						// Started for a result with REQUEST_REPLY, so the host Activity's
						// onActivityResult receives the outcome.
						activity.startActivityForResult(intent, BookCommentDetailsActivity.REQUEST_REPLY);
						// Marking the row read and rebinding switches the row to the other palette
						// right away.
						taskInfo.setReadState(1);
						notifyDataSetChanged();
					}
				});
		// The position is captured at bind time. Any removal calls notifyDataSetChanged, which
		// rebinds the rows and refreshes the captured values.
		holder.replyText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (actionListener != null) {
					actionListener.onReplyClicked(position);
				}
			}
		});
		return convertView;
	}

	/**
	 * Caches the row's views in the convertView tag so recycled rows skip findViewById.
	 */
	private class CommentViewHolder {
		public SimpleDraweeView avatarImage;
		public View commentLayout;
		public TextView nameText;
		private TextView authorCommentText;
		private TextView replyUsernameText;
		public TextView timeText;
		public TextView contentText;
		private TextView authorCommentNumText;
		public TextView commentNumText;
		private TextView floorText;
		private TextView replyFloorText;
		public View editLayout;
		public View deleteView;
		public View reportView;
		private ImageView authorCommentPic;
		private LinearLayout commentReplyLayout;
		private ImageView authorImage;
		private TextView replyText;
		private TextView bookNameText;
	}

	/**
	 * onReplyClicked receives the bound row position. onCommentDeleted is called only after the
	 * comment has been removed from the list.
	 */
	public interface OnCommentActionListener {
		void onReplyClicked(int position);

		void onCommentDeleted(int id, int position);
	}

}
