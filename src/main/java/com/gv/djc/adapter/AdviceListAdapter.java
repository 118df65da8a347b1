package com.gv.djc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gv.app.R;
import com.garmelor.api.ApiUtils;
import com.gv.djc.model.Item2;

import java.util.List;

/**
 * Lists the user's advice threads. An item's level is its unread mark, its image url holds the
 * text and its timestamp the time of the last message.
 */
public class AdviceListAdapter extends BaseAdapter {

    private Context context;

    private List<Item2> items;

    public AdviceListAdapter(Context context, List<Item2> items) {
        this.context = context;
        this.items = items;
    }

    public List<Item2> getData() {
        return items;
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AdviceListHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.advice_list_item, null);
            holder = new AdviceListHolder();
            holder.contentText = (TextView) convertView.findViewById(R.id.advice_list_content);
            holder.timeText = (TextView) convertView.findViewById(R.id.advice_list_time);
            holder.unreadImg = (ImageView) convertView.findViewById(R.id.advice_list_unread);
            convertView.setTag(holder);
        } else {
            holder = (AdviceListHolder) convertView.getTag();
        }

        Item2 item = items.get(position);
        holder.contentText.setText(item.getImageUrl());
        holder.timeText.setText(ApiUtils.formatTime(item.getTimestamp()));
        // A level other than 0 marks a thread with replies not read yet.
        holder.unreadImg.setVisibility(item.getLevel() != 0 ? View.VISIBLE : View.GONE);
        return convertView;
    }

    private class AdviceListHolder {
        public TextView contentText;
        public TextView timeText;
        public ImageView unreadImg;
    }
}
