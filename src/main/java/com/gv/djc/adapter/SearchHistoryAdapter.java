/*
 * Shows search history entries as a plain list, one text row per BookMatch holding its name.
 * getView inflates item_searchhistory only when no recycled view is offered, and otherwise reuses
 * the SearchHistoryViewHolder stored in the view's tag, so findViewById runs once per row view.
 */
package com.gv.djc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gv.app.R;
import com.gv.djc.model.BookMatch;

import java.util.List;

/**
 * 搜索历史记录 Adapter
 * 
 * 
 */
public class SearchHistoryAdapter extends BaseAdapter {

    private Context context;

    private List<BookMatch> items;

    public SearchHistoryAdapter(Context context, List<BookMatch> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Item ids are just positions, so they shift when entries are added or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SearchHistoryViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new SearchHistoryViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_searchhistory, null);
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.item_historyName);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (SearchHistoryViewHolder) convertView.getTag();
        }
        // The text is set on every bind, overwriting whatever name a recycled row showed before.
        viewHolder.nameView.setText(items.get(position).getName());
        return convertView;
    }

    class SearchHistoryViewHolder {

        TextView nameView;
    }

}
