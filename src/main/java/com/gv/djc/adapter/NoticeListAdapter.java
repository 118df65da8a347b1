/*
 * Fills a list of notices from UserInfo records. The notice_item row is inflated only when no
 * recycled view is passed in, and its five child views are cached in a holder stored as the view
 * tag. Each bind picks one of two color schemes and fills the title, date, content and image from
 * fields of the record at that position. The adapter reads the caller's list directly, so the
 * caller changes that list and then notifies the adapter.
 */
package com.gv.djc.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.gv.app.R;
import com.garmelor.api.ApiUtils;
import com.gv.djc.model.UserInfo;
import com.gv.djc.util.AppUtils;

import java.util.List;

public class NoticeListAdapter extends BaseAdapter {

    private Context context;
    /**
     * Held by reference, not copied; getCount, getItem and getView read it on every call.
     */
    private List<UserInfo> notices;

    public NoticeListAdapter(Context context, List<UserInfo> notices) {
        this.context = context;
        this.notices = notices;
    }

    @Override
    public int getCount() {
        return notices.size();
    }

    @Override
    public Object getItem(int position) {
        return notices.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only a freshly inflated row runs the findViewById lookups; a recycled row reuses the
        // holder stored in its tag.
        if(convertView == null){
            convertView = AppUtils.getInflater(context).inflate(R.layout.notice_item, null);
            NoticeItemHolder holder = new NoticeItemHolder();
            holder.titleText = (TextView) convertView.findViewById(R.id.push_title);
            holder.dateText = (TextView) convertView.findViewById(R.id.push_date);
            holder.contentText = (TextView) convertView.findViewById(R.id.push_content);
            holder.imageView = (SimpleDraweeView) convertView.findViewById(R.id.push_img);
            holder.layout = (LinearLayout) convertView.findViewById(R.id.relay);
            convertView.setTag(holder);
        }

        NoticeItemHolder holder = (NoticeItemHolder) convertView.getTag();
        UserInfo userInfo = notices.get(position);
        // A record with level 0 or age 1 gets the system notice colors and background; any other
        // record gets the regular scheme. Both branches set all four colors, so a recycled row
        // never keeps the colors of its previous record.
        if (userInfo.getLevel() == 0 || userInfo.getAge() == 1) {
            holder.titleText.setTextColor(context.getResources().getColor(R.color.system_notice_title_color));
            holder.dateText.setTextColor(context.getResources().getColor(R.color.system_notice_time_color));
            holder.contentText.setTextColor(context.getResources().getColor(R.color.system_notice_content_color));
            holder.layout.setBackgroundColor(context.getResources().getColor(R.color.system_notice_bg_color));
        } else {
            holder.titleText.setTextColor(context.getResources().getColor(R.color.item_comment_name));
            holder.dateText.setTextColor(context.getResources().getColor(R.color.item_book_time));
            holder.contentText.setTextColor(context.getResources().getColor(R.color.message_tip_color));
            holder.layout.setBackgroundColor(context.getResources().getColor(R.color.white));
        }

        // The title shows the getAvatarUrl value, and the date is the last-login value formatted
        // by ApiUtils.formatTime.
        holder.titleText.setText(userInfo.getAvatarUrl());
        holder.dateText.setText(ApiUtils.formatTime(userInfo.getLastLogin()));
        holder.contentText.setText(userInfo.getSignature());
        // The image URI is the email and location strings joined with no separator between them.
        Uri uri = Uri.parse(userInfo.getEmail() + userInfo.getLocation());
        holder.imageView.setImageURI(uri);

        return convertView;
    }

    private class NoticeItemHolder {
        public TextView titleText;
        public TextView dateText;
        public TextView contentText;
        public SimpleDraweeView imageView;
        public LinearLayout layout;
    }
}
