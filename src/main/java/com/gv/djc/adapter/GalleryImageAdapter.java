/*
 * Gallery adapter whose items are AdItem objects; it loads each item's cover URI into the image
 * and sets center-crop when scaleMode is 0.
 */
package com.gv.djc.adapter;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.gv.djc.model.AdItem;

import java.util.List;

public class GalleryImageAdapter extends GalleryBaseAdapter {

    protected  int scaleMode;
    public GalleryImageAdapter(List<Object> items,
                               Context context,int scaleMode) {
        super(items, context);
        this.scaleMode = scaleMode;
    }

    @Override
    protected void bindView(SimpleDraweeView view, Object item, int pos){
        // Every item must be an AdItem, or this cast throws ClassCastException.
        AdItem adItem = (AdItem) item;
        // Other scaleMode values keep the center-crop that the base getView set before calling
        // bindView.
        if(scaleMode==0) {
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }

        view.setImageURI(Uri.parse(adItem.getCover()));
    }
}
