/*
 * Renders reply comments (TaskInfo) with avatar, a coloured "name: 回复 target" header plus content,
 * time and an author badge, and lets the signed-in author delete their own comment. Taps on the
 * content view go out through OnCommentActionListener.onReply. Deletion passes through the
 * comment's own click throttle, a login check and one confirmation dialog shared by all rows. On
 * confirm a CommentLikeTask runs with the constructor's mode, and its callback removes the comment
 * from the shared list, reports to onDeleted and refreshes the list.
 */
package com.gv.djc.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.Html;
import android.text.Spanned;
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
import com.gv.djc.request.CommentLikeTask;
import com.gv.djc.util.AppUtils;
import com.gv.djc.widget.LinkView;
import com.gv.djc.widget.PromptDialog;

import java.util.List;

public class CommentAdapter2 extends BaseAdapter {

	private Context context;
	private List <TaskInfo> comments;
	protected OnCommentActionListener listener;

	private int mode = 2;

	private PromptDialog dialog;

	private String[] reportOptions;

	public CommentAdapter2(Context context, List <TaskInfo> comments, int mode, OnCommentActionListener listener){
		this.context = context;
		this.comments = comments;
		this.mode = mode;
		this.listener = listener;

		// One dialog is built here and reused; each delete click replaces its listener, so a
		// confirm acts on the comment whose delete button was tapped last.
		dialog = new PromptDialog(context, true);
		dialog.setCancelText(R.string.no);
		dialog.setConfirmText(R.string.yes);
		dialog.setMessage(R.string.del_comment_confirm);

		reportOptions = context.getResources().getStringArray(R.array.report_comment);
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){	

			convertView = AppUtils.getInflater(context).inflate(R.layout.square_comment_details_item, null);
			CommentHolder holder = new CommentHolder();
			holder.avatar = (SimpleDraweeView)convertView.findViewById(R.id.head_img);
			holder.content = (LinkView)convertView.findViewById(R.id.reply_content);
			holder.nameView = (TextView)convertView.findViewById(R.id.name_txt);
			holder.timeView = (TextView)convertView.findViewById(R.id.time_txt);
			holder.deleteView = convertView.findViewById(R.id.delete_comment);		
			holder.authorFlag = (ImageView)convertView.findViewById(R.id.author_img);
			convertView.setTag(holder);
		}

		CommentHolder holder = (CommentHolder)convertView.getTag();
		final TaskInfo comment = comments.get(position); 
		final ActionThrottle throttle = comment.getClickThrottle();		

		Uri uri = Uri.parse(comment.getAvatarUrl());
		holder.avatar.setImageURI(uri);

		holder.avatar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
			}
		});

		String replyContent = comment.getContent();
		String targetName = comment.getTargetUserName();

		// Example: user "A" replying to "B" with "hi" yields the header "A: 回复 B " in the link
		// colour, followed by "hi" in the default colour.
		String sourceText = comment.getUserName() + ": 回复 " + targetName + " ";
		String parsedText = "<font color=\"#53c6fc\">" + sourceText + "</font><font >" + replyContent + "</font>";

		Spanned textHtml = Html.fromHtml(parsedText);

		// The whole reply, header and content, goes into nameView; the content view gets no text
		// here and serves as the tap target for onReply.
		holder.nameView.setText(textHtml);
		holder.content.reset();

		holder.content.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(listener != null) listener.onReply(view, comment);				
			}
		});

		String time = ApiUtils.formatTimeWithFlag(comment.getCreatedAt(), false);
		holder.timeView.setText(time);

		// A userType above zero shows the author badge; zero or below hides it, which also clears
		// a badge left on a recycled row.
		if(comment.getUserType() > 0)
			holder.authorFlag.setVisibility(View.VISIBLE);
		else 
			holder.authorFlag.setVisibility(View.GONE);		

		final AppContext appContext = AppUtils.getAppContext(context);

		//listener for delete
		if(appContext.getUserId() == comment.getUserId()){
			// Delete is offered only when the signed-in user's id equals the comment's user id;
			// otherwise the button is hidden, which also clears a VISIBLE state left by a recycled
			// row.
			holder.deleteView.setVisibility(View.VISIBLE);
			holder.deleteView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// When the comment's own throttle refuses the action, the tap is dropped
					// before the login check and before the dialog opens.
					if(!throttle.tryAct(context)) return;
					if(!appContext.isLoggedIn()) return;

					dialog.setPromptListener(new PromptDialog.PromptDialogListener() {
						@Override
						public void onShow(PromptDialog dialog) {		
						}
						@Override
						public void onConfirm(PromptDialog dialog) {

							CommentLikeTask task = new CommentLikeTask(
									context, appContext.getUserId(), comment.getId(), new CommentLikeTask.LikeCallback() {

										@Override
										public void onLiked(int resCode, int likedCount, boolean success) {
											// The comment is removed from the list given to the
											// constructor; onDeleted then receives the callback's
											// result code and count, and the list redraws.
											comments.remove(comment);
											if(listener != null) listener.onDeleted(resCode, likedCount);
											notifyDataSetChanged();
										}
									});

							task.setMode(mode);
							task.execute();

						}
						@Override
						public void onDismiss(PromptDialog dialog) {
						}
						@Override
						public void onCancel(PromptDialog dialog) {
						}
					});
					dialog.show();
				}
			});
		}else
			holder.deleteView.setVisibility(View.GONE);

		return convertView;
	}

	public interface OnCommentActionListener{
		public void onReply(View view, TaskInfo comment);
		public void onDeleted(int count, int commentId);
	}

	private class CommentHolder{
		public SimpleDraweeView avatar;
		public TextView nameView;
		public LinkView content;
		public TextView timeView;
		public View deleteView;
		public ImageView authorFlag;
	}
}
