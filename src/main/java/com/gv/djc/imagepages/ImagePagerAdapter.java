/*
 * Feeds a ViewPager with zoomable PhotoView pages, one per ImageItem, each loaded asynchronously
 * through the app's image loader. The listener receives taps, long presses and load results, and
 * onImageFinished fires after both success and failure. Changing the book id or scale mode calls
 * notifyDataSetChanged, and because getItemPosition always returns POSITION_NONE, every page is
 * rebuilt with the new URL suffix or scale type. Pages are built in instantiateItem and released
 * in destroyItem, which also drops the page's bitmap.
 */
package com.gv.djc.imagepages;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.gv.app.AppConstants;
import com.gv.app.AppContext;
import com.garmelor.api.ApiUtils;
import com.gv.djc.model.ImageItem;
import com.gv.djc.model.AppUrls;
import com.gv.djc.util.AppUtils;
import com.gv.djc.util.FileUtils;

import java.util.List;

public class ImagePagerAdapter extends PagerAdapter {
	/**
	 * Used as given; getCount reads its current size each time.
	 */
	private List<ImageItem> items;

	private LayoutInflater inflater;
	private com.nostra13.universalimageloader.core.DisplayImageOptions imageOptions;
    private Context context;
    private ImagePagerListener listener = null;
	/**
	 * 2 selects CENTER_CROP; 1 and every other value keep PhotoView's default scale type.
	 */
	private int scaleMode;
    private String urlPrefix;
    private int bookId;

	ImagePagerAdapter(Context context, List<ImageItem> items, int scaleMode, String urlPrefix, int bookId, ImagePagerListener listener) {
        this.context = context;
		this.inflater = AppUtils.getLayoutInflater(context);
        this.items = items;
        this.scaleMode = scaleMode;
        imageOptions = AppContext.createDefaultImageOptions(context);
        this.urlPrefix = urlPrefix;
        this.bookId = bookId;
        this.listener = listener;
	}

    /**
     * Only a real change triggers a rebuild of all pages.
     */
    public void setBookId(int bookId){
        if (this.bookId != bookId){
            this.bookId = bookId;
            notifyDataSetChanged();
        }
    }

    /**
     * Only a real change triggers a rebuild, so each page picks up the new scale type.
     */
    public void setScaleMode(int scaleMode){
        if (this.scaleMode != scaleMode){
            this.scaleMode = scaleMode;
            notifyDataSetChanged();
        }
    }

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Only PhotoView pages get bitmap cleanup, but every page object is removed from the
		// container.
		if (uk.co.senab.photoview.PhotoView.class.isInstance(object)) {
			uk.co.senab.photoview.PhotoView photoView = (uk.co.senab.photoview.PhotoView) object;
			// Allow Bitmap gc
			photoView.setDrawingCacheEnabled(true);
			// The drawing cache is turned on only to fetch and recycle its bitmap; it is then
			// turned off and the image cleared.
			Bitmap b = photoView.getDrawingCache();
			if (b != null) {
				b.recycle();
			}
			photoView.setDrawingCacheEnabled(false);
			photoView.setImageBitmap(null);
		}
		container.removeView((View) object);
	}

    // 返回 POSITION_NONE，使 notifyDataSetChanged() 重新创建所有页面
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public void startUpdate(View container) {
    }

    @Override
	public int getCount() {
		// A null list counts as zero pages.
		return items != null ? items.size() : 0;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	@Override
	public Object instantiateItem(ViewGroup view, int position) {
		uk.co.senab.photoview.PhotoView photoView = new uk.co.senab.photoview.PhotoView(context);
        photoView.setOnViewTapListener(new uk.co.senab.photoview.PhotoViewAttacher.OnViewTapListener() {
			@Override
			public void onViewTap(View view, float x, float y) {
	            if (listener!=null){
	            	listener.onViewTap(view,x,y);
	            }
				}
        });
        photoView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
	            if (listener!=null){
	                listener.onViewLongPress(v);
	            }
				// The listener's boolean result is ignored, and false is always returned, so the
				// long press is not consumed here.
				return false;
			}
        });
        photoView.setMediumScale(1.5f); // PhotoView 1.2.4 requires medium < maximum (its default medium is 1.75)
        photoView.setMaximumScale(1.75f);
        if (scaleMode != 1){
            if (scaleMode == 2) {
                photoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
        }

        ImageItem item = items.get(position);
        String url = item.getImageUrl();
        Log.d("img", "id:" + item.getImageUniqueId());

        // Files already under the local image directory load through the file base URL; otherwise
        // the book-specific suffix is appended and the server prefix prepended.
        if (FileUtils.isFileUnder(AppConstants.IMAGE_DIR, url)){
            url = AppUrls.FILE_BASE_URL + AppConstants.IMAGE_DIR + url;
        }else{
            String thumbnailUrl = ApiUtils.appendImageSuffix(url, bookId);
            url = this.urlPrefix + thumbnailUrl;
        }
        Log.d("ImagePager", "pic url:" + url);
        AppUtils.getAppContext(context).getImageLoader().displayImage(url, photoView, imageOptions, new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {

			@Override
			public void onLoadingStarted(String imageUri, View view) {
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
                // Every failure type takes the default branch: a toast, then onImageFinished, so
                // the finish hook runs whether loading fails or succeeds.
                switch (failReason.getType()){
                    default:
                        System.out.println("加载失败了");
                        Toast.makeText(context, "加载失败了", Toast.LENGTH_SHORT).show();
                        if (listener != null) {
                            listener.onImageFinished();
                        }
                        break;
                }
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				if (listener!=null) {
					listener.onImageLoaded(imageUri,view,loadedImage);
					listener.onImageFinished();
				}
			}

		});

		// Inserted at index 0; the returned view is the key later passed to isViewFromObject and
		// destroyItem.
		view.addView(photoView, 0);
		return photoView;
	}

	@Override
	public boolean isViewFromObject(View v, Object o) {
		return v.equals(o);
	}

    @Override
	public void restoreState(Parcelable state, ClassLoader loader) {
	}

	@Override
	public Parcelable saveState() {
		// No pager state is saved, and restoreState ignores whatever it receives.
		return null;
	}

	@Override
	public void finishUpdate(View container) {
	}

	public interface ImagePagerListener {
		public void onViewTap(View view, float x, float y);
	    public boolean onViewLongPress(View view);
		public void onImageFinished();
		public void onImageLoaded(String imageUri, View view, Bitmap loadedImage);
		public void onDismiss();
	}

}
