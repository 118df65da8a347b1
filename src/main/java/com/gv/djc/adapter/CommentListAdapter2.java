/*
 * Binds top-level comments (TaskInfo) to rows that show an avatar, an author mark, a name, a time,
 * the text and a reply count. The comment's owner gets a delete button and everyone else gets a
 * report button. Delete passes a throttle and a login check, asks through one shared confirmation
 * dialog, then runs a CommentLikeTask. That task's callback removes the comment, tells the
 * CommentDeleteListener and refreshes the list. Report opens a SelectDialog over the
 * report_comment options and sends the chosen index in a CommentActionRequest, and both requests
 * carry the sourceType given at construction.
 */
package com.gv.djc.adapter;

import android.app.Activity;
import android.net.Uri;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.gv.app.AppContext;
import com.gv.app.R;
import com.gv.djc.dispatch.ActionThrottle;
import com.gv.djc.model.TaskInfo;
import com.garmelor.api.ApiUtils;
import com.gv.djc.request.CommentActionRequest;
import com.gv.djc.request.CommentLikeTask;
import com.gv.djc.request.CommentLikeTask.LikeCallback;
import com.gv.djc.util.AppUtils;
import com.gv.djc.widget.PromptDialog;
import com.gv.djc.widget.PromptDialog.PromptDialogListener;
import com.gv.djc.widget.SelectDialog;
import com.gv.djc.widget.SelectDialog.SelectListener;

import java.util.List;

public class CommentListAdapter2 extends BaseAdapter {

  private List<TaskInfo> comments;
  private Activity activity;
  /**
   * Passed unchanged to setMode on deletions and to setActionType on reports.
   */
  private int sourceType;
  private String[] reportOptions;
  /**
   * One dialog is built in the constructor and shared by all rows. Each delete click replaces its
   * listener, so confirming acts on the comment clicked last.
   */
  private PromptDialog confirmDialog;
  private CommentDeleteListener listener;
  
  public CommentListAdapter2(Activity activity, List<TaskInfo> comments, int type, CommentDeleteListener listener) {
    this.activity = activity;
    this.comments = comments;
    this.sourceType = type;
    this.listener = listener;
    this.confirmDialog = new PromptDialog(activity, true);
    this.confirmDialog.setCancelText(R.string.no);
    this.confirmDialog.setConfirmText(R.string.yes);
    this.confirmDialog.setMessage(R.string.del_comment_confirm);
    // The report choices are loaded once from resources, and the index the user picks is what the
    // report request sends.
    this.reportOptions = activity.getResources().getStringArray(R.array.report_comment);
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
  public View getView(final int position, View convertView, ViewGroup parent) {
    View view = null;
    CommentViewHolder holder = null;
    if (convertView == null) {
      view = AppUtils.getInflater(this.activity).inflate(R.layout.book_comment_item, null);
      holder = new CommentViewHolder();
      holder.avatarView = (SimpleDraweeView) view.findViewById(R.id.head_comment_img);
      holder.commentLayout = view.findViewById(R.id.comment_layout);
      holder.nameText = (TextView) view.findViewById(R.id.name_comment_txt);
      holder.timeText = (TextView) view.findViewById(R.id.time_comment_txt);
      holder.contentText = (TextView) view.findViewById(R.id.comment_txt);
      holder.replyCountText = (TextView) view.findViewById(R.id.comment_num_txt);
      holder.editLayout = view.findViewById(R.id.edit_layout);
      holder.deleteButton = view.findViewById(R.id.delete_comment);
      holder.reportButton = view.findViewById(R.id.report_comment);
      holder.authorImage = (ImageView) view.findViewById(R.id.author_img);
      view.setTag(holder);
    } else {
      view = convertView;
      holder = (CommentViewHolder) view.getTag();
    }
    final TaskInfo comment = comments.get(position);
    // The throttle comes from the comment object itself, so it stays with the comment rather than
    // with the recycled row.
    final ActionThrottle throttle = comment.getClickThrottle();
    
    // The avatar address is read from getAvatarUrl, the body from getContent and the time from
    // getCreatedAt. These getters are used as they stand.
    Uri url = Uri.parse(comment.getAvatarUrl());
    holder.avatarView.setImageURI(url);
    // A positive getUserType shows the author mark. Zero or a negative value hides it.
    if (comment.getUserType() > 0) {
      holder.authorImage.setVisibility(View.VISIBLE);
    } else {
      holder.authorImage.setVisibility(View.GONE);
    }
    holder.nameText.setText(comment.getUserName());
    String timeStr = ApiUtils.formatTime(comment.getCreatedAt());
    holder.timeText.setText(timeStr);
    holder.contentText.setText(comment.getContent());
    // Joining with an empty string turns the count into text. Passing the int alone to setText
    // would make Android read it as a string resource id.
    holder.replyCountText.setText(""+comment.getReplyCount());
    
    final AppContext appContext = AppUtils.getAppContext(this.activity);
    // Ownership is decided by comparing the user id with getUserId. Both branches set visibility
    // and a listener because recycled rows can switch between owner and non-owner.
    if (appContext.getUserId() == comment.getUserId()) {
      holder.deleteButton.setVisibility(View.VISIBLE);
      holder.reportButton.setVisibility(View.GONE);
      holder.deleteButton.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View v) {
          // A click does nothing unless the throttle allows it and the user is logged in, and
          // neither refusal shows anything here.
          if (throttle.tryAct(activity)) {
            if (appContext.isLoggedIn()) {
              confirmDialog.setPromptListener(new PromptDialogListener() {

                @Override
                public void onShow(PromptDialog dialog) {
                }

                @Override
                public void onDismiss(PromptDialog dialog) {
                }

                @Override
                public void onCancel(PromptDialog dialog) {
                }

                @Override
                public void onConfirm(PromptDialog dialog) {
                  // The task gets the current user id and this comment's id, and its callback
                  // returns a result and the comment id.
                  CommentLikeTask delTask = new CommentLikeTask(CommentListAdapter2.this.activity, appContext.getUserId(), comment.getId(), new LikeCallback() {
                    @Override
                    public void onLiked(int result, int commentId,
                        boolean isDigg) {
                      // Removal uses the captured comment object rather than the position, so it
                      // still finds the right item if earlier rows were removed after this row was
                      // bound. The listener is told before notifyDataSetChanged redraws the list.
                      comments.remove(comment);
                      if (listener != null) {
                        listener.onCommentDeleted(result, commentId);
                      }
                      CommentListAdapter2.this.notifyDataSetChanged();
                    }
                  });
                  delTask.setMode(sourceType);
                  delTask.startTask();
                }
              });
              confirmDialog.show();
            }
          }
        }
      });
    } else {
      holder.deleteButton.setVisibility(View.GONE);
      holder.reportButton.setVisibility(View.VISIBLE);
      holder.reportButton.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View v) {
          // If isReportAllowed returns false, no dialog opens.
          if(AppUtils.isReportAllowed(activity)) {
            SelectDialog sd = new SelectDialog(activity, -1, reportOptions, 
                new SelectListener() {
              @Override
              public void onCancel() {
              }
              @Override
              public void onItemSelected(int selected) {
                // The chosen option's index is sent with the current user id and the comment id.
                CommentActionRequest actionTask = new CommentActionRequest(activity, appContext.getUserId(), comment.getId(), selected);
                actionTask.setActionType(sourceType);
                actionTask.startTask();
              }
            });
            sd.setDialogTitle(R.string.report_title);
            sd.show();
          }
        }
      });
    }
    return view;
  }
  
  /**
   * Caches the child views found once per inflated row.
   */
  private class CommentViewHolder {
    public SimpleDraweeView avatarView;
    public View commentLayout;
    public TextView nameText;
    public TextView timeText;
    public TextView contentText;
    public TextView replyCountText;
    public View editLayout;
    public View deleteButton;
    public View reportButton;
    private ImageView authorImage;
  }
  
  /**
   * Called after a confirmed delete finishes, with the task's result and the deleted comment's id.
   */
  public interface CommentDeleteListener {
    void onCommentDeleted(int result, int commentId);
  }

  /** The delete callback under the name some screens use. */
  public static abstract class OnRefreshListener implements CommentDeleteListener {
    /**
     * Subclasses implement this, and onCommentDeleted forwards to it with the same arguments.
     */
    public abstract void onRefresh(int result, int commentId);

    @Override
    public void onCommentDeleted(int result, int commentId) {
      onRefresh(result, commentId);
    }
  }
}
