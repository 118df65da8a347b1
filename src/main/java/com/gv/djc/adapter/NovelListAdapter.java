/*
 * Lists NovelDetailInfo items. Each row shows a cover thumbnail, the latest chapter name, a fixed
 * label string and, when the layout has one, the title. The divider is hidden under the final two
 * rows. Child views are found by fixed ids through the find methods after the caller's layout is
 * inflated. Rows are recycled through a ViewHolder stored in the tag.
 */
package com.gv.djc.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.gv.app.R;
import com.gv.djc.qcbean.NovelDetailInfo;

import java.util.List;

public class NovelListAdapter extends BaseAdapter {

    private List<NovelDetailInfo> items;
    private Context context;
    private int layoutResId;

    public NovelListAdapter(List<NovelDetailInfo> items, Context context, int layoutResId) {
        this.items = items;
        this.context = context;
        this.layoutResId = layoutResId;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // An empty list returns the boxed integer 0 instead of an item.
        return items.size() == 0 ? 0 : items.get(position % items.size());
    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }

    @Override
    public View getView(int pos, View cv, ViewGroup par) {
        ViewHolder h = null;
        if(cv == null) {
            h = new ViewHolder();
            cv = LayoutInflater.from(context).inflate(layoutResId, null);
            h.coverImage = findCoverImage(cv);
            // tagText comes from the novel_cap id, and capText, two lines down, comes from
            // novel_tag. The binding below writes the chapter name to the first and the fixed
            // label to the second.
            h.tagText = findCapText(cv);
            h.titleText = findTitleText(cv);
            h.capText = findTagText(cv);
            h.lineView = findLineView(cv);
            cv.setTag(h);
        }else {
            h = (ViewHolder) cv.getTag();
        }
        // The count equals the list size, so valid positions pass through unchanged.
        pos %= items.size();
        Uri uri = Uri.parse(items.get(pos).getThumb());
        h.coverImage.setImageURI(uri);
        h.tagText.setText(items.get(pos).getUpdate_chapter_name());
        // Every row gets the same fixed label, whatever the item.
        h.capText.setText("少女");

        // The layout may have no title view, and then no title is set.
        if(h.titleText!=null){
            h.titleText.setText(items.get(pos).getTitle());
        }
        // No divider under the last two items
        if(pos==(items.size()-1)||pos==(items.size()-2)){
            // INVISIBLE keeps the divider's space, so the row's layout does not shift.
            h.lineView.setVisibility(View.INVISIBLE);
        } else{
            h.lineView.setVisibility(View.VISIBLE);
        }


        return cv;
    }

    public class ViewHolder {
        public SimpleDraweeView coverImage;
        public TextView tagText;
        public TextView titleText;
        public TextView capText;
        private TextView lineView;
    }

    public SimpleDraweeView findCoverImage(View layout) {
        return (SimpleDraweeView) layout.findViewById(R.id.novel_cover_img);
    }

    public TextView findCapText(View layout) {
        return (TextView) layout.findViewById(R.id.novel_cap);
    }

    public TextView findTitleText(View layout) {
        return (TextView) layout.findViewById(R.id.novel_title);
    }

    public TextView findTagText(View layout) {
        return (TextView) layout.findViewById(R.id.novel_tag);
    }

    /**
     * The divider is cast to TextView, so the view with id line must be one.
     */
    public TextView findLineView(View layout) {
        return (TextView) layout.findViewById(R.id.line);
    }
}
