/*
 * Lists SearchHistoryItem names with an icon and turns the final row into a delete control: it is
 * centred and shows the delete icon, while every other row is left-aligned with the history icon.
 * Rows reuse a SearchHistoryIconHolder from the view tag, and row ids come from each item's id. A
 * null list yields a count of zero, a null item and an id of 0.
 */
package com.gv.djc.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gv.app.R;
import com.gv.djc.model.SearchHistoryItem;

import java.util.List;

public class SearchHistoryIconAdapter extends BaseAdapter {

    private Context context;
    private List<SearchHistoryItem> items = null;

    public SearchHistoryIconAdapter(Context context, List<SearchHistoryItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return items != null ? items.get(i) : null;
    }

    @Override
    public long getItemId(int i) {
        return items != null ? items.get(i).getId() : 0l;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        SearchHistoryIconHolder holder = null;
        if (view == null) {
            holder = new SearchHistoryIconHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_searchhistory, null);
            holder.label = (TextView) view.findViewById(R.id.item_historyName);
            holder.icon = (ImageView) view.findViewById(R.id.item_historyIcon);
            view.setTag(holder);
        } else {
            holder = (SearchHistoryIconHolder) view.getTag();
        }

        holder.label.setText(items.get(i).getName());

        //如果是最后一行，要变成删除的样式
        if ((i + 1) == items.size()) {
            ((LinearLayout) view).setGravity(Gravity.CENTER_HORIZONTAL);
            // The cast needs the root of item_searchhistory to be a LinearLayout. With four items,
            // position 3 becomes the delete row.
            holder.icon.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_search_delete));
        } else {
            ((LinearLayout) view).setGravity(Gravity.LEFT);
            // Both gravity and icon are reset here because a recycled view may have been the
            // delete row before.
            holder.icon.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_search_history));
        }
        return view;
    }

    public class SearchHistoryIconHolder {
        public TextView label;
        public ImageView icon;
    }
}
