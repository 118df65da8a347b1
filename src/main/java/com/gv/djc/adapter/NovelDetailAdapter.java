/*
 * Fills book rows in list mode on top of NovelDetailBaseAdapter. It supplies its own holder type,
 * gives the base holder's views role names, and adds an update line plus a mode that hides four
 * badges. bindHolder first makes those four views visible, then lets the base class bind, then
 * fills or collapses the update section. Last, mode 3 hides the badges again. That order lets a
 * recycled row that was hidden in mode 3 show its badges when the mode changes.
 */
package com.gv.djc.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gv.djc.qcbean.NovelDetailInfo;

import java.util.List;

/**
 * 列表模式的item
 * @see NovelDetailBaseAdapter
 */
public class NovelDetailAdapter extends NovelDetailBaseAdapter<NovelDetailInfo> {

    /**
     * Only the value 3 changes behavior here; any other value leaves all four badges visible.
     */
    protected int displayMode;

    public NovelDetailAdapter(Context context,
                              List<NovelDetailInfo> novelDetailInfos, int mode) {
        super(context, novelDetailInfos);
        displayMode = mode;
    }

    /**
     * Takes effect only when rows are bound again; nothing is redrawn here.
     */
    public void setDisplayMode(int displayMode) {
        this.displayMode = displayMode;
    }

    /**
     * The row's views by the part they play here: the state badge, read count, count label and
     * gx badge are the four that mode 3 hides.
     */
    public class ViewHolder extends BookItemHolder {
        public View firstView, secondView, thirdView, fourthView;
        public TextView timeText, chapterText;
        public View updateFlag;
    }

    @Override
    protected BookItemHolder newHolder() {
        // Returning the subclass is what makes the cast in createHolder and bindHolder valid.
        return new ViewHolder();
    }

    @Override
    protected BookItemHolder createHolder(int position, View convertView, ViewGroup parent) {
        // Lets the base class inflate and find its views, then stores the same view objects under
        // the role names used in bindHolder.
        ViewHolder holder = (ViewHolder) super.createHolder(position, convertView, parent);
        holder.firstView = holder.stateIcon;
        holder.secondView = holder.readCountText;
        holder.thirdView = holder.afterText;
        holder.fourthView = holder.gxIcon;
        holder.timeText = holder.updateTimeText;
        holder.chapterText = holder.updateChapterText;
        holder.updateFlag = holder.updateTimeLayout;
        return holder;
    }

    @Override
    protected void bindHolder(NovelDetailInfo novelDetailInfo, BookItemHolder itemHolder) {
        ViewHolder holder = (ViewHolder) itemHolder;
        // Resets visibility before binding, because a recycled holder may still carry the GONE or
        // INVISIBLE state that mode 3 set for another row.
        holder.firstView.setVisibility(View.VISIBLE);
        holder.secondView.setVisibility(View.VISIBLE);
        holder.thirdView.setVisibility(View.VISIBLE);
        holder.fourthView.setVisibility(View.VISIBLE);
        super.bindHolder(novelDetailInfo, holder);
        // The raw number is shown as text, so an update time of 1500 appears as "1500". Zero or
        // less clears both texts and collapses the update layout.
        if (novelDetailInfo.getUpdatetime() > 0) {
            holder.timeText.setText("" + novelDetailInfo.getUpdatetime());
            holder.chapterText.setText("已更新至  "
                    + novelDetailInfo.getUpdate_chapter_name());
            holder.updateFlag.setVisibility(View.VISIBLE);
        } else {
            holder.timeText.setText("");
            holder.chapterText.setText("");
            holder.updateFlag.setVisibility(View.GONE);
        }
        // 模式3下隐藏部分视图
        if (displayMode == 3) {
            holder.firstView.setVisibility(View.INVISIBLE);
            holder.secondView.setVisibility(View.GONE);
            holder.thirdView.setVisibility(View.GONE);
            holder.fourthView.setVisibility(View.GONE);
        }
    }

}
