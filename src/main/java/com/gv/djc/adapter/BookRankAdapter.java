/*
 * Rank list adapter over ScoreStats. It runs the base book bind, then writes a count and its
 * suffix that depend on the mode, and shows or hides a line about the latest update.
 */
package com.gv.djc.adapter;

import android.content.Context;
import android.view.View;

import com.gv.app.R;
import com.gv.djc.model.Book2;
import com.gv.djc.model.ScoreStats;

import java.util.List;

public class BookRankAdapter extends BaseBookAdapter<ScoreStats> {
    /**
     * Set once in the constructor. Modes 0, 1 and 5 show views and mode 4 shows the average score;
     * any other value keeps the base view count with the popularity suffix.
     */
    protected int mode;

    public BookRankAdapter(Context context, List<ScoreStats> items, int mode) {
        super(context, items);
        this.mode = mode;
    }

    @Override
    protected void bindData(Book2 book, BaseBookAdapter<ScoreStats>.BookViewHolder holder) {
        super.bindData(book, holder);

        int afterRes = R.string.aftpopularity;
        // The Book2 passed in is the list item itself, which is a ScoreStats for this adapter.
        ScoreStats sBook = (ScoreStats) book;
        switch (mode) {
            case 0:
            case 1:
            case 5:
                holder.readCountText.setText(sBook.getViewCount() + "");
                break;
            case 4:
                holder.readCountText.setText(sBook.formatAverageScore());
                afterRes = R.string.star;
                break;
        }
        // A zero or negative update time hides the update row and clears its texts, so a recycled
        // row shows nothing stale.
        if (book.getUpdateTime() > 0) {
            holder.updateTimeText.setText(book.getDateText());
            holder.updateChapterNameText.setText("已更新至  " + book.getUpdateChapterName());
            holder.updateLayout.setVisibility(View.VISIBLE);
        } else {
            holder.updateTimeText.setText("");
            holder.updateChapterNameText.setText("");
            holder.updateLayout.setVisibility(View.GONE);
        }
        holder.afterText.setText(afterRes);
    }
}
