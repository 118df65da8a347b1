/*
 * Shows a list of work pictures as swipeable, zoomable pages, with one PhotoView per page.
 * instantiateItem builds each page, chooses a local file URL or a remote one built from baseUrl,
 * and hands it to the application's image loader. Taps, long presses and load results go to the
 * optional PhotoPageListener. destroyItem releases a page's image before the pager drops it, and
 * getItemPosition makes every page rebuild after a data change.
 */
package com.gv.djc.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.gv.app.AppConstants;
import com.gv.app.AppContext;
import com.gv.djc.bean.WorkPic;
import com.gv.djc.model.AppUrls;
import com.gv.djc.util.AppUtils;
import com.gv.djc.util.FileUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class PhotoPagerAdapter extends PagerAdapter {

    private ArrayList<WorkPic> photos;
    private PhotoPageListener listener = null;
    private Context context;
    private String baseUrl;
    private LayoutInflater inflater;
    private DisplayImageOptions imageOptions;

    public PhotoPagerAdapter(ArrayList<WorkPic> photos, String baseUrl, Context context, PhotoPageListener listener) {
        this.photos = photos;
        this.context = context;
        this.baseUrl = baseUrl;
        this.inflater = AppUtils.getInflater(context);
        this.imageOptions = AppContext.createDefaultImageOptions(context);
        this.listener = listener;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the pager never asks instantiateItem for a page when no
        // photos were given.
        return photos != null ? photos.size() : 0;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Only PhotoView pages get their drawing-cache bitmap recycled and their image cleared;
        // any page object is removed from the container either way.
        if (PhotoView.class.isInstance(object)) {
            PhotoView photoView = (PhotoView) object;
            photoView.setDrawingCacheEnabled(true);
            Bitmap bm = photoView.getDrawingCache();
            if (bm != null) bm.recycle();
            photoView.setDrawingCacheEnabled(false);
            photoView.setImageBitmap(null);
        }

        container.removeView((View) object);

    }

    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE for every page makes notifyDataSetChanged destroy and re-create
        // all live pages, so a changed photo list is always redrawn.
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final PhotoView photoView = new PhotoView(context);

        photoView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {

            @Override
            public void onViewTap(View view, float x, float y) {
                if (listener != null) {
                    listener.onPhotoTap(view, x, y);
                }
            }
        });

        photoView.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                if (listener != null) {
                    listener.onPhotoLongPress(v);
                }
                // Returning false leaves the long press unconsumed, so other handlers on the view
                // still receive it.
                return false;
            }
        });

        // Caps zoom at 1.75 times (PhotoView needs the medium level below the maximum).
        photoView.setMediumScale(1.5f);
        photoView.setMaximumScale(1.75f);

        // The position indexes photos directly, so the list must not shrink between getCount and
        // this call.
        String thumb = photos.get(position).getThumb();

        // prefer a locally stored copy of the picture when one exists
        String url;
        if (FileUtils.exists(AppConstants.LOCAL_DIR, thumb)) {
            url = AppUrls.FILE_BASE_URL +
                    AppConstants.LOCAL_DIR +
                    thumb;
        } else {
            url = baseUrl + thumb;
        }

        // onLoadFinished is reported after both failure and success, so a listener can end a
        // progress state in one place; on success onLoadComplete comes first with the loaded
        // bitmap.
        AppUtils.getApplication(context).getImageLoader().displayImage(url, photoView, imageOptions, new SimpleImageLoadingListener() {

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {
                System.out.println("加载失败了");
                Toast.makeText(context, "加载失败了", Toast.LENGTH_SHORT).show();

                if (listener != null) {
                    listener.onLoadFinished();
                }
            }

            @Override
            public void onLoadingStarted(String s, View view) {

            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                if (listener != null) {
                    listener.onLoadComplete(s, view, bitmap);

                    listener.onLoadFinished();
                }
            }


        });
        // The page view itself is the key object handed back to the pager, which is why
        // isViewFromObject can compare the view and the key with equals.
        container.addView(photoView, 0);
        return photoView;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view.equals(object);
    }

    /**
     * Callbacks the hosting screen implements; each call from this adapter is skipped when no
     * listener was passed.
     */
    public interface PhotoPageListener {

        public boolean onPhotoLongPress(View v);

        public void onPhotoTap(View view, float x, float y);

        public void onPhotoReset();

        public void onLoadComplete(String s, View view, Bitmap bitmap);

        public void onLoadFinished();
    }
}
