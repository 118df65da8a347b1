/*
 * Binds a list of TaskInfo comments into rows, filling the avatar, author badge, name, formatted
 * time, text and reply count. Rows posted by the signed-in user show a delete control. After a
 * shared yes/no PromptDialog it sends a CommentLikeTask, and that task's callback removes the item
 * from the list, tells the OnCommentRemovedListener and refreshes. Other rows show a report
 * control. After a login check it lets the user pick a reason from a string array and sends a
 * CommentActionRequest. Both requests carry the sourceType given at construction.
 */
package com.gv.djc.adapter;

import android.app.Activity;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.gv.app.AppContext;
import com.gv.app.R;
import com.garmelor.api.ApiUtils;
import com.gv.djc.dispatch.ActionThrottle;
import com.gv.djc.model.TaskInfo;
import com.gv.djc.request.CommentActionRequest;
import com.gv.djc.request.CommentLikeTask;
import com.gv.djc.util.AppUtils;
import com.gv.djc.widget.PromptDialog;
import com.gv.djc.widget.SelectDialog;

import java.util.List;

/**
 * TaskInfo fields are read by role here. getAvatarUrl is the avatar URI, getUserName the name,
 * getCreatedAt the time passed to formatTime, getContent the text and getReplyCount the reply count.
 * getUserId is the poster's user id, a positive getUserType shows the author badge, and
 * getId identifies the comment in requests.
 */
public class CommentListAdapter extends BaseAdapter {

	/**
	 * Called after a comment has been removed from the backing list, with the two ints that the
	 * request callback reported.
	 */
	public static interface OnCommentRemovedListener {
		public void onCommentRemoved(int offSet, int status);
	}

	/** The removal callback under the name some screens use. */
	public static abstract class CommentDeleteListener implements OnCommentRemovedListener {
		/**
		 * Subclasses implement this method, and onCommentRemoved forwards its arguments to it
		 * unchanged.
		 */
		public abstract void onCommentDeleted(int offSet, int status);

		@Override
		public void onCommentRemoved(int offSet, int status) {
			onCommentDeleted(offSet, status);
		}
	}
	
	public static int STATE_ENABLED = 1;
	
	public static int STATE_DISABLED = 0;
	
	/**
	 * May be null, because the removal path checks it before calling.
	 */
	private OnCommentRemovedListener removeListener;
	
	private Activity activity;
	/**
	 * Backing list shared with the caller. The delete callback removes entries from it directly,
	 * so the caller's list shrinks too.
	 */
	private List<TaskInfo> comments;
	private int sourceType;
	/**
	 * One dialog serves every row. Each delete click installs its own listener before showing it,
	 * so a confirm acts on the row clicked last.
	 */
	private PromptDialog confirmDialog;
	private String[] reportReasons;

	public CommentListAdapter(Activity activity, List<TaskInfo> comments,
            int sourceType, OnCommentRemovedListener removeListener) {
        this.activity = activity;
        this.comments = comments;
        this.sourceType = sourceType;
        this.removeListener = removeListener;
        confirmDialog = new PromptDialog(activity, true);
		confirmDialog.setCancelText(R.string.no);
		confirmDialog.setConfirmText(R.string.yes);
		confirmDialog.setMessage(R.string.del_comment_confirm);
		// Reasons are loaded once. The index the user picks in the select dialog is what gets sent
		// with the report.
		reportReasons = this.activity.getResources().getStringArray(R.array.report_comment);
	}

	@Override
	public int getCount() {
		return comments.size();
	}

	@Override
	public Object getItem(int pos) {
		return comments.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		// Ids are plain positions, so they shift after a removal.
		return pos;
	}

	@Override
	public View getView(int pos, View cv, ViewGroup par) {
		ViewHolder h = null;
		// Only a freshly inflated row looks up its child views. Recycled rows reuse the holder
		// stored in the tag.
		if (cv == null) {
			cv = AppUtils.getInflater(activity).inflate(R.layout.my_comment_item, null);
			h = new ViewHolder();
			h.avatarImage = (SimpleDraweeView) cv.findViewById(R.id.head_comment_img);
			h.commentLayout = cv.findViewById(R.id.comment_layout);
			h.nameText = (TextView) cv.findViewById(R.id.name_comment_txt);
			h.timeText = (TextView) cv.findViewById(R.id.time_comment_txt);
			h.contentText = (TextView) cv.findViewById(R.id.comment_txt);
			h.replyCountText = (TextView) cv.findViewById(R.id.comment_num_txt);
			h.editLayout = cv.findViewById(R.id.edit_layout);
			h.deleteView = cv.findViewById(R.id.delete_comment);
			h.reportView = cv.findViewById(R.id.report_comment);
			h.authorImage = (ImageView) cv.findViewById(R.id.author_img);
			cv.setTag(h);
		} else {
			h = (ViewHolder) cv.getTag();
		}
		final TaskInfo task = comments.get(pos);
		// The throttle belongs to the comment, so rapid repeat taps on the same row's delete
		// control are dropped by tryAct.
		final ActionThrottle throttle = task.getClickThrottle();
		Uri uri = Uri.parse(task.getAvatarUrl());
		h.avatarImage.setImageURI(uri);
				
		// Any positive user type shows the author badge, and zero or a negative value hides it.
		if (task.getUserType() > 0) {
			h.authorImage.setVisibility(View.VISIBLE);
		} else {
			h.authorImage.setVisibility(View.GONE);
		}
		h.nameText.setText(task.getUserName());
		String timeString = ApiUtils.formatTime(task.getCreatedAt());
		h.timeText.setText(timeString);
		h.contentText.setText(task.getContent());
		// Concatenating with an empty string turns the int into text, so setText receives a string
		// and does not treat the number as a resource id.
		h.replyCountText.setText(task.getReplyCount() + "");
		final AppContext appContext = AppUtils.getAppContext(activity);
		// Own comments can be deleted, others can be reported
		if (appContext.getUserId() == task.getUserId()) {
			h.deleteView.setVisibility(View.VISIBLE);
			h.reportView.setVisibility(View.GONE);
			// Listeners are reattached on every bind because a recycled row may have shown a
			// different comment before.
			h.deleteView.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					// Both the throttle and the login state must pass, or the click does nothing
					// and no dialog appears.
					if (!throttle.tryAct(activity)) return;
					if (!appContext.isLoggedIn()) return;
					
					confirmDialog.setPromptListener(new PromptDialog.PromptDialogListener() {

						@Override
						public void onDismiss(PromptDialog dialog) {
						}

						@Override
						public void onShow(PromptDialog dialog) {
						}

						@Override
						public void onConfirm(PromptDialog dialog) {
							// The request carries the current user id and the comment id, and its
							// mode is set to sourceType before it is sent.
							CommentLikeTask likeTask = new CommentLikeTask(activity,
									appContext.getUserId(), task.getId(),
									new CommentLikeTask.LikeCallback() {
										
										@Override
										public void onLiked(int offSet, int likeCount,
												boolean alreadyLiked) {
											// Removed by object, not by index, so the right entry
											// is found even if positions moved while the request
											// was in flight.
											comments.remove(task);
											if (removeListener != null) {
												removeListener.onCommentRemoved(offSet, likeCount);
											}
											// The refresh runs after the listener so that the list
											// redraws without the removed row.
											notifyDataSetChanged();
										}
									});
							likeTask.setMode(sourceType);
							likeTask.send();
						}

						@Override
						public void onCancel(PromptDialog dialog) {
						}});
					confirmDialog.show();
				}
			});
		} else {
			h.deleteView.setVisibility(View.GONE);
			h.reportView.setVisibility(View.VISIBLE);
			h.reportView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// When checkLogin returns false, the click has no effect.
					if (AppUtils.checkLogin(activity)) {
						SelectDialog selectDialog = new SelectDialog(activity, -1, reportReasons, new SelectDialog.SelectListener() {
							
							@Override
							public void onItemSelected(int pos) {
								// pos here is the index chosen in reportReasons, not the row
								// position.
								CommentActionRequest reportRequest = 
										new CommentActionRequest(activity, appContext.getUserId(), task.getId(), pos);
								reportRequest.setActionType(sourceType);
								reportRequest.send();
							}
							
							@Override
							public void onCancel() {
							}
						});
						selectDialog.setDialogTitle(R.string.report_title);
						selectDialog.show();
					}
				}
			});
		}
		return cv;
	}

	/**
	 * Cached child views of one row, stored as the row's tag so that findViewById runs only on
	 * inflation.
	 */
	private class ViewHolder {
		public SimpleDraweeView avatarImage;
		public View commentLayout;
		public TextView nameText;
		public TextView timeText;
		public TextView contentText;
		public TextView replyCountText;	
		public View editLayout;
		public View deleteView;
		public View reportView;
		private ImageView authorImage;		
	}
}
