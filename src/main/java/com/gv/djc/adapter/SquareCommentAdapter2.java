/*
 * Binds SquareCommentInfo entries to comment rows with avatar, user name, content, time, author
 * badge and a floor label, and tints each row by its read state. viewType is fixed at construction
 * and decides whether the floor label is filled in or hidden. Each row's child views are looked up
 * once and cached in a SquareCommentHolder tag, and every bind sets them from the comment at that
 * position.
 */
package com.gv.djc.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.gv.app.R;
import com.garmelor.api.ApiUtils;
import com.gv.djc.qcbean.SquareCommentInfo;
import com.gv.djc.util.AppUtils;
import com.gv.djc.widget.LinkView;

import java.util.List;

public class SquareCommentAdapter2 extends BaseAdapter {

    private int viewType;
    private Context context;
    private List<SquareCommentInfo> comments;

    /**
     * These are the two values viewType is checked against; any other value leaves the floor view
     * as the layout defines it.
     */
    public static int TYPE_FLOOR = 0;
    public static int TYPE_PLAIN = 1;

    public SquareCommentAdapter2(Context context, int viewType, List<SquareCommentInfo> comments) {
        this.viewType = viewType;
        this.context = context;
        this.comments = comments;
    }

    @Override
    public int getCount() {
        return comments.size();
    }

    @Override
    public Object getItem(int i) {
        return comments.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {

            convertView = AppUtils.getInflater(context).inflate(R.layout.square_comment_list_item, null);
            SquareCommentHolder holder = new SquareCommentHolder();
            holder.avatar = (SimpleDraweeView) convertView.findViewById(R.id.head_img);
            holder.content = (LinkView) convertView.findViewById(R.id.reply_content);
            holder.nameView = (TextView) convertView.findViewById(R.id.name_txt);
            holder.timeView = (TextView) convertView.findViewById(R.id.time_txt);
            holder.deleteView = convertView.findViewById(R.id.delete_comment);
            holder.reportView = convertView.findViewById(R.id.report_comment);
            holder.authorFlag = (ImageView) convertView.findViewById(R.id.author_img);
            holder.floorView = (TextView) convertView.findViewById(R.id.floor_num);
            holder.rowLayout = (RelativeLayout) convertView.findViewById(R.id.item_rellayout);
            convertView.setTag(holder);
        }

        // The holder is read from the tag for new and recycled views alike, because a new view was
        // tagged just above.
        SquareCommentHolder holder = (SquareCommentHolder) convertView.getTag();
        final SquareCommentInfo comment = comments.get(position);

        Uri uri = Uri.parse(comment.getHead());
        holder.avatar.setImageURI(uri);
        holder.nameView.setText(comment.getUsername());
        if (viewType == TYPE_FLOOR) {
            // The label is floor_1, then the comment's floor id, then floor_2; a floor id of 5
            // gives floor_1 + "5" + floor_2.
            holder.floorView.setText(context.getString(R.string.floor_1) + comment.getM_floor_id() + context.getString(R.string.floor_2));
        } else if (viewType == TYPE_PLAIN) {
            holder.floorView.setVisibility(View.GONE);
        }
        holder.content.setText(comment.getContent());
        // The formatting flag is true here, where the reply list in CommentAdapter2 passes false.
        String time = ApiUtils.formatTimeWithFlag(comment.getCreat_at(), true);
        holder.timeView.setText(time);
        // A user_type above zero shows the author badge.
        if (comment.getUser_type() > 0) {
            holder.authorFlag.setVisibility(View.VISIBLE);
        } else {
            holder.authorFlag.setVisibility(View.GONE);
        }


        // A read state of 1 gets the system notice background and every other value gets white.
        // Both branches set the colour on each bind, so recycled rows do not keep an old tint.
        if (comment.getRead_state() == 1) {
            holder.rowLayout.setBackgroundColor(context.getResources().getColor(R.color.system_notice_bg_color));
        } else {
            holder.rowLayout.setBackgroundColor(context.getResources().getColor(R.color.white));
        }

        return convertView;
    }

    private class SquareCommentHolder {
        public SimpleDraweeView avatar;
        public TextView nameView;
        public TextView floorView;
        public LinkView content;
        public TextView timeView;
        public View deleteView;
        public View reportView;
        public ImageView authorFlag;
        public RelativeLayout rowLayout;
    }

}
