/*
 * Binds a list of PlayStats to rows showing a rounded cover image, a name and a checkbox, reusing
 * inflated rows through a FavorHolder stored as the view tag. Edit mode only toggles checkbox
 * visibility, and a caller-supplied map decides which rows appear checked. setCheckedPositions
 * must be called before the list is drawn, because getView reads the map directly.
 */
package com.gv.djc.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.gv.app.R;
import com.gv.djc.model.PlayStats;
import com.gv.djc.model.AppUrls;
import com.gv.djc.util.AppUtils;

import java.util.HashMap;
import java.util.List;

public class FavorAdapter extends BaseAdapter {


    private Context context;
    private List<PlayStats> items;
    private boolean editMode = false;
    /**
     * Keys are row positions and any non-null value means checked; the caller's map is kept as
     * given, so its later changes show on the next redraw.
     */
    private HashMap<Integer,Integer> checkedPositions ;

    public FavorAdapter(Context context, List<PlayStats> data) {
        this.context = context;
        this.items = data;
    }

    public void setEditMode(boolean b){
        this.editMode = b;
    }

    public void setCheckedPositions(HashMap<Integer,Integer> checkedPositions){
        this.checkedPositions = checkedPositions;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it changes when items move.
        return position;
    }

    @Override
    public View getView(int pos, View view, ViewGroup parent) {

        FavorHolder favorHolder ;
        // A layout is inflated only when there is no recycled row; otherwise the holder is taken
        // from the tag.
        if (view == null) {
            favorHolder = new FavorHolder();
            view = LayoutInflater.from(context).inflate(R.layout.colleagues_favor_item, null);

            favorHolder.image = (SimpleDraweeView) view.findViewById(R.id.item_colleagues_favor_img);
            favorHolder.name = (TextView) view.findViewById(R.id.item_colleagues_favor_name);
            favorHolder.checkBox = (CheckBox) view.findViewById(R.id.item_colleagues_favor_cb);

            view.setTag(favorHolder);
        }else{
            favorHolder = (FavorHolder) view.getTag();
        }

        if(editMode){
            // INVISIBLE keeps the checkbox's space, so row content does not shift when edit mode
            // is toggled.
            favorHolder.checkBox .setVisibility(View.VISIBLE);
        }else{
            favorHolder.checkBox .setVisibility(View.INVISIBLE);

        }
        // The hierarchy is reconfigured on every bind, with the same placeholder and failure
        // image, a 5 dp corner radius converted to pixels, and a border of width 1.
        GenericDraweeHierarchy hierarchy = favorHolder.image.getHierarchy(); // 获取DraweeHierarchy
        hierarchy.setPlaceholderImage(context.getResources().getDrawable(
                R.drawable.icon_cover_home01)); // 设置下载中过程中的图片
        hierarchy.setFailureImage(context.getResources().getDrawable(
                R.drawable.icon_cover_home01)); // 设置下载失败的图片
        RoundingParams rLogoParameters = RoundingParams
                .fromCornersRadius(AppUtils.dpToPx(context, 5));
        rLogoParameters.setBorder(context.getResources().getColor(R.color.new_homepage_frame_color), 1); // 设置边框
        hierarchy.setRoundingParams(rLogoParameters); // 设置圆角

        // The image address is AppUrls.parse of the item's rank followed by its source URL.
        Uri uri = Uri.parse(AppUrls.parse(items.get(pos).getRank())+items.get(pos).getSourceUrl());
        favorHolder.image.setImageURI(uri); //加载图片

        // Both branches set the checkbox, because a recycled row would otherwise keep the previous
        // item's state.
        if(checkedPositions.get(pos) != null){
            favorHolder.checkBox.setChecked(true);
        }else{
            favorHolder.checkBox.setChecked(false);
        }

        favorHolder.name.setText(items.get(pos).getSourceName());

        return  view;
    }

    class FavorHolder{
        public SimpleDraweeView image;
        public TextView name;
        public CheckBox checkBox;
    }
}
