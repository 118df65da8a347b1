/*
 * Generic base for book list adapters. It inflates layoutResId (book_list_view by default) for
 * each new row, builds a holder through the newHolder and createHolder hooks, and fills it with
 * bindHolder. Subclasses can change layoutResId, return a subclass holder from newHolder, find
 * extra views in createHolder and bind more fields in bindHolder. getView casts every item to
 * NovelDetailInfo, so the list must hold NovelDetailInfo objects whatever T is declared as.
 */
package com.gv.djc.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.gv.app.R;
import com.gv.djc.qcbean.NovelDetailInfo;
import com.gv.djc.util.AppUtils;

import java.util.List;

public abstract class NovelDetailBaseAdapter<T> extends BaseAdapter {

    protected List<T> items;
    protected Context context;
    /**
     * Read each time a new row is inflated, so a subclass that changes it must do so in its
     * constructor, before the list first draws.
     */
    protected int layoutResId;

    public NovelDetailBaseAdapter(Context context, List<T> items) {
        this.context = context;
        this.items = items;
        layoutResId = R.layout.book_list_view;

    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BookItemHolder holder;
        if (convertView == null) {
            LayoutInflater inflater = AppUtils.getInflater(context);
            // Inflating against parent with attachToRoot false keeps the row XML's layout params
            // without adding the row to the parent here.
            convertView = inflater.inflate(layoutResId, parent, false);

            holder = createHolder(position, convertView, parent);
            convertView.setTag(holder);
        } else {
            // A recycled row carries the holder that createHolder made for it, so a subclass
            // holder type survives reuse.
            holder = (BookItemHolder) convertView.getTag();
        }
        // An item that is not a NovelDetailInfo throws ClassCastException here.
        bindHolder((NovelDetailInfo) getItemAt(position), holder);
        return convertView;
    }

    public T getItemAt(int position) {
        return items.get(position);
    }

    public class BookItemHolder {
        public SimpleDraweeView coverImg;
        public TextView titleText, nameText, briefText, afterText, readCountText, updateTimeText, updateChapterText;
        public View updateTimeLayout;
        public ImageView stateIcon, gxIcon;
    }

    /**
     * Overriding this lets createHolder fill a subclass holder with the base fields.
     */
    protected BookItemHolder newHolder() {
        return new BookItemHolder();
    }

    protected BookItemHolder createHolder(int position, View convertView, ViewGroup parent) {
        BookItemHolder holder = newHolder();
        holder.coverImg = (SimpleDraweeView) convertView.findViewById(R.id.cover_img);
        holder.titleText = (TextView) convertView.findViewById(R.id.title_text);
        holder.nameText = (TextView) convertView.findViewById(R.id.name_text);
        holder.briefText = (TextView) convertView.findViewById(R.id.brief_text);
        holder.readCountText = (TextView) convertView.findViewById(R.id.readCountTxt);
        holder.stateIcon = (ImageView) convertView.findViewById(R.id.book_state);
        holder.gxIcon = (ImageView) convertView.findViewById(R.id.book_gx);
        holder.afterText = (TextView) convertView
                .findViewById(R.id.after_txt);

        //更新时间
        holder.updateTimeText = (TextView) convertView.findViewById(R.id.updateTime_txt);
        holder.updateChapterText = (TextView) convertView
                .findViewById(R.id.updateChapterNameTxt);
        holder.updateTimeLayout = convertView.findViewById(R.id.updateTimelayout);
        return holder;
    }

    /**
     * Binds only the cover, title, author, description and view count, and always shows gxIcon.
     * stateIcon, afterText and the update-time views are left as the layout or an override sets
     * them. The view count becomes text by string concatenation, so 1200 shows as "1200".
     */
    protected void bindHolder(NovelDetailInfo item, BookItemHolder holder) {
        Uri uri = Uri.parse(item.getThumb());

        holder.coverImg.setImageURI(uri);
        holder.titleText.setText(item.getTitle());
        holder.nameText.setText(item.getAuthor());
        holder.briefText.setText(item.getDescription());
        holder.readCountText.setText(""+item.getViews());

        holder.gxIcon.setVisibility(View.VISIBLE);
    }
}
