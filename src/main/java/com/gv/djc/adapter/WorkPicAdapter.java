/*
 * Shows small thumbnails for WorkPic entries, building each image address from urlPrefix plus the
 * entry's thumb path with "_s" inserted before the extension. Data arrives through setData, and
 * the adapter reports no rows until it has been called. getView inflates a fresh item_square_image
 * view for every position.
 */
package com.gv.djc.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.facebook.drawee.view.SimpleDraweeView;
import com.gv.app.R;
import com.gv.djc.bean.WorkPic;

import java.util.ArrayList;

public class WorkPicAdapter extends BaseAdapter {



    ArrayList<WorkPic> pics;
    Context context;
    String urlPrefix;

    public WorkPicAdapter(Context context) {
        this.context = context;
    }

    /**
     * setData does not notify the list itself, so the owner calls notifyDataSetChanged to show the
     * new data.
     */
    public void setData(ArrayList<WorkPic> pics, String urlPrefix) {
        this.pics = pics;
        this.urlPrefix = urlPrefix;
    }

    @Override
    public int getCount() {
        return pics != null ? pics.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        view = LayoutInflater.from(context).inflate(R.layout.item_square_image, null);

        SimpleDraweeView iv = (SimpleDraweeView)view.findViewById(R.id.iv);

        iv.setImageURI(Uri.parse(urlPrefix + buildThumbUrl(pics.get(position).getThumb())));



        return view;
    }

    // inserts "_s" before the extension to get the small thumbnail
    private String buildThumbUrl(String url) {
        int dot = url.lastIndexOf('.');
        // With no dot, or with a dot only in a directory name as in "a.b/c", the dot index is not
        // past the last slash and the path is returned unchanged. "p/12.jpg" becomes "p/12_s.jpg".
        if (dot <= url.lastIndexOf('/')) {
            return url;
        }

        return url.substring(0, dot) + "_s" + url.substring(dot);
    }
}
