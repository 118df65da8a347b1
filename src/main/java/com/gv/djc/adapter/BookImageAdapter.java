/*
 * Shows a horizontal strip of book images in a RecyclerView and reports taps to an optional
 * listener. onCreateViewHolder hands off to createItemView, which builds each cell entirely in
 * code as a fixed-size drawee view with a cover placeholder and a right margin. onBindViewHolder
 * hands off to bindImage, which joins imageBaseUrl to each bean's url and asks
 * ApiUtils.insertFileSuffix for the "_s" variant. Call setImageBaseUrl before the first bind,
 * because the base is concatenated as is and Java turns a null field into the text null.
 */
package com.gv.djc.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.gv.app.R;
import com.garmelor.api.ApiUtils;
import com.gv.djc.qcbean.BookImageBean;

import java.util.List;

public class BookImageAdapter extends RecyclerView.Adapter<BookImageAdapter.BookImageViewHolder> {

    private Context context;
    private List<BookImageBean> images;
    private BookImageClickListener listener;
    /**
     * Prefix that bindImage puts directly in front of every bean url; no separator is added, so
     * any slash must already be in one of the two parts.
     */
    private String imageBaseUrl;

    public BookImageAdapter(List<BookImageBean> images, Context context) {
        this.images = images;
        this.context = context;
    }

    @Override
    public BookImageAdapter.BookImageViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createItemView(viewGroup, i);
    }

    @Override
    public void onBindViewHolder(BookImageAdapter.BookImageViewHolder viewHolder, int i) {
        bindImage(viewHolder, i);
    }

    public void setImageBaseUrl(String imageBaseUrl) {
        this.imageBaseUrl = imageBaseUrl;
    }

    /**
     * The size comes from the space_90 and space_125 dimension resources, cast to int, which drops
     * any fraction of a pixel. Every cell gets the same size whatever the image is, and the view
     * type argument is ignored.
     */
    public BookImageViewHolder createItemView(final ViewGroup viewGroup, final int i) {
        SimpleDraweeView view = new SimpleDraweeView(viewGroup.getContext());
        view.getHierarchy().setPlaceholderImage(context.getResources().getDrawable(R.drawable.icon_cover), ScalingUtils.ScaleType.CENTER_CROP);
        int width = (int) (context.getResources().getDimension(R.dimen.space_90));
        int height = (int) (context.getResources().getDimension(R.dimen.space_125));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
        params.gravity = Gravity.CENTER_VERTICAL;
        // Only the right side gets a margin, so images sit 10dp apart with none before the first
        // one. At density 2.0 dpToPx gives 20 px.
        params.setMargins(0, 0, dpToPx(viewGroup.getContext(), 10), 0);
        view.setLayoutParams(params);
        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return new BookImageViewHolder(view);
    }

    public void bindImage(final BookImageAdapter.BookImageViewHolder holder, final int i) {
        //取小图
        Uri uri = Uri.parse(ApiUtils.insertFileSuffix(imageBaseUrl + images.get(i).getUrl(), "_s"));
        holder.cover.setImageURI(uri);
        // A new listener is attached on every bind, replacing the one from the row's earlier
        // position. The listener field is read at click time, so one set after binding still
        // receives clicks, while i stays the position captured at bind time.
        holder.cover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onItemClick(holder.itemView, i);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return images.size();
    }

    public void setOnItemClickListener(BookImageClickListener listener) {
        this.listener = listener;
    }

    class BookImageViewHolder extends RecyclerView.ViewHolder {

        SimpleDraweeView cover;

        public BookImageViewHolder(View view) {
            super(view);
            cover = (SimpleDraweeView) view;
        }
    }

    public interface BookImageClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating. For example, 10dp at density
     * 2.625 gives 26.25 + 0.5 = 26.75, which becomes 26 px.
     */
    private int dpToPx(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }
}
