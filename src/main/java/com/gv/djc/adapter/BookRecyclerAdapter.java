/*
 * Binds a list of ScoreStats into a RecyclerView of ranked rows, each showing a 1-based rank, a
 * cover, a title, an author and an optional label icon. onCreateViewHolder hands off to
 * createHolder, which inflates the row layout given to the constructor and sets the cover's
 * placeholder, failure image and rounded border once per holder. onBindViewHolder hands off to
 * bindHolder, which fills the row for one position. A click callback set through
 * setOnItemClickListener is attached during binding, so it must be set before rows are bound for
 * them to report clicks.
 */
package com.gv.djc.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.gv.app.R;
import com.gv.djc.model.ScoreStats;

import java.util.List;

public class BookRecyclerAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<ScoreStats> items;

    private int layoutRes;
    private OnItemClickListener listener;
    Point screenSize;

    public static interface OnItemClickListener
    {
        public void onItemClick(View view, int position);
    }

    /**
     * The context must be an Activity, because the constructor casts it to read the default
     * display size into screenSize; any other Context throws ClassCastException.
     */
    public BookRecyclerAdapter(List<ScoreStats> items, Context context, int layoutResId) {
        super();
        this.items = items;
        this.context = context;

        this.layoutRes = layoutResId;

        screenSize = new Point();
        ((Activity)context).getWindowManager().getDefaultDisplay().getSize(screenSize);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView titleText;
        public ImageView badgeIcon;
        public SimpleDraweeView cover;
        public ImageView labelIcon;
        public TextView authorText;
        public TextView numText;
        public ImageView firstBadge;


        public ViewHolder(View view) {
            super(view);
        }
    }

    public void setOnItemClickListener(OnItemClickListener l) {
        this.listener = l;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createHolder(viewGroup, i);
    }

    /**
     * viewType is ignored, so every row uses the single layoutRes, and the views are looked up
     * once per holder rather than on each bind.
     */
    public ViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(layoutRes, parent, false);
        ViewHolder holder = new ViewHolder(view);

        holder.cover = (SimpleDraweeView) view.findViewById(R.id.item_image);

        holder.titleText = (TextView) view.findViewById(R.id.item_name);
        holder.firstBadge =(ImageView) view.findViewById(R.id.item_num_one);
        holder.numText = (TextView) view.findViewById(R.id.tv_num);
        holder.labelIcon = (ImageView) view.findViewById(R.id.item_label_flag);
        holder.authorText = (TextView) view.findViewById(R.id.item_author);

        GenericDraweeHierarchy hierarchy = holder.cover.getHierarchy();
        hierarchy.setPlaceholderImage(context.getResources().getDrawable(R.drawable.icon_cover_home02));
        hierarchy.setFailureImage(context.getResources().getDrawable(R.drawable.icon_cover_home02));

        // Corners are rounded by 5dp converted to pixels through dpToPx, with a 1-pixel border in
        // the frame color; since this runs once per holder, recycled rows keep it.
        RoundingParams vparams = RoundingParams.fromCornersRadius(dpToPx(context,5));
        vparams.setBorder(context.getResources().getColor(R.color.new_homepage_frame_color), 1.0f);
        hierarchy.setRoundingParams(vparams);

        holder.cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        bindHolder((ViewHolder) viewHolder, i);
    }

    public void bindHolder(final ViewHolder holder, final int position) {
        // The rank shown is position + 1, so position 0 shows 1.
        int num=position+1;
        holder.numText.setText(""+num);
        holder.authorText.setText(items.get(position).getAuthor());
        holder.itemView.setPadding(0,0,dpToPx(context,10),0);

        Uri uri = Uri.parse(items.get(position).getThumb());
        holder.cover.setImageURI(uri);

        holder.titleText.setText(items.get(position).getTitle());
        // An icon resource of 0 means no label, so the view is removed from the layout with GONE
        // rather than left blank.
        if (items.get(position).getIconRes() == 0) {
            holder.labelIcon.setVisibility(View.GONE);
        } else {
            holder.labelIcon.setVisibility(View.VISIBLE);
            holder.labelIcon.setImageResource(items.get(position).getIconRes());
        }
        // Only the first row shows the first-place badge; every other row must hide it explicitly
        // because a recycled holder may have shown it before.
        if(position==0){
            holder.firstBadge.setVisibility(View.VISIBLE);
        }else{
            holder.firstBadge.setVisibility(View.GONE);
        }
        // The handler captures the position from bind time and reports it with the row view; rows
        // bound before a listener is registered get no click handler until they are bound again.
        if (listener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onItemClick(holder.itemView, position);
                }
            });
        }
    }
    /**
     * Converts density-independent pixels to pixels, rounding to nearest by adding 0.5 before
     * truncating: at density 1.5, 5dp gives 7.5 + 0.5 = 8 pixels, and at density 3.0, 10dp gives
     * 30.5, truncated to 30.
     */
    private int dpToPx(Context context,int dp){
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

}
