/*
 * Binds topic covers into gallery image views by loading each NovelTopicInfo cover URI into the
 * view that GalleryBaseAdapter supplies.
 */
package com.gv.djc.adapter;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.gv.djc.qcbean.NovelTopicInfo;

import java.util.List;

public class NovelTopicAdapter extends GalleryBaseAdapter {

    protected int coverStyle;

    public NovelTopicAdapter(List<Object> objects, Context context, int coverStyle) {
        super(objects,context);
        this.coverStyle = coverStyle;
    }


    @Override
    protected void bindView(SimpleDraweeView holder, Object item, int position) {
        NovelTopicInfo novelTopicInfo = (NovelTopicInfo) item;
        // Style 0 switches the view to CENTER_CROP; any other style keeps the view's existing
        // scale type.
        if(coverStyle==0){
            holder.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        holder.setImageURI(Uri.parse(novelTopicInfo.getCover()));
    }
}
