/*
 * Displays square comments in a list, each row with avatar, name, floor label, owner badge, time,
 * content, support and reply counts, and a block of inline replies. Reply and delete taps are
 * forwarded with the row position to a CommentActionListener, delete only after the single shared
 * PromptDialog is confirmed. The more control advances the comment's own state through setMore:
 * status 1 re-renders more inline replies in place, status 2 opens SquareCommentDetailsActivity
 * for result. Inline replies are built by buildReplyView, while ReplyAdapter is a separate list
 * adapter that caps replies at showCount.
 */
package com.gv.djc.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.gv.app.R;
import com.garmelor.api.ApiUtils;
import com.gv.djc.bean.SquareComment;
import com.gv.djc.ui.SquareCommentDetailsActivity;
import com.gv.djc.util.AppUtils;
import com.gv.djc.widget.PromptDialog;

import java.util.List;

/**
 * 广场评论适配器
 * 
 */
public class SquareCommentAdapter extends BaseAdapter {

    private Activity activity;

    private List<SquareComment.SquareCommentInfo> comments;

    /**
     * One dialog serves every row; its listener is replaced on each delete tap, so a confirm
     * always acts on the row tapped last.
     */
    private PromptDialog confirmDialog;

    /**
     * Compared with each comment's userid to show the owner badge; the delete button uses the user
     * id from AppUtils instead.
     */
    private int currentUserId;

    private String[] reportItems;
    
    /**
     * May be null; every callback site checks it before calling.
     */
    private CommentActionListener listener;

    public SquareCommentAdapter(Activity activity, List<SquareComment.SquareCommentInfo> comments, int currentUserId,CommentActionListener listener) {
        this.activity = activity;
        this.comments = comments;
        this.currentUserId = currentUserId;
        this.listener = listener;
        // The yes/no texts and the delete question are set once here and stay the same for every
        // row.
        this.confirmDialog = new PromptDialog(activity, true);
        confirmDialog.setCancelText(R.string.no);
        confirmDialog.setConfirmText(R.string.yes);
        confirmDialog.setMessage(R.string.del_comment_confirm);
        reportItems = activity.getResources().getStringArray(R.array.report_comment);
    }

    @Override
    public int getCount() {
        return comments.size();
    }

    @Override
    public Object getItem(int position) {
        // Always null, whatever the position; row data is read from comments by position inside
        // getView.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        final View v;
        if (convertView == null) {
            v = AppUtils.getInflater((Context) activity).inflate(R.layout.item_square_comment, null);
            holder = new ViewHolder(v);
            v.setTag(holder);
        } else {
            v = convertView;
            holder = (ViewHolder) v.getTag();
        }
        // Final copy of the holder so the more click handler can rebuild this row's reply block
        // later.
        final ViewHolder ch = holder;
        final SquareComment.SquareCommentInfo info = comments.get(position);
        holder.headerimg.setImageURI(Uri.parse(info.head));
        holder.author.setText(info.username);
        holder.floor.setText(info.getFloor());
        // The badge is visible for user_type 2 or for comments by currentUserId; INVISIBLE keeps
        // its space so the row layout does not shift.
        if(info.user_type == 2 || currentUserId == info.userid) {
            holder.owner.setVisibility(View.VISIBLE);
        } else {
            holder.owner.setVisibility(View.INVISIBLE);
        }
        String time = ApiUtils.formatTimeWithFlag(info.creat_at, true);
        holder.time.setText(time);
        holder.content.setText(info.content);
        // Numbers are concatenated into strings because TextView.setText(int) would treat them as
        // resource ids.
        holder.praiseCount.setText(info.support+"");
        holder.commentCount.setText(info.reply_count+"");
        holder.ivComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener!=null){
                    listener.onCommentClick(v,position);
                }
            }
        });
        // The handler is reattached on every bind, so on a recycled row it targets the comment now
        // shown, not the earlier one.
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                confirmDialog.setPromptListener(new PromptDialog.PromptDialogListener() {
                    
                    @Override
                    public void onConfirm(PromptDialog dialog) {
                        if(listener!=null){
                            listener.onDeleteComment(v,position);
                        }
                    }

                    @Override
                    public void onCancel(PromptDialog dialog) {

                    }
                    
                    @Override
                    public void onShow(PromptDialog dialog) {
                        
                    }
                    
                    @Override
                    public void onDismiss(PromptDialog dialog) {
                        
                    }
                });
                confirmDialog.show();
            }
        });
        // Only comments whose userid matches the logged-in user show the delete button.
        if(AppUtils.getInstance((Context) activity).getUserId() == info.userid ) {
            holder.delete.setVisibility(View.VISIBLE);
        } else {
            holder.delete.setVisibility(View.INVISIBLE);
        }
        // Cleared first because a recycled row still holds the previous comment's reply views.
        holder.llReply.removeAllViews();
        if(info.reply != null && info.reply.size() > 0) {
            holder.spt1.setVisibility(View.VISIBLE);
            int showSize = info.getShowSize();
            // Clamped to the list size, e.g. getShowSize 3 with 2 replies builds 2 views; a null
            // or empty reply list hides the separator and builds none.
            if(showSize > info.reply.size()) showSize = info.reply.size();
            for(int j = 0; j < showSize; j++) {
                View childView = buildReplyView(info.reply.get(j));
                holder.llReply.addView(childView);
            }
        }else {
            holder.spt1.setVisibility(View.GONE);
        }
        // Visibility and label come from the comment's own state, so they survive recycling as
        // long as the same info object is rebound.
        holder.more.setVisibility(info.isShowMore()?View.VISIBLE:View.GONE);
        holder.more.setText(info.getMoreText());
        holder.more.setOnClickListener(new View.OnClickListener() {
             @Override
            public void onClick(View v) {
                // setMore changes state on the shared info object, and the button is refreshed
                // from it right away, before the status is checked.
                info.setMore();
                v.setVisibility(info.isShowMore()?View.VISIBLE:View.GONE);
                ((TextView)v).setText(info.getMoreText());
                // Status 1 expands inline by rebuilding the reply block with the new show size;
                // status 2 hands off to the details screen with request code 10, which the
                // activity receives in onActivityResult.
                if(info.getStatus() == 1) {
                    ch.llReply.removeAllViews();
                    int showSize = info.getShowSize();
                    if(showSize > info.reply.size()) showSize = info.reply.size();
                    for(int j = 0; j < showSize; j++) {
                        View childView = buildReplyView(info.reply.get(j));
                        ch.llReply.addView(childView);
                    }
                }else if(info.getStatus() == 2) {
                    Intent intent = new Intent(activity, SquareCommentDetailsActivity.class);
                    intent.putExtra("id", info.id);
                    intent.putExtra("bookid", info.bookid);
                    activity.startActivityForResult(intent, 10);
                }
            }
        });
        return v;
    }

    /**
     * Builds one inline reply row. The prefix is the username and a full-width colon, plus "回复"
     * and the target name when there is one, e.g. user A replying to B gives "A：回复B". The prefix
     * and the content both fill the square_comment_child format string, and Html.fromHtml renders
     * any markup it contains.
     */
    private View buildReplyView(SquareComment.SquareCommentReply reply) {
        View v = LayoutInflater.from(activity).inflate(R.layout.item_square_comment_child,null);
        ImageView avatar = (ImageView) v.findViewById(R.id.iv_comment_child);
        TextView contentView = (TextView) v.findViewById(R.id.tv_comment_child_content);
        TextView timeView = (TextView) v.findViewById(R.id.tv_comment_child_time);
        avatar.setImageURI(Uri.parse(reply.head));
        String commentText = reply.username + "：";
        if(!TextUtils.isEmpty(reply.target_username)) {
            commentText += ("回复"+reply.target_username);
        }
        String text = String.format(activity.getResources().getString(R.string.square_comment_child),
                            commentText, reply.content);
        contentView.setText(Html.fromHtml(text));
        String time = ApiUtils.formatTimeWithFlag(reply.creat_at, true);
        timeView.setText(time);
        return v;
    }

    /**
     * Callbacks get the tapped view and the row position; onDeleteComment fires only after the
     * dialog is confirmed.
     */
    public static interface CommentActionListener {
        void onCommentClick(View view,int position);
        void onDeleteComment(View view,int position);
        void onCommentAction(View view,int position);
    }

    /**
     * Used only as the tag holder for rows; its fields are filled by ButterKnife.bind in the
     * constructor.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.square_comment_floor)
        TextView floor;
        // 作者头像
        @Bind(R.id.square_hot_item_headerimg)
        ImageView headerimg;
        // 作者名称
        @Bind(R.id.square_hot_item_author)
        TextView author;
        // 是否楼主
        @Bind(R.id.square_comment_owner)
        TextView owner;
        // 创建时间
        @Bind(R.id.square_comment_time)
        TextView time;
        // 主题留言内容
        @Bind(R.id.square_hot_item_content)
        TextView content;
        // 点赞数
        @Bind(R.id.square_hot_item_praise)
        CheckedTextView praiseCount;
        // 回复数
        @Bind(R.id.square_hot_item_comment)
        CheckedTextView commentCount;
        // 回复按钮
        @Bind(R.id.iv_square_comment_comment)
        ImageView ivComment;

        @Bind(R.id.iv_square_comment_delete)
        ImageView delete;
        
         @Bind(R.id.tv_square_comment_more)
         TextView more;

        @Bind(R.id.ll_square_comment_child)
        LinearLayout llReply;
        
        @Bind(R.id.square_detail_comment_separation_1)
        View spt1;

        @Bind(R.id.square_detail_comment_separation_2)
        View spt2;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

    }
    
    /**
     * Shows a comment's replies with a cap: getCount is the smaller of showCount and the list
     * size, e.g. showCount 3 with 5 replies gives 3, and a null or empty list gives 0.
     */
    public class ReplyAdapter extends BaseAdapter {

        private Context context;

        private List<SquareComment.SquareCommentReply> replies;

        private int showCount;

        public ReplyAdapter(Context context, List<SquareComment.SquareCommentReply> replies, int showCount) {
            this.context = context;
            this.replies = replies;
            this.showCount = showCount;
        }
    
        /**
         * Neither setter notifies observers, so the list reflects a change only after
         * notifyDataSetChanged.
         */
        public void setReplies(List<SquareComment.SquareCommentReply> replies) {
            this.replies = replies;
        }
    
        public void setShowCount(int showCount) {
            this.showCount = showCount;
        }
    
        @Override
        public int getCount() {
            return replies != null && replies.size() > 0 ? (showCount < replies.size() ? showCount : replies.size())
                    : 0;
        }
    
        @Override
        public Object getItem(int i) {
            return replies.get(i);
        }
    
        @Override
        public long getItemId(int i) {
            return i;
        }
    
        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            ReplyViewHolder holder = null;
            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.item_square_comment_child, null);
                holder = new ReplyViewHolder();
                holder.avatar = (ImageView) view.findViewById(R.id.iv_comment_child);
                holder.contentView = (TextView) view.findViewById(R.id.tv_comment_child_content);
                holder.timeView = (TextView) view.findViewById(R.id.tv_comment_child_time);
                view.setTag(holder);
            } else {
                holder = (ReplyViewHolder) view.getTag();
            }

            SquareComment.SquareCommentReply item = replies.get(position);
            holder.avatar.setImageURI(Uri.parse(item.head));

            // Unlike buildReplyView, only the username fills the prefix; no colon or reply target
            // is added.
            String text = String.format(context.getResources().getString(R.string.square_comment_child),
                    item.username, item.content);
            holder.contentView.setText(Html.fromHtml(text));

            String time = ApiUtils.formatTimeWithFlag(item.creat_at, true);
            holder.timeView.setText(time);

            return view;
        }

        private class ReplyViewHolder {

            ImageView avatar;

            TextView contentView;

            TextView timeView;
        }
    }
    
}
