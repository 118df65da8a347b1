/*
 * Grid adapter for Book2 items used with GridImageTxtView. Each cell gets a rounded cover
 * thumbnail and a title. It also gets an update-flag image and the latest chapter name when the
 * layout has those views. The caller picks the layout, and the find methods look up child views by
 * fixed ids; the base type can call them too, with findImageView returning the cover. Placeholder,
 * failure image and rounding are reapplied on every bind, and the cover comes from getThumb.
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
import com.gv.djc.model.Book2;
import com.gv.djc.widget.GridImageTxtView;

import java.util.List;

public class HomeCoverGridAdapter extends GridImageTxtView.BaseGridItemAdapter {
    private List<Book2> items;
    private Context context;
    private int layoutResId;
    
    @Override
    public ImageView findImageView(View layout) {
        return findCoverImage(layout);
    }
    
    public HomeCoverGridAdapter(List<Book2> items, Context context, int layoutResId) {
        this.items = items;
        this.context = context;
        this.layoutResId = layoutResId;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // An empty list returns the boxed integer 0 instead of a Book2.
        return items.size() == 0 ? 0 : items.get(position % items.size());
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
            h.coverImage = findCoverImage(cv);
            h.nameText = findNameText(cv);
            h.latestText = findLatestText(cv);
            // update_flag and the latest-text view may be missing from the chosen layout. In that
            // case they are null and skipped below.
            h.updateFlag = (ImageView) cv.findViewById(R.id.update_flag);
            cv.setTag(h);
        }else {
            h = (ViewHolder) cv.getTag();
        }

        GenericDraweeHierarchy hierarchy = h.coverImage.getHierarchy();
        hierarchy.setPlaceholderImage(context.getResources().getDrawable(R.drawable.icon_cover_home02));
        hierarchy.setFailureImage(context.getResources().getDrawable(R.drawable.icon_cover_home02));
        // The radius is 5 dp in pixels, with a border of width 1.0 in the frame color.
        RoundingParams roundingParams = RoundingParams.fromCornersRadius(dpToPx(context,5));
        roundingParams.setBorder(context.getResources().getColor(R.color.new_homepage_frame_color), 1.0f);
        hierarchy.setRoundingParams(roundingParams);

        // The count equals the list size, so this leaves valid positions unchanged.
        pos %= items.size();
        Uri uri = Uri.parse(items.get(pos).getThumb());
        h.coverImage.setImageURI(uri);
        h.nameText.setText(items.get(pos).getTitle());

        if(h.updateFlag!=null){
            // The value of getPlaceholderB is used as a drawable resource id.
            h.updateFlag.setImageResource(items.get(pos).getPlaceholderB());
        }

        if(h.latestText!=null){
            h.latestText.setText(items.get(pos).getUpdateChapterName());
        }
        return cv;
    }

    public class ViewHolder {
        public SimpleDraweeView coverImage;
        public TextView nameText;
        public TextView latestText;
        private ImageView updateFlag;
    }

    public SimpleDraweeView findCoverImage(View layout) {
        return (SimpleDraweeView) layout.findViewById(R.id.item_image);
    }

    @Override
    public TextView findNameText(View layout) {
        return (TextView) layout.findViewById(R.id.item_name);
    }

    @Override
    public TextView findLatestText(View layout) {
        return (TextView) layout.findViewById(R.id.item_latest);
    }

    private int dpToPx(Context context,int dp){
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncation rounds to the nearest pixel. At density 1.5, 5 dp gives 7.5
        // + 0.5 = 8. At density 3.0 it gives 15.5, which truncates to 15.
        return (int) (dp * scale + 0.5f);
    }
}
