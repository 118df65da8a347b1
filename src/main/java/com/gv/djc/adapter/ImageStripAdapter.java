/*
 * RecyclerView adapter for a strip of icons, one per BubbleInfo, each built in code as a
 * fixed-width ImageView. onCreateViewHolder and onBindViewHolder hand off to createImageView and
 * bindImage. Taps go to an optional OnItemClickListener that can be set at any time after
 * construction.
 */
package com.gv.djc.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.gv.djc.editor.entry.BubbleInfo;

import java.util.List;

public class ImageStripAdapter extends RecyclerView.Adapter<ImageStripAdapter.ImageViewHolder> {
    private OnItemClickListener listener;
    private List<BubbleInfo> items;

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }


    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createImageView(parent,viewType);
    }

    @Override
    public void onBindViewHolder(ImageViewHolder holder, int position) {
        bindImage(holder,position);
    }

    public ImageStripAdapter(List<BubbleInfo> items) {
        this.items = items;
    }

    /**
     * Each item is 60dp wide and fills the parent's height. At density 2.0 that is 120 pixels wide
     * with 20 pixels of padding on each side, leaving 80 pixels for the centered icon.
     */
    public ImageViewHolder createImageView(ViewGroup parent, int viewType) {
        ImageView iv = new ImageView(parent.getContext());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dp2px(parent.getContext(), 60), ViewGroup.LayoutParams.MATCH_PARENT);
        lp.gravity = Gravity.CENTER_VERTICAL;
        iv.setLayoutParams(lp);
        // CENTER_INSIDE only scales an image down, so small icons keep their own size.
        iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        int padding = dp2px(parent.getContext(), 10);
        iv.setPadding(padding, 0, padding, 0);
        ImageViewHolder vh = new ImageViewHolder(iv);
        return vh;
    }


    /**
     * The click handler keeps the position from this bind. The null check runs at tap time, so a
     * listener set after binding still gets taps.
     */
    public void bindImage(ImageViewHolder holder, int position) {
        // getImageRes is used directly as a drawable resource id.
        holder.imageView.setImageResource(items.get(position).getImageRes());

        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(v, position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * The item view is the ImageView itself, so the holder just casts it.
     */
    class ImageViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;

        public ImageViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView;
        }

    }

    /**
     * Rounds to the nearest pixel: 10dp at density 1.5 is 15.0 + 0.5, truncated to 15.
     */
    private int dp2px(Context context, float dp) {
        return (int) (context.getResources().getDisplayMetrics().density * dp + 0.5f);
    }
}
