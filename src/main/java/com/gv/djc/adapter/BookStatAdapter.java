/*
 * Statistics list adapter over ScoreStats that runs the base book bind and then replaces the count
 * and its suffix according to the mode. Mode 0 shows views, 1 comments and 2 collections; any
 * other mode keeps the base view count with the popularity suffix.
 */
package com.gv.djc.adapter;

import android.content.Context;

import com.gv.app.R;
import com.gv.djc.model.Book2;
import com.gv.djc.model.ScoreStats;

import java.util.List;

public class BookStatAdapter extends BaseBookAdapter<ScoreStats> {
    protected int mode;

    public BookStatAdapter(Context context, List<ScoreStats> items, int mode) {
        super(context, items);
        this.mode = mode;
    }

    @Override
    protected void bindData(Book2 book, BaseBookAdapter<ScoreStats>.BookViewHolder holder) {
        super.bindData(book, holder);

        ScoreStats sBook = (ScoreStats) book;
        // Default suffix, used by mode 0 and by any mode the switch doesn't list.
        int afterRes = R.string.aftpopularity;
        switch (mode) {
            case 0:
                holder.readCountText.setText(sBook.getViewCount() + "");
                break;
            case 1:
                holder.readCountText.setText(sBook.getCommentCount() + "");
                afterRes = R.string.afterComment;
                break;
            case 2:
                holder.readCountText.setText(sBook.getCollectNum() + "");
                afterRes = R.string.afterCollect;
                break;
        }
        holder.afterText.setText(afterRes);
    }
}
