/*
 * Shows DownloadProgress entries as rows with a rounded, bordered cover loaded from the file path,
 * the file name and a check box. Edit mode decides whether the check box is visible. The caller's
 * checked map decides its state: a position counts as checked when the map holds any value for it.
 * Both are set through plain setters that do not refresh the list, so the map must be set before
 * the first row is drawn, and the caller must call notifyDataSetChanged after changing either.
 */
package com.gv.djc.adapter;

import android.content.Context;
import android.net.Uri;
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
import com.gv.djc.model.DownloadProgress;
import com.gv.djc.util.AppUtils;

import java.util.HashMap;
import java.util.List;

public class HistoryListAdapter extends BaseAdapter{

    private List<DownloadProgress> items;
    private Context context;
    private int layoutResId;
    private boolean editMode = false;
    /**
     * Keys are row positions. Only the presence of a key matters, and the mapped value is never
     * read.
     */
    private HashMap<Integer,Integer> checkedMap;

    public HistoryListAdapter(List<DownloadProgress> items, Context context, int layoutResId) {
        this.items = items;
        this.context = context;
        this.layoutResId = layoutResId;
    }

    public void setEditMode(boolean editMode){
        this.editMode = editMode;
    }

    public void setCheckedMap(HashMap<Integer,Integer> checkedMap){
        this.checkedMap = checkedMap;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so no rows are requested.
        if(items==null) return  0;
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.size() == 0 ? 0 : items.get(position % items.size());
    }

    /**
     * Replaces the list without notifying, so the caller must refresh the view.
     */
    public void setItems(List<DownloadProgress> items){
        this.items = items;
    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }

    @Override
    public View getView(int pos, View cv, ViewGroup par) {
        ViewHolder h = null;
        if(cv == null) {
            h = new ViewHolder();                   
            cv = LayoutInflater.from(context).inflate(layoutResId, null);   
            h.coverImage = (SimpleDraweeView) cv.findViewById(R.id.item_historyimage);
            h.nameText = (TextView) cv.findViewById(R.id.item_historyname);
            h.checkBox = (CheckBox) cv.findViewById(R.id.item_historyChecked);
            cv.setTag(h);
        }else {
            h = (ViewHolder) cv.getTag();
        }
        h.coverImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The count equals the list size, so this leaves valid positions unchanged.
        pos %= items.size();
        GenericDraweeHierarchy hierarchy = h.coverImage.getHierarchy();
        // Placeholder, failure image and rounding are applied on every bind, so recycled rows get
        // the same settings.
        hierarchy.setPlaceholderImage(context.getResources().getDrawable(R.drawable.icon_cover_home02));
        hierarchy.setFailureImage(context.getResources().getDrawable(R.drawable.icon_cover_home02));
        // The corner radius is 5 dp converted to pixels, with a border of width 1.0 in the frame
        // color.
        RoundingParams roundingParams = RoundingParams.fromCornersRadius(AppUtils.dpToPx(context,5) );
        roundingParams.setBorder(context.getResources().getColor(R.color.new_homepage_frame_color), 1.0f);
        hierarchy.setRoundingParams(roundingParams);

        Uri uri = Uri.parse(items.get(pos).getFilePath());
        h.coverImage.setImageURI(uri);

        h.nameText.setText(items.get(pos).getFileName());

        if(editMode){
            h.checkBox.setVisibility(View.VISIBLE);
        } else{
            // INVISIBLE keeps the check box's space, so the row layout does not shift when edit
            // mode toggles.
            h.checkBox.setVisibility(View.INVISIBLE);
        }

        // checkedMap must already be set here, because get is called on it directly.
        h.checkBox.setChecked(checkedMap.get(pos)!=null);
        return cv;
    }

    public class ViewHolder {
        public SimpleDraweeView coverImage;
        public TextView nameText;
        public CheckBox checkBox;

    }
}
