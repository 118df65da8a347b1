/*
 * Supplies gallery images for SquareAdvertise entries by loading each entry's thumb address into
 * the view that GalleryBaseAdapter passes to bindView.
 */
package com.gv.djc.adapter;

import android.content.Context;
import android.net.Uri;

import com.facebook.drawee.view.SimpleDraweeView;
import com.gv.djc.bean.SquareAdvertise;

import java.util.List;

public class SquareAdvertiseAdapter extends GalleryBaseAdapter {

	protected int type;	

	public SquareAdvertiseAdapter(List<Object> list, Context context, int type) {
		super(list, context);
		this.type = type;
	}

	@Override
	protected void bindView(SimpleDraweeView view,
			Object item, int position) {
		// Every object in the list must be a SquareAdvertise, or this cast throws.
		SquareAdvertise advertise = (SquareAdvertise)item;
		Uri uri = Uri.parse(advertise.getThumb());
		view.setImageURI(uri);		
	}
}
