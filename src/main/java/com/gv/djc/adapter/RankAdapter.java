/*
 * Shows a ranked list of books in a RecyclerView. Each row shows its rank number, title, author
 * and rounded cover, and taps go to an optional listener. createItemView inflates the row, sets up
 * the cover styling once, and registers a pre-draw hook that saves the parent's measured height
 * for getItemHeight. bindItem fills each row by position. The constructor casts the context to
 * Activity to read the screen size, so the adapter must be built with an Activity.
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
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.gv.app.R;
import com.gv.djc.qcbean.NovelDetailInfo;
import com.gv.djc.util.AppUtils;

import java.util.List;

public class RankAdapter extends RecyclerView.Adapter<RankAdapter.RankViewHolder> {
    private Context context;
    private int layoutId;
    private OnRankItemClickListener listener;
    private List<NovelDetailInfo> items;
    Point screenSize;

    public static class RankViewHolder extends RecyclerView.ViewHolder {
        public SimpleDraweeView cover;
        public TextView title, author, rankNum;
        public ImageView numOne;

        public RankViewHolder(View itemView) {
            super(itemView);
        }
    }

    //item的高度
    private int itemHeight;

    @Override
    public RankViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createItemView(viewGroup, i);
    }

    @Override
    public void onBindViewHolder(RankViewHolder viewHolder, int i) {
        bindItem(viewHolder, i);
    }

    public void setOnItemClickListener(OnRankItemClickListener listener) {
        this.listener = listener;
    }

    public int getItemHeight() {
        return itemHeight;
    }

    /**
     * The context must be an Activity, because the cast below throws ClassCastException for any
     * other Context.
     */
    public RankAdapter(List<NovelDetailInfo> items, Context context, int layoutId) {
        this.items = items;
        this.context = context;
        this.layoutId = layoutId;
        screenSize = new Point();
        ((Activity)context).getWindowManager().getDefaultDisplay().getSize(screenSize);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public RankViewHolder createItemView(final ViewGroup parent, int viewType) {
        // Inflating against the parent with attachToRoot false keeps the row's layout_ attributes
        // without adding the view here; the RecyclerView attaches it.
        View view = LayoutInflater.from(context).inflate(layoutId, parent, false);
        RankViewHolder holder = new RankViewHolder(view);

        holder.cover = (SimpleDraweeView) view.findViewById(R.id.rank_cover_img);
        holder.title = (TextView) view.findViewById(R.id.rank_title);
        holder.rankNum = (TextView) view.findViewById(R.id.rank_num_txt);
        holder.author = (TextView) view.findViewById(R.id.rank_author);
        holder.numOne = (ImageView) view.findViewById(R.id.item_num_one);
        // Records the parent RecyclerView's measured height, not the row's own height. The value
        // is 0 until the first pre-draw. The listener stays registered and runs again before each
        // draw, and returning true lets every draw go ahead.
        holder.itemView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener()
        {
            @Override
            public boolean onPreDraw()
            {
                itemHeight = parent.getMeasuredHeight();
                return true;
            }
        });
        // The placeholder and rounding are the same for every row, so they are set once per holder
        // at creation rather than on each bind.
        GenericDraweeHierarchy hierarchy = holder.cover.getHierarchy();
        hierarchy.setPlaceholderImage(context.getResources().getDrawable(R.drawable.icon_cover_home01));
        RoundingParams params = RoundingParams.fromCornersRadius(AppUtils.dpToPx(context, 5));
        params.setBorder(context.getResources().getColor(R.color.new_homepage_frame_color), 1f);
        hierarchy.setRoundingParams(params);
        return holder;
    }

    public void bindItem(final RankViewHolder holder, final int position) {
        // 10dp of right padding on every bind; at density 2.0 this is 20 px.
        holder.itemView.setPadding(0, 0, dpToPx(context, 10), 0);
        // The rank is one-based: position 0 shows "1" and position 9 shows "10".
        holder.rankNum.setText((position + 1) + "");
        holder.title.setText(items.get(position).getTitle());
        holder.author.setText(items.get(position).getAuthor());
        Uri uri = Uri.parse(items.get(position).getThumb());
        holder.cover.setImageURI(uri);
        holder.rankNum.getPaint().setFakeBoldText(true);
        if (position == 0) {
            holder.numOne.setVisibility(View.GONE);
        } else {
            holder.numOne.setVisibility(View.GONE);
        }
        // The listener is checked at bind time, so rows bound before setOnItemClickListener get no
        // click handler until they are bound again. The position captured in the handler is the
        // one from this bind.
        if (listener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(holder.itemView, position);
                }
            });
        }
    }

    public interface OnRankItemClickListener {
        void onItemClick(View view, int pos);
    }

    /**
     * Rounds to the nearest pixel: 10dp at density 1.5 gives 15 + 0.5 = 15.5, which truncates to
     * 15 px.
     */
    private int dpToPx(Context context, int dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }
}
