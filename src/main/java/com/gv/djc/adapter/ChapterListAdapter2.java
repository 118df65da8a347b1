/*
 * Chapter list adapter over DownloadConfig records. Each row shows the record's save path as its
 * name, and one chosen row is highlighted. A row also shows how many of its pages are checked.
 * Taps on the name area go to an OnChapterClickListener with the row position and record. The
 * checked-page map is the caller's own map and is read again on every getView, so changes to it
 * appear when rows rebind.
 */
package com.gv.djc.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gv.app.R;
import com.gv.djc.model.DownloadConfig;
import com.gv.djc.util.AppUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChapterListAdapter2 extends BaseAdapter {
    private Context context;
    private List<DownloadConfig> chapters;
    private OnChapterClickListener listener;
    /**
     * selectedPosition starts at -1, which matches no row, so nothing is highlighted until
     * setSelectedPosition is called.
     */
    private int mode,selectedPosition=-1;
    /**
     * Keys are "<position>-<page>" strings, and a true value marks that page as checked.
     */
    private  HashMap<String,Boolean> checkedMap;
    public ChapterListAdapter2(Context context, int mode, List<DownloadConfig> chapters,HashMap<String,Boolean> checkedMap, OnChapterClickListener listener) {
        this.context = context;
        this.mode = mode;
        this.chapters = chapters;
        this.listener = listener;
        this.checkedMap=checkedMap;
    }
    /**
     * Only stores the value; a row's highlight changes the next time getView runs for it.
     */
    public void setSelectedPosition(int selectedPosition){
        this.selectedPosition=selectedPosition;
    }
    @Override
    public int getCount() {
        return chapters.size();
    }

    @Override
    public Object getItem(int position) {
        return chapters.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public class ChapterViewHolder {
        public TextView nameText;
        public LinearLayout nameLayout;
        public RelativeLayout relativeLayout;
        public TextView selectText;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
      final  DownloadConfig chapter = chapters.get(position);

        ChapterViewHolder holder;
        if (convertView == null) {
            convertView = AppUtils.getInflater(context).inflate(R.layout.colleague_book_chapter_item, null);

            holder = new ChapterViewHolder();
            holder.nameText = (TextView) convertView.findViewById(R.id.colleagues_chapter_name_txt);
            holder.nameLayout = (LinearLayout) convertView.findViewById(R.id.colleagues_chapter_name);
            holder.relativeLayout=(RelativeLayout)convertView.findViewById(R.id.colleagues_chapter_relative);
            holder.selectText=(TextView)convertView.findViewById(R.id.colleagues_chapter_select_txt);
            convertView.setTag(holder);
        } else {
            holder = (ChapterViewHolder) convertView.getTag();
        }

        // The listener is attached again on every bind, so a recycled view reports its current
        // position and chapter, not the ones it was first built for.
        holder.nameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onChapterClick(position, v, chapter);
                }
            }
        });

        String name = chapter.getSavePath();
        holder.nameText.setText(name);
        holder.nameText.setTextColor(context.getResources().getColor(R.color.bookdetails_chapter_color));
        // Color and selected state are reset on each bind, so a recycled row starts plain.
        holder.nameText.setSelected(false);
        // Both branches set the background, because a recycled view may have been the highlighted
        // row.
        if(selectedPosition==position){
            holder.relativeLayout.setBackgroundColor(Color.parseColor("#eeeeee"));
        }else {
            holder.relativeLayout.setBackgroundColor(Color.TRANSPARENT);
        }

        // keys are "<position>-<page>"; count the checked pages of this position
        HashMap<String,String> map= new HashMap();
        // Every key must contain "-" and have a numeric first part, or the split or parseInt
        // throws. Example: with "2-0"=true, "2-3"=true, "2-5"=false and "4-1"=true, row 2 collects
        // pages 0 and 3 and shows "2", and row 4 shows "1". Each getView scans the whole map.
        for(Map.Entry<String,Boolean> entry : checkedMap.entrySet()){
            String key=entry.getKey();
            String[] items=key.split("-");
            String chapterId=items[0];
            String pageId=items[1];
            if(checkedMap.get(key) && Integer.parseInt(chapterId)==position){
                map.put(pageId,chapterId);
            }
        }
        // INVISIBLE rather than GONE keeps the count's space, so the row layout doesn't shift when
        // a count appears.
        if(map.size()<=0){
            holder.selectText.setVisibility(View.INVISIBLE);
        }else {
            holder.selectText.setVisibility(View.VISIBLE);
            holder.selectText.setText(""+map.size());
        }

        return convertView;


    }

    /**
     * Called for taps on a row's name area; itemView is the tapped name layout, not the whole row.
     */
    public interface OnChapterClickListener {
        void onChapterClick(int position, View itemView, DownloadConfig chapter);
    }
}
