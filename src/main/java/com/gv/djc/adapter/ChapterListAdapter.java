/*
 * Renders a book's chapters as buttons that show three things: which chapter holds the book's
 * saved position, whether the chapter is done, and whether it has progress of its own. For each
 * row it reads progress from the application's API client twice. The first read, for the whole
 * book, decides the badge, and the second, for the book and chapter quality, picks the background.
 * Clicks go to the ChapterClickListener given at construction, with the row's position and
 * chapter, and that listener may be null.
 */
package com.gv.djc.adapter;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.gv.app.AppContext;
import com.gv.app.R;
import com.gv.djc.model.DownloadConfig;
import com.gv.djc.model.DownloadProgress;
import com.gv.djc.util.AppUtils;
import com.gv.djc.widget.BadgeButton;

import java.util.List;

public class ChapterListAdapter extends BaseAdapter {

  private Context context;
  private List<DownloadConfig> chapters;
  /**
   * The book whose progress records are queried on every bind.
   */
  private int bookId;
  private ChapterClickListener clickListener;
  
  
  public ChapterListAdapter(Context context, int bookId, List<DownloadConfig> chapters, ChapterClickListener listener) {
    super();
    this.context = context;
    this.bookId = bookId;
    this.chapters = chapters;
    this.clickListener = listener;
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
    final DownloadConfig chapter = chapters.get(position);
    ChapterViewHolder holder = null;
    if (convertView == null) {
      view = AppUtils.getInflater(context).inflate(R.layout.book_chapter_item, null);
      holder = new ChapterViewHolder();
      holder.chapterButton = (Button) view.findViewById(R.id.chapter_name_btn);
      // The badge wraps the chapter button and is set up once per inflated row. Later binds only
      // show or hide it.
      holder.badgeView = new BadgeButton(context, holder.chapterButton);
      holder.badgeView.setBackgroundResource(R.drawable.icon_continue);
      holder.badgeView.setBadgePosition(1);
      holder.badgeView.setBadgeOffset(0, 0);
      holder.badgeView.setIncludeFontPadding(false);
      holder.badgeView.setTextSize(8f);
      view.setTag(holder);
    } else {
      view = convertView;
      holder = (ChapterViewHolder) view.getTag();
    }
    
    String name = chapter.getSavePath();
    // A new listener is set on each bind so a click reports this row's position and chapter, not
    // those of the item the recycled row showed before.
    holder.chapterButton.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        if (clickListener != null) {
          clickListener.onChapterClick(position, v, chapter);
        }
      }
    });
    AppContext appContext = AppUtils.getAppContext(context);
    DownloadProgress progress = appContext.getApiClient().getProgress(bookId);
    // the badge marks the chapter the reader stopped at
    if (progress.getOffset() == -1 || progress.getOffset() != chapter.getQuality()) {
      holder.badgeView.hideBadge();
    } else {
      holder.badgeView.showBadge();
    }
    holder.chapterButton.setText(name);
    holder.chapterButton.setTextColor(context.getResources().getColor(R.color.bookdetails_chapter_color));
    // Selection is cleared first so a recycled row that showed a done chapter does not stay
    // selected.
    holder.chapterButton.setSelected(false);
    if (chapter.isDone()) {
      holder.chapterButton.setSelected(true);
    }
    // The chapter counts as opened when its own record exists and its offset is not -1, and isDone
    // then picks the background. Otherwise the default chapter_btn drawable is restored for
    // recycled rows.
    progress = appContext.getApiClient().getProgress(bookId, chapter.getQuality());
    if (progress != null && progress.getOffset() != -1) {
      holder.chapterButton.setBackgroundColor(context.getResources().getColor(R.color.aread_cp_color));
      if (chapter.isDone()) {
        holder.chapterButton.setBackgroundResource(R.drawable.read_down_color);
      } else {
        holder.chapterButton.setBackgroundResource(R.drawable.shape_chapter_seen);
      }
    } else {
      holder.chapterButton.setBackgroundResource(R.drawable.chapter_btn);
    }
    
    return view;
  }
  
  /**
   * Holds the button and its badge for a recycled row.
   */
  public class ChapterViewHolder {
    public Button chapterButton;
    public BadgeButton badgeView; 
    public ChapterViewHolder() {
     
    }
  }
  
  /**
   * Receives chapter button clicks with the row position, the clicked view and the chapter.
   */
  public interface ChapterClickListener {
    void onChapterClick(int position, View v, DownloadConfig config);
  }
}
