/*
 * Supplies a ViewPager with one zoomable PhotoView per BookImageBean and loads each page image
 * through the app's shared image loader. instantiateItem builds the view, uses a local file URL
 * when the image already exists under AppConstants.BASE_PATH and otherwise prefixes baseUrl, then
 * adds the view to the container. The ImageListener is told about taps, and it gets onLoadFinished
 * after both successful and failed loads. destroyItem releases the page's drawing-cache bitmap and
 * clears its image before removing the view.
 */
package com.gv.djc.qcRead;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.gv.app.AppConstants;
import com.gv.app.AppContext;
import com.gv.djc.model.AppUrls;
import com.gv.djc.qcbean.BookImageBean;
import com.gv.djc.util.AppUtils;
import com.gv.djc.util.FileUtils;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;

public class ImagePageAdapter extends PagerAdapter {	
	Context context;
	ArrayList<BookImageBean> images;
	ImageListener listener;
	/**
	 * Display options built once in the constructor by AppContext.createDefaultImageOptions and
	 * passed to every displayImage call.
	 */
	private DisplayImageOptions imageLoader;
	/**
	 * Remote prefix placed in front of a page's URL when no local copy of that page exists.
	 */
	private String baseUrl;

	/**
	 * Callbacks to the hosting screen; each call made in this adapter checks for a null listener
	 * first, so null simply turns the callbacks off.
	 */
	public interface ImageListener {
		public void onLoadFinished();

		public void onTap(View view, float x, float y);
		
		public void onLoadStarted();
	}

	public ImagePageAdapter(Context context, ArrayList<BookImageBean> images,String baseUrl,ImageListener listener) {
		this.context = context;
		this.images = images;
		this.listener = listener;
		this.baseUrl=baseUrl;
		imageLoader=AppContext.createDefaultImageOptions(context);
	}

	@Override
	public int getCount() {
		// A null list gives zero pages instead of an exception.
		return images != null ? images.size() : 0;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Only PhotoView pages hold a bitmap. Enabling the drawing cache briefly lets the cached
		// bitmap be fetched and recycled, and setting a null image drops the view's own reference
		// before the view leaves the container.
		if (uk.co.senab.photoview.PhotoView.class.isInstance(object)) {
			uk.co.senab.photoview.PhotoView photoView = (uk.co.senab.photoview.PhotoView) object;
			photoView.setDrawingCacheEnabled(true);
			android.graphics.Bitmap btMap = photoView.getDrawingCache();
			if (btMap != null) {
				btMap.recycle();
			}
			photoView.setDrawingCacheEnabled(false);
			photoView.setImageBitmap(null);
		}
		container.removeView((View) object);
	}

	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE makes notifyDataSetChanged destroy and rebuild every page, so a replaced
		// image list is always redrawn.
		return POSITION_NONE;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view.equals(object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		uk.co.senab.photoview.PhotoView photoView = new uk.co.senab.photoview.PhotoView(context);
		photoView.setOnViewTapListener(new uk.co.senab.photoview.PhotoViewAttacher.OnViewTapListener() {

			@Override
			public void onViewTap(View view, float x, float y) {
				if (listener != null) {
					listener.onTap(view, x, y);
				}
			}
		});
		photoView.setMediumScale(1.5f); // PhotoView 1.2.4 requires medium < maximum (its default medium is 1.75)
		photoView.setMaximumScale(1.75f);
		
		// The bean's URL is used as a relative path. Example: "a/1.jpg" found locally becomes
		// FILE_BASE_URL + BASE_PATH + "a/1.jpg"; if it is absent, the result is baseUrl +
		// "a/1.jpg".
		String imageUrl = images.get(position).getUrl();

		if (FileUtils.fileExists(AppConstants.BASE_PATH, imageUrl)) {// local copy present
			imageUrl = AppUrls.FILE_BASE_URL + AppConstants.BASE_PATH + imageUrl;

		} else {
			imageUrl = baseUrl + imageUrl;

		}
		
		final AppContext appContext=AppUtils.getAppContext(context);
		appContext.getImageLoader().displayImage(imageUrl,photoView,imageLoader,new SimpleImageLoadingListener() {
			@Override
			public void onLoadingStarted(String s, View view) {

			}
			@Override
			public void onLoadingFailed(String s, View view, FailReason failReason) {
				// Every failure type reaches the default branch: a short toast reports the
				// failure, and onLoadFinished still fires, so the listener hears that loading
				// ended whether or not the image arrived.
				switch (failReason.getType()){
					default:{
						System.out.println("加载失败了");
						Toast.makeText(context, "加载失败了", Toast.LENGTH_SHORT).show();
						if (listener != null) {
							listener.onLoadFinished();
						}
						break;
					}
				}
			}

			@Override
			public void onLoadingComplete(String s, View view, android.graphics.Bitmap bitmap) {
				if (listener != null) {
					listener.onLoadFinished();
				}
			}

		});

		// The PhotoView itself is returned as the page key, and isViewFromObject matches on it.
		container.addView(photoView, 0);
		return photoView;
	}
}
