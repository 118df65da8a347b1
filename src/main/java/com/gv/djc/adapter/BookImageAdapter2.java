/*
 * Shows one thumbnail per BookImageBean and loads each image through the application's image
 * loader. The display options are created once in the constructor. setData must supply both the
 * list and the base address before rows are requested, because getView joins them for every row.
 */
package com.gv.djc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.gv.app.AppContext;
import com.gv.app.R;
import com.garmelor.api.ApiUtils;
import com.gv.djc.qcbean.BookImageBean;
import com.gv.djc.util.AppUtils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;

public class BookImageAdapter2 extends BaseAdapter {

	private Context context;
	private ArrayList<BookImageBean> images;
	private String baseUrl;
	private DisplayImageOptions imageLoader;

	public BookImageAdapter2(Context context) {
		this.context = context;
		this.imageLoader = AppContext.createDefaultImageOptions(context);
	}

	@Override
	public int getCount() {
		// A null list gives zero rows.
		return images != null ? images.size() : 0;
	}

	@Override
	public Object getItem(int p1) {
		return null;
	}

	@Override
	public long getItemId(int p1) {
		return 0;
	}

	public void setData(ArrayList<BookImageBean> images, String baseUrl) {
		this.images = images;
		this.baseUrl = baseUrl;
	}

	@Override
	public View getView(int i, View convertView, ViewGroup parent) {
		View view = null;
		// A new row is inflated on every call and convertView is not reused, so no holder is kept.
		view = LayoutInflater.from(context).inflate(R.layout.item_bookimage, null);
		ImageView imageView = (ImageView) view.findViewById(R.id.iv_item);

		AppContext ac = AppUtils.getAppContext(context);
		// The address is the base address followed by the item's path, and insertFileSuffix then
		// adds "_s" to it.
		String url = ApiUtils.insertFileSuffix(baseUrl + images.get(i).getUrl(), "_s");
		System.out.println("url" + "---" + url);
		ac.getImageLoader().displayImage(url, imageView, imageLoader);

		return view;
	}

}
