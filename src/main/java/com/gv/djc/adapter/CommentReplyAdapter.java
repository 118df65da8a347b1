/*
 * Binds the replies under a comment to rows. Each row shows an avatar, a floor number ending in
 * "#", a name, a time and an author mark, plus a text that names the reply's target user in a
 * highlight colour. Tapping the text hands the reply to the CommentReplyListener. The owner gets a
 * delete that is throttled, checked for login and confirmed through one shared dialog, and other
 * users get a report chosen from the report_comment options. replyFloor from the constructor is
 * sent as the delete mode and the report action type. A finished delete removes the reply,
 * notifies the listener and refreshes the list.
 */
package com.gv.djc.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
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
import com.gv.djc.widget.LinkView;
import com.gv.djc.widget.PromptDialog;
import com.gv.djc.widget.PromptDialog.PromptDialogListener;
import com.gv.djc.widget.SelectDialog;
import com.gv.djc.widget.SelectDialog.SelectListener;

import java.util.List;

public class CommentReplyAdapter extends BaseAdapter {

  private Context context;
  private List<TaskInfo> comments;
  /**
   * Starts at 0 but the only constructor overwrites it.
   */
  private int replyFloor = 0;
  private PromptDialog confirmDialog;
  private String[] reportOptions;
  /**
   * Protected so subclasses can use it. It may be null, and each call site checks for that.
   */
  protected CommentReplyListener replyListener;
  
  public CommentReplyAdapter(Context context, List<TaskInfo> comments, int floor, CommentReplyListener listener) {
    this.context = context;
    this.comments = comments;
    this.replyFloor = floor;
    this.replyListener = listener;
    this.confirmDialog = new PromptDialog(context, true);
    this.confirmDialog.setCancelText(R.string.no);
    this.confirmDialog.setConfirmText(R.string.yes);
    this.confirmDialog.setMessage(R.string.del_comment_confirm);
    this.reportOptions = context.getResources().getStringArray(R.array.report_comment);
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
    ReplyViewHolder holder = null;
    if (convertView == null) {
      view = AppUtils.getInflater(this.context).inflate(R.layout.book_comment_details_grid, null);
      holder = new ReplyViewHolder();
      holder.avatarView = (SimpleDraweeView) view.findViewById(R.id.head_img);
      holder.contentView = (LinkView) view.findViewById(R.id.reply_content);
      holder.nameText = (TextView) view.findViewById(R.id.name_txt);
      holder.timeText = (TextView) view.findViewById(R.id.time_txt);
      holder.deleteButton = view.findViewById(R.id.delete_comment);
      holder.reportButton = view.findViewById(R.id.report_comment);
      holder.floorText = (TextView) view.findViewById(R.id.floor_txt);
      holder.authorImage = (ImageView) view.findViewById(R.id.author_img);
      view.setTag(holder);
    } else {
      view = convertView;
    }
    // The holder is read from the tag on both paths, so newly inflated and recycled rows are bound
    // by the same code.
    ReplyViewHolder vh = (ReplyViewHolder) view.getTag();
    final TaskInfo reply = comments.get(position);
    final ActionThrottle throttle = reply.getClickThrottle();
    
    Uri url = Uri.parse(reply.getAvatarUrl());
    vh.avatarView.setImageURI(url);
    // Setting a listener makes the avatar clickable, so it takes taps but does nothing with them.
    vh.avatarView.setOnClickListener(new OnClickListener() {

      @Override
      public void onClick(View v) {
      }
    });
    
    String replyContent = reply.getContent();
    String at = reply.getTargetUserName();
    // Builds one string in this order: the to_say_1 text, the target's name, the say text, then
    // the reply body.
    String atMsg = context.getString(R.string.to_say_1) + at + context.getString(R.string.say) + replyContent;
    SpannableStringBuilder style = new SpannableStringBuilder(atMsg);
    int color = context.getResources().getColor(R.color.comment_target_color);
    // The colour span starts at index 3 and runs for the name's length, so it covers the name when
    // to_say_1 is three characters long. A five-character name is coloured from index 3 up to, but
    // not including, 8.
    style.setSpan(new ForegroundColorSpan(color), 3, 3+at.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    vh.contentView.setText(style);
    // applyLinks runs after setText so it works on the styled text.
    vh.contentView.applyLinks();
    
    vh.contentView.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        if (replyListener != null) {
          replyListener.onReplyClick(v, reply);
        }
      }
    });
    vh.nameText.setText(reply.getUserName());
    // The floor number is followed by "#", so 12 is shown as "12#".
    vh.floorText.setText(reply.getFloorId()+"#");
    // The flag passed to formatTimeWithFlag here is false.
    String timeStr = ApiUtils.formatTimeWithFlag(reply.getCreatedAt(), false);
    vh.timeText.setText(timeStr);
    
    if (reply.getUserType() > 0) {
      vh.authorImage.setVisibility(View.VISIBLE);
    } else {
      vh.authorImage.setVisibility(View.GONE);
    }
    
    final AppContext appContext = AppUtils.getAppContext(this.context);
    // Ownership is decided by comparing the user id with getUserId. Both branches reset
    // visibility and listeners for recycled rows.
    if (appContext.getUserId() == reply.getUserId()) {
      vh.deleteButton.setVisibility(View.VISIBLE);
      vh.reportButton.setVisibility(View.GONE);
      vh.deleteButton.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View v) {
          // The throttle and the login check must both pass before the confirmation dialog is
          // shown. Otherwise the click is ignored.
          if (throttle.tryAct(context)) {
            if (appContext.isLoggedIn()) {
              // The shared dialog's listener is replaced on each click, so confirming deletes the
              // reply clicked last.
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
                  CommentLikeTask delTask = new CommentLikeTask(context, appContext.getUserId(), reply.getId(), new LikeCallback() {
                    @Override
                    public void onLiked(int result, int commentId,
                        boolean isDigg) {
                      // Removing by object keeps the right reply even if positions shifted after
                      // this row was bound.
                      comments.remove(reply);
                      if (replyListener != null) {
                        replyListener.onCommentDeleted(result, commentId);
                      }
                      notifyDataSetChanged();
                    }
                  });
                  // replyFloor is sent as the delete request's mode.
                  delTask.setMode(replyFloor);
                  delTask.startTask();
                }
              });
              confirmDialog.show();
            }
          }
        }
      });
    } else {
      vh.deleteButton.setVisibility(View.GONE);
      vh.reportButton.setVisibility(View.VISIBLE);
      vh.reportButton.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View v) {
          if(AppUtils.isReportAllowed(context)) {
            SelectDialog sd = new SelectDialog(context, -1, reportOptions
              , new SelectListener() {
                @Override
                public void onCancel() {
                }
                @Override
                public void onItemSelected(int selected) {
                  // The chosen index is sent with the current user id and this reply's id, and
                  // replyFloor is set as the action type.
                  CommentActionRequest actionTask = new CommentActionRequest(context, appContext.getUserId(), reply.getId(), selected);
                  actionTask.setActionType(replyFloor);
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
   * onReplyClick fires when the reply text is tapped, and onCommentDeleted fires after a confirmed
   * delete finishes.
   */
  public interface CommentReplyListener {
    void onReplyClick(View v, TaskInfo reply);
    void onCommentDeleted(int result, int commentId);
  }
  
  /**
   * Caches the child views found once per inflated row.
   */
  private class ReplyViewHolder {
    public SimpleDraweeView avatarView;
    public TextView nameText;
    public TextView timeText;
    public LinkView contentView;
    public View deleteButton;
    public View reportButton;
    public TextView floorText;
    public ImageView authorImage;
  }
}
