/*
 * Fills grid cells for book items, each with a rounded, bordered cover, a title, an optional
 * latest-chapter line and an optional update flag. Views are found through the name, latest and
 * image hooks of GridImageTxtView.BaseGridItemAdapter, so getView and the grid widget look up the
 * same view ids. Because the layout id is passed in, a layout may omit the latest text or the
 * flag; getView checks both for null. Unlike the list adapters here, positions are used directly
 * with no modulo.
 */
package com.gv.djc.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.gv.app.R;
import com.gv.djc.qcbean.NovelDetailInfo;
import com.gv.djc.widget.GridImageTxtView;

import java.util.List;

public class NovelGridAdapter extends GridImageTxtView.BaseGridItemAdapter {

    private Context context;
    private List<NovelDetailInfo> items;
    private int layoutId;

    public NovelGridAdapter(List<NovelDetailInfo> items, Context context, int layoutId) {
        this.items = items;
        this.context = context;
        this.layoutId = layoutId;
    }

    @Override
    public int getCount() {
        // No null check, so the items list must be non-null for the adapter's whole life.
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // An empty list yields the Integer 0; otherwise the position is used directly.
        return items.size() == 0 ? 0 : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        NovelGridViewHolder holder = null;
        if (convertView == null) {
            holder = new NovelGridViewHolder();
            convertView = LayoutInflater.from(context).inflate(layoutId, null);
            // Uses the same lookup helpers that the grid widget calls, so both find the same
            // views.
            holder.cover = findCoverImage(convertView);
            holder.name = getNameView(convertView);
            holder.latest = getLatestView(convertView);
            holder.updateFlag = (ImageView) convertView.findViewById(R.id.update_flag);
            convertView.setTag(holder);
        } else {
            holder = (NovelGridViewHolder) convertView.getTag();
        }

        // The placeholder, failure image and rounding are reapplied on every bind, so every
        // recycled cell keeps the same look.
        GenericDraweeHierarchy hierarchy = holder.cover.getHierarchy();
        hierarchy.setPlaceholderImage(context.getResources().getDrawable(R.drawable.icon_cover_home01));
        hierarchy.setFailureImage(context.getResources().getDrawable(R.drawable.icon_cover_home01));
        // 5dp corners with a border 1 pixel wide in the frame color; at density 2.0 the radius is
        // 10 px.
        RoundingParams params = RoundingParams.fromCornersRadius(dpToPx(context, 5));
        params.setBorder(context.getResources().getColor(R.color.new_homepage_frame_color), 1f);
        hierarchy.setRoundingParams(params);
        Uri uri = Uri.parse(items.get(position).getThumb());
        holder.cover.setImageURI(uri);
        holder.name.setText(items.get(position).getTitle());
        // Stays null when the layout has no item_latest view, and then no chapter text is shown.
        if (holder.latest != null) {
            holder.latest.setText(items.get(position).getUpdate_chapter_name());
        }
        if (holder.updateFlag != null) {
            // gx_type 0 to 5 and 7 to 9 show no flag. Any other value shows the icon from
            // getGxTypeImageResId.
            if (items.get(position).getGx_type() == 0
                    || items.get(position).getGx_type() == 1
                    || items.get(position).getGx_type() == 2
                    || items.get(position).getGx_type() == 3
                    || items.get(position).getGx_type() == 4
                    || items.get(position).getGx_type() == 5
                    || items.get(position).getGx_type() == 7
                    || items.get(position).getGx_type() == 8
                    || items.get(position).getGx_type() == 9){
                // GONE removes the flag's space entirely.
                holder.updateFlag.setVisibility(View.GONE);
            }else {
                holder.updateFlag.setVisibility(View.VISIBLE);
                // For example, gx_type 6 or 10 reaches this branch and shows whatever icon the
                // item maps its type to.
                holder.updateFlag.setImageResource(items.get(position).getGxTypeImageResId());
            }
        }

        return convertView;
    }

    @Override
    public TextView getNameView(View contentView) {
        return (TextView) contentView.findViewById(R.id.item_name);
    }

    @Override
    public TextView getLatestView(View contentView) {
        return (TextView) contentView.findViewById(R.id.item_latest);
    }

    @Override
    public ImageView getImageView(View contentView) {
        // Gives the grid widget the same drawee view that getView loads the cover into.
        return findCoverImage(contentView);
    }

    public SimpleDraweeView findCoverImage(View contentView) {
        return (SimpleDraweeView) contentView.findViewById(R.id.item_image);
    }

    /**
     * Rounds to the nearest pixel: 5dp at density 3.0 gives 15 + 0.5 = 15.5, which truncates to 15
     * px.
     */
    private int dpToPx(Context context, int dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    public class NovelGridViewHolder {
        public SimpleDraweeView cover;
        public TextView name, latest;
        public ImageView updateFlag;
    }
}
