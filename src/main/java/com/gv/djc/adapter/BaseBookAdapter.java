/*
 * Abstract list adapter that shows books one row per item, using a shared row layout and a holder
 * of cached child views. getView inflates a row only when no recycled view is given and keeps the
 * holder in the view's tag. It then calls bindData with the item and writes the row's rank number.
 * Subclasses change what a row shows by overriding bindData and calling the base version first,
 * and can supply a different holder through createHolder.
 */
package com.gv.djc.adapter;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.gv.app.R;
import com.gv.djc.model.Book2;
import com.gv.djc.util.AppUtils;

import java.util.List;

public abstract class BaseBookAdapter<T> extends BaseAdapter {
    /**
     * Used to inflate rows and to load drawables and colors while binding.
     */
    protected Context context;
    protected List<T> items;

    /**
     * Layout inflated for every new row; the constructor sets it, and a subclass may replace it
     * before the first getView.
     */
    protected int layoutId;

    public BaseBookAdapter(Context context, List<T> items) {
        this.context = context;
        this.items = items;
        this.layoutId = R.layout.book_list_view;
    }

    @Override
    public int getCount() {
        // Reads the list on every call, so the list must not be null.
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so ids shift when items are inserted or removed.
        return position;
    }

    public T getItemAt(int position) {
        return items.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A holder is built once per inflated view and then read back from the tag whenever the
        // view is recycled.
        BookViewHolder holder = null;
        if (convertView == null) {
            convertView = AppUtils.getInflater(context).inflate(layoutId, parent, false);
            holder = initHolder(position, convertView, parent);
            convertView.setTag(holder);
        } else {
            holder = (BookViewHolder) convertView.getTag();
        }

        // Every item is cast to Book2, so T must be Book2 or a subtype.
        bindData((Book2) getItemAt(position), holder);

        // Rank is one-based: position 0 shows "1" and position 4 shows "5".
        holder.rankNumText.setText(String.valueOf(position + 1));
        // Both branches set the color, because a recycled view that was once the first row would
        // otherwise keep its color.
        if (position == 0) {
            holder.rankNumText.setTextColor(Color.parseColor("#fa5451"));
        } else {
            holder.rankNumText.setTextColor(Color.parseColor("#cbcbcb"));
        }

        return convertView;
    }

    /**
     * Hook for subclasses that need a holder with extra fields; initHolder fills whatever this
     * returns.
     */
    protected BookViewHolder createHolder() {
        return new BookViewHolder();
    }

    /**
     * Runs findViewById once per inflated view; an id missing from the layout leaves that field
     * null.
     */
    protected  BookViewHolder initHolder(int position, View convertView, ViewGroup parent) {
        BookViewHolder holder = createHolder();
        holder.coverImage = (SimpleDraweeView) convertView.findViewById(R.id.cover_img);
        holder.titleText = (TextView) convertView.findViewById(R.id.title_text);
        holder.nameText = (TextView) convertView.findViewById(R.id.name_text);
        holder.briefText = (TextView) convertView.findViewById(R.id.brief_text);
        holder.readCountText = (TextView) convertView.findViewById(R.id.readCountTxt);
        holder.stateImage = (ImageView) convertView.findViewById(R.id.book_state);
        holder.gxImage = (ImageView) convertView.findViewById(R.id.book_gx);
        holder.afterText = (TextView) convertView.findViewById(R.id.after_txt);
        holder.updateTimeText = (TextView) convertView.findViewById(R.id.updateTime_txt);
        holder.updateChapterNameText = (TextView) convertView.findViewById(R.id.updateChapterNameTxt);
        holder.updateLayout = convertView.findViewById(R.id.updateTimelayout);
        holder.rankNumText=(TextView) convertView.findViewById(R.id.rank_list_item_num);
        return holder;
    }

    /**
     * Placeholder, failure image and rounded border are applied again on each bind before the text
     * and badge are filled. It leaves stateImage, afterText and updateLayout as they are, and
     * subclasses set those.
     */
    protected void bindData(Book2 book, BookViewHolder holder) {
        GenericDraweeHierarchy hierarchy = holder.coverImage.getHierarchy();
        hierarchy.setPlaceholderImage(context.getResources().getDrawable(R.drawable.icon_cover));
        hierarchy.setFailureImage(context.getResources().getDrawable(R.drawable.icon_cover));
        RoundingParams roundingParams = RoundingParams.fromCornersRadius(dp2px(context, 5));
        roundingParams.setBorder(context.getResources().getColor(R.color.new_homepage_frame_color), 1.0f);
        hierarchy.setRoundingParams(roundingParams);

        // Unlike BaseRecommendAdapter, there is no check for an empty thumb before parsing it.
        Uri uri = Uri.parse(book.getThumb());
        holder.coverImage.setImageURI(uri);
        holder.titleText.setText(book.getTitle());
        holder.nameText.setText(book.getAuthor());
        holder.briefText.setText(book.getDescription());
        // Appending "" turns the count into its decimal text.
        holder.readCountText.setText(book.getViewCount() + "");

        // The badge shows only when the book is downloading and has a positive resource id; in
        // every other case it is hidden, so a recycled row never keeps an old badge.
        int visibility = View.VISIBLE;
        if (!book.isDownloading()) {
            visibility = View.GONE;
        } else {
            int resId = book.getBadgeRes();
            if (resId > 0) {
                holder.gxImage.setImageDrawable(context.getResources().getDrawable(resId));
            } else {
                visibility = View.GONE;
            }
        }
        holder.gxImage.setVisibility(visibility);

    }
    /**
     * Rounds to the nearest pixel: 5dp at density 1.5 is 7.5 + 0.5 = 8.0, giving 8; at density 2.0
     * it is 10.5, truncated to 10.
     */
    private int dp2px(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Cached child views of one row, kept in the row's tag so the lookups run once per inflated
     * view.
     */
    public class BookViewHolder {
        public SimpleDraweeView coverImage;
        public TextView titleText;
        public TextView nameText;
        public TextView briefText;
        public TextView afterText;
        public TextView readCountText;
        public ImageView stateImage;
        public ImageView gxImage;
        public TextView updateTimeText;
        public TextView updateChapterNameText;
        public View updateLayout;
        public TextView rankNumText;
    }
}
