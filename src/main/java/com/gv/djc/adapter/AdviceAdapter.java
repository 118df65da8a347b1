/*
 * Shows a list of ChapterInfo2 entries as message rows, each with the entry's chapter path as text
 * and its update time formatted by ApiUtils. getView recycles rows through an AdviceViewHolder
 * kept in the view tag. For each entry it then picks one of two looks: right-aligned with the
 * focus color when bookId equals the current user id and readFlag is 0, otherwise left-aligned
 * with the plain background. Texts under 15 characters switch the bubble to wrap-content sizing,
 * and longer texts restore the sizing captured from the inflated layout.
 */
package com.gv.djc.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gv.app.R;
import com.garmelor.api.ApiUtils;
import com.gv.djc.model.ChapterInfo2;
import com.gv.djc.util.AppUtils;

import java.util.List;

/**
 * 列表数据项适配类
 * 
 * 
 */
public class AdviceAdapter extends BaseAdapter {

    private Context context;

    private List<ChapterInfo2> items;

    public AdviceAdapter(Context context, List<ChapterInfo2> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for an empty list; for a non-empty list an out-of-range position still
        // fails in List.get.
        return items.size() == 0 ? null : items.get(position);
    }
    
    @Override
    public boolean isEnabled(int position) {
        // Every row reports disabled, so the list does not treat rows as clickable or selectable.
        return false;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AdviceViewHolder viewHolder;
        LinearLayout.LayoutParams shortParams = null;

        if (convertView == null) {// 如果为空需要重绘
            viewHolder = new AdviceViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.adviceitem, null);
            viewHolder.itemParent = (LinearLayout) convertView.findViewById(R.id.adviceItemParent);
            viewHolder.lineLayout = (LinearLayout) convertView.findViewById(R.id.linelay);
            // Captured once per inflated row, before any bind replaces it, so a recycled row that
            // was shrunk for a short text can get its original sizing back.
            viewHolder.lineParams = viewHolder.lineLayout.getLayoutParams();
            viewHolder.adviceText = (TextView) convertView.findViewById(R.id.adviceText);
            viewHolder.adviceDate = (TextView) convertView.findViewById(R.id.advice_date);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (AdviceViewHolder) convertView.getTag();
        }

        ChapterInfo2 tempEntity = items.get(position);
        int uId = AppUtils.getInstance(context).getUserId();
        shortParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        // Example: with user id 42, an entry with bookId 42 and readFlag 0 goes right; bookId 42
        // with readFlag 1 goes left.
        if (uId == tempEntity.getBookId() && tempEntity.getReadFlag() == 0) {
            viewHolder.adviceText.setBackgroundColor(context.getResources().getColor(R.color.tab_title_focus));
            viewHolder.itemParent.setGravity(Gravity.RIGHT);
        } else {
            viewHolder.itemParent.setGravity(Gravity.LEFT);
            viewHolder.adviceText.setBackgroundColor(context.getResources().getColor(R.color.fun_layout_bg));
        }
        // Example: a 5-character text uses shortParams and a 20-character text restores
        // lineParams; both branches set params on every bind, so a recycled row never keeps the
        // previous entry's sizing.
        if (tempEntity.getChapterPath().length() < 15) {
            viewHolder.lineLayout.setLayoutParams(shortParams);
        } else {
            viewHolder.lineLayout.setLayoutParams(viewHolder.lineParams);
        }
        viewHolder.adviceText.setText(tempEntity.getChapterPath());// 设置文本
        viewHolder.adviceDate.setText(ApiUtils.formatTime(tempEntity.getUpdateTime()));
        return convertView;
    }

    public class AdviceViewHolder {

        public LinearLayout itemParent;

        public LinearLayout lineLayout;

        public ViewGroup.LayoutParams lineParams;

        public TextView adviceText;

        public TextView adviceDate;

    }
}
