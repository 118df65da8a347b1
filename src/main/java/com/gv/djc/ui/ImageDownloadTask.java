/*
 * Downloads a list of image items in the background, saves each decoded bitmap to storage, and
 * reports progress, completion or a stop to an ImageDownloadListener. doInBackground hands the
 * first list to downloadImages, which fetches each item from savePath plus a quality-suffixed
 * name, checks free space and posts one progress value per saved file; updateProgress folds that
 * value into the shared DownloadState. cancel, release and any download failure set the cancelled
 * flag, which the loop checks before each item, moving the rest into pendingItems; onComplete then
 * exposes them as stats.items. onStart clears the flag, so a cancel issued before the task starts
 * is dropped.
 */
package com.gv.djc.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.gv.app.ApiException;
import com.gv.app.R;
import com.garmelor.api.ApiUtils;
import com.gv.djc.model.AppUrls;
import com.gv.djc.model.ImageItem;
import com.gv.djc.model.TimedBitmap;
import com.gv.djc.request.ApiHelper;
import com.gv.djc.util.BaseAsyncTask;
import com.gv.djc.util.FileUtils;
import com.gv.djc.util.TaskConfig;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class ImageDownloadTask extends BaseAsyncTask {

    public static final String DEFAULT_OBJ_KEY = "default_obj";
    /**
     * One mutable object handed to every listener callback; the task updates it in place, so
     * listeners receive the same instance each time.
     */
    public class DownloadState{
        public int doneCount;
        public int totalCount;
        public int currentIndex;
        public long totalSize;
        public long downloadedBytes;
        /**
         * Package-private and filled only in onComplete from pendingItems, so it stays null unless
         * the loop noticed a cancel or stop before its last item.
         */
        List<ImageItem> items;
        /**
         * Free-form values attached through put, get and the DEFAULT_OBJ_KEY helpers, carried
         * along to the listener with the counters.
         */
        public HashMap<String, Object> extras = new HashMap<String, Object>();
    }
    public interface ImageDownloadListener{
        void onProgress(DownloadState stats, Long... values);
        void onComplete(List<File> files, DownloadState stats);
        void onStopped(List<File> files, DownloadState stats);
    }

    /**
     * Items not yet attempted when the loop noticed cancellation or a stop; null until that
     * happens.
     */
    protected List<ImageItem> pendingItems;
    protected ImageDownloadListener listener;
    protected Context context;
    protected DownloadState stats = new DownloadState();
    protected AtomicBoolean cancelled = new AtomicBoolean();
    /**
     * Joined directly to the generated file name to form the fetch URL, so any separator must
     * already be part of this prefix.
     */
    protected String savePath = AppUrls.WORK_LIST_KEY;
    private long downloadedBytes = 0L;
    @Override
    protected void onPostStopped(Object result) {
        onStopped((List<File>) result);
    }

    @Override
    protected void onPostComplete(Object result) {
        onComplete((List<File>) result);
    }

    @Override
    protected Object doInBackground(Object[] paramss) {
        // Only the first list passed in is downloaded; any further lists are ignored.
        return downloadImages((List<ImageItem>[]) paramss);
    }

    @Override
    protected void onProgressUpdate(Object[] values) {
        updateProgress((Long[]) values);
    }

    public ImageDownloadTask(Context context, TaskConfig cfg) {
        super(cfg);
        setContext(context);
    }
    protected void setContext(Context context){
        this.context = context;
    }
    public void setTotalCount(int count){
        stats.totalCount = count;
    }
    public void setListener(ImageDownloadListener listener){
        this.listener = listener;
    }
    public int getDoneCount(){
        return stats.doneCount;
    }
    public int getTotalCount(){
        return stats.totalCount;
    }
    public void setCurrentIndex(int index){
        stats.currentIndex = index;
    }
    public int getCurrentIndex(){
        return stats.currentIndex;
    }
    public void setTotalSize(long size){
        this.stats.totalSize = size;
    }
    public long getTotalSize(){
        return stats.totalSize;
    }
    public long getDownloadedBytes(){
        return stats.downloadedBytes;
    }
    public void putDefault(Object obj){
        put(DEFAULT_OBJ_KEY, obj);
    }
    public Object getDefault(){
        return get(DEFAULT_OBJ_KEY);
    }
    public void put(String key, Object obj){
        stats.extras.put(key, obj);
    }
    public Object get(String key){
        return stats.extras.get(key);
    }

    public DownloadState getStats(){
        return stats;
    }

    public void cancel(){
        cancelled.set(true);
    }

    /**
     * Called when the chapter is deleted while it downloads: the task stops at its next cancel
     * check, like cancel.
     */
    public void release(){
        cancel();
    }

    /**
     * Works through the items in order and returns the files saved so far on every exit; an empty
     * input or unavailable storage yields an empty list.
     */
    protected List<File> downloadImages(List<ImageItem> ... params){
        List<File> ret = new ArrayList<File>();
        List<ImageItem> items = params[0];
        int count = items.size();
        if(count > 0){
            // Gives up before any download when neither storage check passes.
            if(!FileUtils.isStorageAvailable() && !FileUtils.isSdCardMounted()){
                Log.e("ImageDownLoad", context.getString(R.string.NOT_EXISTS_SD));
                return ret;
            }

            for(int i = 0; i < count; ++i){
                try{
                    // Checked at the top of each pass, so a failure caught below stops the loop at
                    // the next item: with five items and an exception on index 2, pendingItems
                    // ends up holding indexes 3 and 4, and index 2 is in neither list.
                    if(cancelled.get() || isStopped()){
                        pendingItems = new ArrayList<ImageItem>();
                        for(;i<count; ++i){
                            ImageItem item = items.get(i);
                            pendingItems.add(item);
                        }
                        break;
                    }
                    ImageItem item = items.get(i);
                    String imgUrl = item.getImageUrl();
                    String fileName = ApiUtils.appendImageSuffix(imgUrl, item.getQuality());
                    String url = savePath + fileName;

                    TimedBitmap tb = ApiHelper.fetchBitmapWithSize(url);
                    // A missing fetch result or bitmap skips the item without counting it as done
                    // or as pending.
                    if(tb == null) {
                        Log.d("file","imginfo ==null");
                        continue;
                    }
                    Bitmap img = tb.getBitmap();
                    // The byte figure used for the space check and for progress comes from the
                    // item: expire time by default, create time for quality 2, update time for
                    // quality 1.
                    long size = item.getExpireTime();
                    if(item.getQuality() == 2) size = item.getCreateTime();
                    else if(item.getQuality() == 1) size = item.getUpdateTime();
                    if(img == null) {
                        Log.d("file","img==null");
                        continue;
                    }
                    if(FileUtils.hasEnoughSpace(size)){
                        // Saved at quality 100; the bitmap is recycled only after saving, and only
                        // if it is not recycled already, freeing its pixels before the next fetch.
                        File file = ApiUtils.saveImageWithQuality(imgUrl, tb.getBitmap(), 100);
                        downloadedBytes += size;
                        // Each saved file posts exactly one value, which updateProgress adds to
                        // stats.downloadedBytes while incrementing doneCount.
                        postProgress(new Long[]{size});
                        ret.add(file);
                        if(!img.isRecycled()){
                            img.recycle();
                        }
                    }else {
                        cancelled.set(true);
                        Log.e("ImageDownLoad", "don't hava enough space");
                        // stop right away, the remaining items are not recorded
                        return ret;
                    }
                }catch(ApiException e){
                    e.printStackTrace();
                    Log.e("ImageDownLoad", "DownloadOtherError");
                    cancelled.set(true);
                }catch(OutOfMemoryError e){
                    Log.e("ImageDownLoad", "OutOfMemoryError");
                    e.printStackTrace();
                    cancelled.set(true);
                }
            }
        }
        return ret;
    }
    /**
     * Returns what FileInputStream.available reports for the freshly opened file, or 0 when f is
     * missing or not a regular file; open errors propagate to the caller.
     */
    public int getFileSize(File f) throws Exception {
        FileInputStream fis = null;
        int ret = 0;
        if(f.exists() && f.isFile()){
            fis = new FileInputStream(f);
            ret = fis.available();
            fis.close();
        }
        return ret;
    }
    @Override
    protected void onCancelled() {
        super.onCancelled();
        if(listener != null){
            listener.onStopped(null, stats);
        }
    }
    protected void onStopped(List<File> result){
        super.onPostStopped(result);
        if(listener != null){
            listener.onStopped(result, stats);
        }
    }

    protected void onComplete(List<File> result){
        super.onPostComplete(result);
        // Copies the unattempted items into the stats before the listener sees them.
        stats.items = pendingItems;
        if(listener != null){
            listener.onComplete(result, stats);
        }
    }
    @Override
    protected void onStart() {
        super.onStart();
        cancelled.set(false);
    }
    protected void updateProgress(Long... values){
        super.onProgressUpdate(values);
        // Reads only the first value; doneCount counts saved files, not attempted ones.
        stats.downloadedBytes += values[0];
        ++stats.doneCount;
        if(listener != null){
            listener.onProgress(stats, values);
        }
    }


    public void setSavePath(String savePath) {
        this.savePath = new String(savePath);
    }

    public String getSavePath() {
        return savePath;
    }

}
