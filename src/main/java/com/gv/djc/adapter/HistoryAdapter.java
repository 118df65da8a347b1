/*
 * Fills a list or grid with reading-history entries, each with a rounded, bordered cover, a book
 * name and a checkbox that is visible only in edit mode. The caller supplies the edit flag and a
 * HashMap of checked positions through setters, and getView reads both on every bind. setHistories
 * swaps the data list without redrawing, so the host has to refresh the view itself. Views are
 * reused through a HistoryViewHolder kept in the row's tag.
 */
package com.gv.djc.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.gv.app.R;
import com.gv.djc.qcbean.BookHistoryBean;
import com.gv.djc.util.AppUtils;

import java.util.HashMap;
import java.util.List;

public class HistoryAdapter extends BaseAdapter {

    private List<BookHistoryBean> histories;
    private Context context;
    private int layoutId;
    private boolean editMode = false;
    /**
     * Maps adapter position to any Integer; only whether a key is present matters here. It must be
     * set before the first bind, because getView reads it without a null check.
     */
    private HashMap<Integer, Integer> checkedPositions;

    public HistoryAdapter(List<BookHistoryBean> histories, Context context, int layoutId) {
        this.histories = histories;
        this.context = context;
        this.layoutId = layoutId;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    public void setCheckedPositions(HashMap<Integer, Integer> checkedPositions) {
        this.checkedPositions = checkedPositions;
    }

    @Override
    public int getCount() {
        return histories == null ? 0 : histories.size();
    }

    @Override
    public Object getItem(int position) {
        // An empty list yields the Integer 0; otherwise the position wraps, so 5 with 3 items
        // returns index 2.
        return histories.size() == 0 ? 0 : histories.get(position % histories.size());
    }

    /**
     * Only replaces the reference and triggers no redraw. getCount and getView use the new list
     * from their next call on.
     */
    public void setHistories(List<BookHistoryBean> histories) {
        this.histories = histories;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HistoryViewHolder holder = null;
        if (convertView == null) {
            holder = new HistoryViewHolder();
            // Inflated without a parent, so the root element's layout_ attributes are ignored.
            convertView = LayoutInflater.from(context).inflate(layoutId, null);
            holder.cover = (SimpleDraweeView) convertView.findViewById(R.id.item_historyimage);
            holder.name = (TextView) convertView.findViewById(R.id.item_historyname);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.item_historyChecked);
            convertView.setTag(holder);
        } else {
            holder = (HistoryViewHolder) convertView.getTag();
        }

        holder.cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // This wraps the position the same way getItem does. An empty list cannot reach this point
        // through the host, because getCount is then 0.
        int index = position % histories.size();
        GenericDraweeHierarchy hierarchy = holder.cover.getHierarchy();
        // The same cover drawable is used both while loading and when loading fails, so a missing
        // thumb looks the same as one that has not arrived yet.
        hierarchy.setPlaceholderImage(context.getResources().getDrawable(R.drawable.icon_cover_home01));
        hierarchy.setFailureImage(context.getResources().getDrawable(R.drawable.icon_cover_home01));
        RoundingParams params = RoundingParams.fromCornersRadius(AppUtils.dpToPx(context, 5));
        params.setBorder(context.getResources().getColor(R.color.new_homepage_frame_color), 1f);
        hierarchy.setRoundingParams(params);
        Uri uri = Uri.parse(histories.get(index).getThumb());
        holder.cover.setImageURI(uri);
        holder.name.setText(histories.get(index).getBookname());
        if (editMode) {
            holder.checkBox.setVisibility(View.VISIBLE);
        } else {
            holder.checkBox.setVisibility(View.INVISIBLE);
        }
        // The check state is reset on every bind, so a recycled view never keeps the previous
        // row's check mark.
        holder.checkBox.setChecked(checkedPositions.get(position) != null);

        return convertView;
    }

    public class HistoryViewHolder {
        public SimpleDraweeView cover;
        public TextView name;
        public CheckBox checkBox;
    }
}
