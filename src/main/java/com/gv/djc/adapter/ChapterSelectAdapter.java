/*
 * Shows chapters as buttons for choosing downloads, with done chapters disabled and running ones
 * selected. Rows are reused without a holder, so the button is looked up on every bind. Clicks go
 * to the optional ChapterSelectListener with the row's position and chapter.
 */
package com.gv.djc.adapter;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.gv.app.R;
import com.gv.djc.model.DownloadConfig;
import com.gv.djc.util.AppUtils;

import java.util.List;

public class ChapterSelectAdapter extends BaseAdapter {

  private Context context;
  private List<DownloadConfig> chapters;
  private ChapterSelectListener listener;
  
  public ChapterSelectAdapter(Context context, List<DownloadConfig> chapters, ChapterSelectListener listener) {
    super();
    this.context = context;
    this.chapters = chapters;
    this.listener = listener;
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

  @Override
  public View getView(final int position, View convertView, ViewGroup parent) {
    View view = null;
    if (convertView == null) {
      view = AppUtils.getInflater(this.context).inflate(R.layout.book_chapter_select_item, null);
    } else {
      view = convertView;
    }
    
    final DownloadConfig chapter = chapters.get(position);
    Button chapterButton = (Button) view.findViewById(R.id.chapter_name_btn);
    chapterButton.setText(chapter.getSavePath());
    boolean isDone = chapter.isDone();
    // Enabled state, selection and text colour are all reset here, so a recycled row carries over
    // no earlier state.
    chapterButton.setEnabled(!isDone);
    chapterButton.setSelected(false);
    chapterButton.setTextColor(context.getResources().getColor(R.color.bookdetails_chapter_color));
    
    // Only chapters that are not done follow isRunning. A done chapter stays unselected.
    if (!isDone) {
      chapterButton.setSelected(chapter.isRunning());
    }
    
    // The listener is rebound each time so a recycled button reports the current row. Touches on a
    // disabled button do not trigger it, so done chapters do not reach the listener by tapping.
    chapterButton.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        if (listener != null) {
          listener.onChapterClick(position, v, chapter);
        }
      }
    });
    
    return view;
  }

  public interface ChapterSelectListener {
    void onChapterClick(int position, View v, DownloadConfig config);
  }
}
