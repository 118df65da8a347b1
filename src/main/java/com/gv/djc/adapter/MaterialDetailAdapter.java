/*
 * Shows a group's MovieBrief items as thumbnails loaded through FinalBitmap, with one placeholder
 * bitmap used both while loading and on failure. A shared checkedStates map with keys of the form
 * "groupId-position" decides each square's background color. Every getView call inflates a new row
 * instead of reusing convertView.
 */
package com.gv.djc.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.gv.app.R;
import com.garmelor.api.ApiUtils;
import com.gv.djc.model.MovieBrief;
import com.gv.djc.widget.SquareLayout;

import net.tsz.afinal.FinalBitmap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class MaterialDetailAdapter extends BaseAdapter {

	class MaterialDetailHolder {
		ImageView image;
		TextView title;
	}

	private Context context;
	private ArrayList<MovieBrief> items;

    protected FinalBitmap imageLoader;

    private Bitmap loadingBitmap;
    private int groupId;
    /**
     * key为groupId-position;
     */
    private HashMap<String, Boolean> checkedStates;
    private String imageBasePath;

	public MaterialDetailAdapter(Context context, String imageBasePath, ArrayList<MovieBrief> items, int groupId, HashMap<String, Boolean> checkedStates) {
		this.context = context;
        // The image loader and the placeholder are obtained once here and shared by every row.
        imageLoader = ApiUtils.getImageCache(this.context);
		this.items = items;
        this.groupId = groupId;
        this.checkedStates = checkedStates;
        this.imageBasePath = imageBasePath;
        loadingBitmap = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.icon_cover);
	}

	public int getCount() {
		return items.size();
	}

	public Object getItem(int position) {
		return items.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is replaced on every call, so rows are never recycled.
		convertView = LayoutInflater.from(context).inflate(
				R.layout.colleagues_material_detail_item, null);

        SimpleDraweeView image = (SimpleDraweeView) convertView.findViewById(R.id.colleagues_material_detail_image);
        SquareLayout squareLayout = (SquareLayout)convertView.findViewById(R.id.colleagues_material_detail_squareLayout);

        // The thumbnail address is imageBasePath plus the item's update time, passed through
        // insertFileSuffix with "_s".
        String imgUrl = ApiUtils.insertFileSuffix(imageBasePath + items.get(position).getUpdateTime(), "_s");
        imageLoader.display(image, imgUrl,loadingBitmap, loadingBitmap);

        // The whole map is scanned on each bind. For example, the key "3-7" matches only when
        // groupId is 3 and position is 7. Each key must have two numeric parts, or the split or
        // parseInt throws. With no matching key, the layout's default background stays.
        Iterator iter = checkedStates.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            String key = (String) entry.getKey();
            String[] keys = key.split("-");
            String groupPart = keys[0];
            String positionPart = keys[1];
            if(Integer.parseInt(groupPart) == groupId){
                if(Integer.parseInt(positionPart) == position){
                    // A true value picks the highlight color and false picks the plain color; the
                    // Boolean is unboxed, so each value must not be null.
                    if(checkedStates.get(key)){
                        squareLayout.setBackgroundColor(Color.parseColor("#fad920"));
                    }else{
                        squareLayout.setBackgroundColor(Color.parseColor("#f5f5f6"));
                    }
                }
            }
        }

        return convertView;
	}
}
