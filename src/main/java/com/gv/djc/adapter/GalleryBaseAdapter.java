/*
 * Base adapter for a gallery that cycles through a fixed list of items. It reports a huge count
 * and maps every position onto an item by modulo. Subclasses supply bindView to load each item
 * into the row's SimpleDraweeView, after center-crop has already been set.
 */
package com.gv.djc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.gv.app.R;

import java.util.List;

public abstract class GalleryBaseAdapter extends BaseAdapter {

    protected List<Object> items;
    protected Context context;
    protected GalleryBaseAdapter self;

    public GalleryBaseAdapter(List<Object> items, Context context) {
        this.items = items;
        this.context = context;
        self = this;
    }

    // Very large count so the gallery appears to scroll endlessly
    @Override
    public int getCount() {
        // With N items, any position maps to index position % N, so scrolling never reaches an
        // end.
        return Integer.MAX_VALUE;
    }

    @Override
    public Object getItem(int position) {
        // An empty list returns the boxed integer 0 instead of an item.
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
            cv = LayoutInflater.from(context).inflate(R.layout.item, null);
            h.coverImage = (SimpleDraweeView) cv.findViewById(R.id.gallery_image);
            cv.setTag(h);
        }else {
            h = (ViewHolder) cv.getTag();
        }
        h.coverImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The list must hold at least one item here, since the position is reduced modulo its
        // size. For example, with 3 items position 7 gives index 1, the second item.
        int index = pos % items.size();
        // The raw position is passed along with the item it maps to.
        bindView(h.coverImage, items.get(index), pos);
        return cv;
    }

    protected abstract void bindView(SimpleDraweeView imageView, Object item, int pos);

    public class ViewHolder {
        public SimpleDraweeView coverImage;
    }
}
