/*
 * Shows HistoryItem names as single-label rows of the item_searchhistory layout. A
 * SearchHistoryHolder kept in the view tag lets recycled rows skip the view lookup, and getView
 * only replaces the label text. The adapter keeps the caller's list reference, so changes to that
 * list appear after the owner calls notifyDataSetChanged.
 */
package com.gv.djc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gv.app.R;
import com.gv.djc.model.HistoryItem;

import java.util.List;

public class SearchHistoryAdapter2 extends BaseAdapter {

    private List<HistoryItem> items;
    private Context context;

    public SearchHistoryAdapter2(Context context, List<HistoryItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Ids are positions, so they shift when items are inserted or removed.
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        SearchHistoryHolder holder = null;
        if (view == null) {
            holder = new SearchHistoryHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_searchhistory, null);
            holder.label = (TextView) view.findViewById(R.id.item_historyName);
            view.setTag(holder);
        } else {
            holder = (SearchHistoryHolder) view.getTag();
        }

        holder.label.setText(items.get(i).getName());
        return view;
    }

    class SearchHistoryHolder {
        TextView label;
    }
}
