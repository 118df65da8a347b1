/*
 * List adapter that shows a chapter's pages, one image per row with its 1-based page number, and
 * stretches each loaded image to the display width. For each row, getView prefers a local file
 * under IMAGE_CACHE_DIR. Otherwise it builds a network URL from chapterPrefix and the image path
 * with a size suffix for imageSize, then loads it through the app's image loader. When a load
 * completes, the callback scales the image matrix by the width factor, sets the view height to
 * match and reports to the ImageItemListener. Failures show a toast and report onItemDone only.
 */
package com.gv.djc.imagepages;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gv.app.AppConstants;
import com.gv.app.AppContext;
import com.gv.app.R;
import com.garmelor.api.ApiUtils;
import com.gv.djc.model.AppUrls;
import com.gv.djc.model.ImageItem;
import com.gv.djc.util.AppUtils;
import com.gv.djc.util.FileUtils;

import java.util.List;

public class ImagePageAdapter extends BaseAdapter {

    private Context    context;
    private int        imageSize;
    /**
     * Full display width in pixels, read at construction and again by setColumns; loaded images
     * are scaled to it.
     */
    private int        itemWidth;
    private int        columns;
    private DisplayMetrics metrics;
    /**
     * Display options passed to every displayImage call.
     */
    private com.nostra13.universalimageloader.core.DisplayImageOptions imageLoader;
    private List<ImageItem>   items;
    private LayoutInflater  inflater;
    private String          chapterPrefix;
    private ImageItemListener itemListener    = null;

    public interface ImageItemListener {
        public void onItemDone();
        public void onItemFailed();
        public void onItemLoaded(String imageUri, View view, Bitmap loadedImage);
    }

    public ImagePageAdapter(Context context, List<ImageItem> items, int columns, String prefix, int size, ImageItemListener listener) {
        this.metrics = new DisplayMetrics();
        this.context = context;
        this.inflater = AppUtils.getLayoutInflater(context);
        this.items    = items;
        this.columns  = columns;
        this.chapterPrefix = prefix;
        this.imageSize = size;
        AppUtils.getDisplay(context).getMetrics(metrics);
        itemWidth = metrics.widthPixels;
        imageLoader = AppContext.createDefaultImageOptions(context);
        itemListener = listener;
    }

    /**
     * Refreshes only on a real change; the size only affects images fetched from the network.
     */
    public void setImageSize(int size) {
        if(this.imageSize != size) {
            this.imageSize = size;
            notifyDataSetChanged();
        }
    }

    /**
     * Also re-reads the display width, which may have changed since construction.
     */
    public void setColumns(int cols) {
        if(columns != cols) {
            columns = cols;
            AppUtils.getDisplay(context).getMetrics(metrics);
            itemWidth = metrics.widthPixels;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the image's unique id, which parseItems sets to 0 when the JSON item has none, so
        // ids can repeat.
        return items.get(position).getImageUniqueId();
    }

    @Override
    public View getView(int pos, View view, ViewGroup parent) {
        ImageViewHolder holder;
        if(view == null) {
            holder = new ImageViewHolder();
            view = inflater.inflate(R.layout.item_listview_image, parent, false);
            TextView txt = (TextView)view.findViewById(R.id.imageTxt);
            ImageView image = (ImageView)view.findViewById(R.id.image);
            holder.image = image;
            holder.label = txt;
            view.setTag(holder);
        }else{
            holder = (ImageViewHolder) view.getTag();
        }
        // Row labels are 1-based: position 0 shows 1.
        int pagenum = pos + 1;
        holder.label.setText("" + pagenum);
        final String newIamgeUrl;
        String imageUri = items.get(pos).getImageUrl();
        // A cached file takes priority and is loaded by file URL without the size suffix;
        // otherwise the suffix for imageSize is appended first and the chapter prefix is then put
        // in front.
        if(FileUtils.fileExists(AppConstants.IMAGE_CACHE_DIR, imageUri)) {
            newIamgeUrl = AppUrls.FILE_BASE_URL + AppConstants.IMAGE_CACHE_DIR + imageUri;
        }else{
            imageUri = ApiUtils.appendImageSuffix(imageUri, imageSize);
            newIamgeUrl = chapterPrefix + imageUri;
        }

        // Every bind starts a load, so a recycled row gets the new page's image.
        AppUtils.getAppContext(context).getImageLoader().displayImage(newIamgeUrl, holder.image, imageLoader, new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {


            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // Example: an itemWidth of 1080 with 20 px padding on each side leaves 1040; a
                // drawable 520 wide and 800 high gives a scaleWidth of 2.0, so the matrix scales
                // both axes by 2 and the view height becomes 1600. Using the same factor on both
                // axes keeps the aspect ratio.
                ImageView im = (ImageView) view;
                // 按列表宽度等比缩放图片，并按缩放后的高度调整控件高度
                Matrix matrix = im.getImageMatrix();
                float realWidth = im.getDrawable().getIntrinsicWidth();
                float realHight = im.getDrawable().getIntrinsicHeight();
                float imwidth = im.getPaddingLeft() + im.getPaddingRight();
                float scaleWidth = (itemWidth - imwidth) / realWidth;
                float scaleHeight = (float) im.getHeight() / realHight;
                matrix.setScale(scaleWidth, scaleWidth, 0, 0);
                im.setImageMatrix(matrix);
                ViewGroup.LayoutParams params = im.getLayoutParams();
                // The height covers the scaled image only; vertical padding is not added.
                params.height = (int) ((realHight * scaleWidth));
                im.setLayoutParams(params);
                // onItemDone follows both on success here and on failure below, so it marks each
                // finished row.
                if (itemListener != null) {
                    itemListener.onItemLoaded(imageUri, view, loadedImage);
                    itemListener.onItemDone();
                }
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
                // The default branch handles every failure type alike.
                switch (failReason.getType()) {
                    default:
                        AppUtils.showToast(context, "加载失败了");
                        if (itemListener != null) {
                            itemListener.onItemDone();
                        }
                        break;
                }

            }
        });

        return view;
    }

    private class ImageViewHolder {
        public ImageView image;
        public TextView  label;
    }
}
