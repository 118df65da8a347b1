/*
 * Book list adapter on BaseRecommendAdapter that adds an update line to each row. In mode 3 it
 * also hides the count, suffix, state and badge views. Before the base bind it sets those views
 * visible again, so a recycled row hidden in mode 3 is restored. The base logic then decides the
 * state image and badge.
 */
package com.gv.djc.adapter;

import android.content.Context;
import android.view.View;

import com.gv.app.R;
import com.gv.djc.model.Book2;

import java.util.List;

public class EditableBookAdapter extends BaseRecommendAdapter<Book2> {
    protected int mode;
    /**
     * Holds the same context passed to the base class; it is used here to read the update-line
     * prefix string.
     */
    private Context ownerContext;

    public EditableBookAdapter(Context context, List<Book2> items, int mode) {
        super(context, items);
        this.mode = mode;
        this.ownerContext = context;
    }

    public EditableBookAdapter(Context context, List<Book2> items, int mode,int style) {
        super(context, items,style);
        this.mode = mode;
        this.ownerContext = context;
    }

    /**
     * Only stores the mode; rows reflect it the next time they bind.
     */
    public void setMode(int mode) {
        this.mode = mode;
    }

    @Override
    protected void bindData(Book2 book, BaseRecommendAdapter<Book2>.RecommendViewHolder holder) {
        // The base bindData sets stateImage and gxImage again, but readCountText and afterText are
        // made visible only here.
        holder.stateImage.setVisibility(View.GONE);
        holder.readCountText.setVisibility(View.VISIBLE);
        holder.afterText.setVisibility(View.VISIBLE);
        holder.gxImage.setVisibility(View.VISIBLE);

        super.bindData(book, holder);

        // A zero or negative update time clears the texts and hides the update row.
        if (book.getUpdateTime() > 0) {
            holder.updateTimeText.setText(book.getDateText());
            holder.updateChapterNameText.setText(ownerContext.getString(R.string.updata_to) + book.getUpdateChapterName());
            holder.updateLayout.setVisibility(View.VISIBLE);
        } else {
            holder.updateTimeText.setText("");
            holder.updateChapterNameText.setText("");
            holder.updateLayout.setVisibility(View.GONE);
        }

        // Runs after the base bind, so it overrides whatever visibility the base chose.
        if (mode == 3) {
            holder.stateImage.setVisibility(View.GONE);
            holder.readCountText.setVisibility(View.GONE);
            holder.afterText.setVisibility(View.GONE);
            holder.gxImage.setVisibility(View.GONE);
        }
    }
}
