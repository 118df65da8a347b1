/*
 * Fills a list or grid with favorite-book entries, each with a rounded, bordered cover, a title,
 * two flag icons and a checkbox that is visible only in edit mode. The caller owns both the edit
 * flag and the SparseArray of checked rows and hands them in through the setters. getView reads
 * both on every bind, so changes appear only when rows are bound again. Views are reused through a
 * FavoriteViewHolder kept in the row's tag. Positions are wrapped with a modulo, so the list must
 * not be empty whenever getView runs.
 */
package com.gv.djc.adapter;

import android.content.Context;
import android.net.Uri;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.gv.app.R;
import com.gv.djc.qcbean.NovelBookCollect;
import com.gv.djc.util.AppUtils;

import java.util.List;

public class FavoriteAdapter2 extends BaseAdapter {

    private List<NovelBookCollect> collects;
    private Context context;
    private int layoutId;
    private boolean editMode = false;
    /**
     * Keyed by adapter position. A non-null entry means that row's checkbox is shown checked; the
     * stored collect itself is not read here. getView reads it without a null check, so it must be
     * set before the first bind.
     */
    private SparseArray<NovelBookCollect> checkedItems;

    public FavoriteAdapter2(List<NovelBookCollect> collects, Context context, int layoutId) {
        this.collects = collects;
        this.context = context;
        this.layoutId = layoutId;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    public void setCheckedItems(SparseArray<NovelBookCollect> checkedItems) {
        this.checkedItems = checkedItems;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the host asks for no rows until one is supplied.
        return collects == null ? 0 : collects.size();
    }

    /**
     * Returns the adapter's own list reference, so changes made through it change what the adapter
     * shows.
     */
    public List<NovelBookCollect> getCollects() {
        return collects;
    }

    @Override
    public Object getItem(int position) {
        // An empty list yields the Integer 0 rather than a collect. Otherwise the position wraps,
        // so position 7 with 5 items returns index 2.
        return collects.size() == 0 ? 0 : collects.get(position % collects.size());
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FavoriteViewHolder holder = null;
        if (convertView == null) {
            holder = new FavoriteViewHolder();
            // The layout is inflated without a parent, so the layout_ attributes on its root
            // element are not applied.
            convertView = LayoutInflater.from(context).inflate(layoutId, null);
            holder.cover = (SimpleDraweeView) convertView.findViewById(R.id.item_favorimage);
            holder.title = (TextView) convertView.findViewById(R.id.item_favorname);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.item_favorChecked);
            holder.newFlag = (ImageView) convertView.findViewById(R.id.item_favornewflag);
            holder.updateFlag = (ImageView) convertView.findViewById(R.id.update_img);
            convertView.setTag(holder);
        } else {
            holder = (FavoriteViewHolder) convertView.getTag();
        }
        // The scale type, failure image and rounding are set again on every bind, not only when
        // the holder is created, so recycled views always carry the same look.
        holder.cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // getCount equals the list size, so in normal use the modulo leaves position unchanged; it
        // only changes larger positions, for example 12 with 10 items maps to 2.
        int index = position % collects.size();
        NovelBookCollect collect = collects.get(index);
        GenericDraweeHierarchy hierarchy = holder.cover.getHierarchy();
        hierarchy.setFailureImage(context.getResources().getDrawable(R.drawable.icon_cover_home01));
        // 5dp corners with a border 1 pixel wide in the frame color.
        RoundingParams params = RoundingParams.fromCornersRadius(AppUtils.dpToPx(context, 5));
        params.setBorder(context.getResources().getColor(R.color.new_homepage_frame_color), 1f);
        hierarchy.setRoundingParams(params);
        Uri uri = Uri.parse(collect.getThumb());
        holder.cover.setImageURI(uri);
        holder.title.setText(collect.getTitle());
        // INVISIBLE rather than GONE keeps the flag's space, so titles line up whether or not a
        // flag shows.
        if (collect.isNewUpdate()) {
            holder.newFlag.setVisibility(View.VISIBLE);
        } else {
            holder.newFlag.setVisibility(View.INVISIBLE);
        }
        if (collect.isBpush()) {
            holder.updateFlag.setVisibility(View.VISIBLE);
        } else {
            holder.updateFlag.setVisibility(View.INVISIBLE);
        }
        if (editMode) {
            holder.checkBox.setVisibility(View.VISIBLE);
        } else {
            holder.checkBox.setVisibility(View.INVISIBLE);
        }
        // The check state is reset from the map on every bind. Without this a recycled view would
        // keep the check mark of the row it showed before.
        holder.checkBox.setChecked(checkedItems.get(position) != null);

        return convertView;
    }

    public class FavoriteViewHolder {
        public SimpleDraweeView cover;
        public TextView title;
        public CheckBox checkBox;
        public ImageView newFlag, updateFlag;
    }
}
