package com.garmelor.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.gv.app.ApiException;
import com.gv.app.AppConstants;
import com.gv.app.AppContext;
import com.gv.app.R;
import com.gv.djc.util.AppUtils;
import com.gv.djc.util.BitmapUtils2;
import com.gv.djc.util.FileUtils;
import com.gv.djc.adapter.ArrayTextIconAdapter;
import com.gv.djc.model.AppUrls;
import com.gv.djc.model.Book2;
import com.gv.djc.model.CartoonDownloadData;
import com.gv.djc.model.ClassifyGroup;
import com.gv.djc.model.DownloadConfig;
import com.gv.djc.model.DownloadParams;
import com.gv.djc.model.DownloadTask;
import com.gv.djc.model.ImageItem;
import com.gv.djc.request.ApiHelper;
import com.gv.djc.request.HttpRequest2;
import com.gv.djc.ui.BookNewDetailsActivity;
import com.gv.djc.ui.DownCartoonQueue;
import com.gv.djc.ui.NovelDetailActivity;
import com.gv.djc.ui.RegistPassword;
import com.gv.djc.imagepages.CachedImagePageLoader;
import com.gv.djc.imagepages.ImagePageLoader;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.bitmap.core.BitmapDisplayConfig;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Static helpers for account requests, chapter cache files, download tasks, popups, time
 * formatting and image URLs. Every network helper reports any failure as an ApiException.
 */
public class ApiUtils {

    /**
     * Posts username, pwd and keep_login=1 and returns the raw response text. LOGIN_URL_ALT is
     * used instead of LOGIN_URL only when ac.isHttpsLogin() is true.
     */
    public static String login(AppContext ac, String user, String pass) throws ApiException {
        Map<String, Object> addParas = new HashMap<>();
        addParas.put("username", new String(user));
        addParas.put("pwd", new String(pass));
        addParas.put("keep_login", 1);
        String loginUrl = AppUrls.LOGIN_URL;
        if (ac.isHttpsLogin()) {
            loginUrl = AppUrls.LOGIN_URL_ALT;
        }
        Log.d("Login", "url:" + loginUrl);
        try {
            HttpRequest2 requester = new HttpRequest2();
            return requester.fetchStringWithFiles(loginUrl, ac, addParas, null);
        } catch (Exception ex) {
            // An ApiException is rethrown as it is so it is not wrapped a second time. Any other
            // exception is wrapped.
            if (ex instanceof ApiException)
                throw (ApiException) ex;
            throw ApiException.wrap(ex);
        }
    }

    /**
     * Posts the number and area code separately and returns the raw response text.
     */
    public static String requestPhoneCode(AppContext ac, String aRea, String phoneNum) throws ApiException {
        Map<String, Object> addParas = new HashMap<>();
        addParas.put("phone_num", new String(phoneNum));
        addParas.put("phone_area", new String(aRea));
        String loginUrl = AppUrls.PHONE_MSG_URL;

        try {
            HttpRequest2 requester = new HttpRequest2();
            return requester.fetchStringWithFiles(loginUrl, ac, addParas, null);
        } catch (Exception ex) {
            if (ex instanceof ApiException)
                throw (ApiException) ex;
            throw ApiException.wrap(ex);
        }
    }

    /**
     * flag is sent as the "type" field, and digit is sent as "phone_key".
     */
    public static String verifyPhoneCode(AppContext ac, String aRea, String phoneNum, String digit, int flag) throws ApiException {
        Map<String, Object> addParas = new HashMap<>();
        addParas.put("phone_num", new String(phoneNum));
        addParas.put("phone_area", new String(aRea));
        addParas.put("phone_key", new String(digit));
        addParas.put("type", flag);
        String loginUrl = AppUrls.PHONE_MSG_VERIFY_URL;

        try {
            HttpRequest2 requester = new HttpRequest2();
            return requester.fetchStringWithFiles(loginUrl, ac, addParas, null);
        } catch (Exception ex) {
            if (ex instanceof ApiException)
                throw (ApiException) ex;
            throw ApiException.wrap(ex);
        }
    }

    /**
     * Unlike verifyPhoneCode, digit is sent under RegistPassword.phonePasswordKey rather than
     * "phone_key".
     */
    public static String registerByPhone(AppContext ac, String aRea, String phoneNum, String digit, int flag) throws ApiException {
        Map<String, Object> addParas = new HashMap<>();
        addParas.put("phone_num", new String(phoneNum));
        addParas.put("phone_area", new String(aRea));
        addParas.put(RegistPassword.phonePasswordKey, new String(digit));
        addParas.put("type", flag);
        String loginUrl = AppUrls.REGIST_PHONE_URL;

        try {
            HttpRequest2 requester = new HttpRequest2();
            return requester.fetchStringWithFiles(loginUrl, ac, addParas, null);
        } catch (Exception ex) {
            if (ex instanceof ApiException)
                throw (ApiException) ex;
            throw ApiException.wrap(ex);
        }
    }

    /**
     * There is no validation. ("1", "5550100") gives "+1 5550100", and a null part becomes the
     * text "null".
     */
    public static String formatPhone(String adRea, String phoneNum) {
        return "+" + adRea + " " + phoneNum;
    }

    public static String fetchCatalog(AppContext ac, int bid) throws ApiException {
        String catalogUrl = AppUrls.CHAPTER_URL;
        // bid is sent as the cid query value, so bid 42 gives CHAPTER_URL?cid=42.
        String url = catalogUrl + "?cid=" + bid;
        try {
            return ApiHelper.fetchText(url);
        } catch (Exception ex) {
            if (ex instanceof ApiException)
                throw (ApiException) ex;
            throw ApiException.wrap(ex);
        }
    }

    /**
     * The directory is created before writing. The content is written as its default-charset
     * bytes, with no change made in this method.
     */
    public static void saveEncryptedFile(String path, String fName, String content) {
        FileUtils.createDirs(path);
        FileUtils.writeFile(content.getBytes(), path, fName);
    }

    /**
     * Returns null when saving the bitmap throws IOException. fName is appended to IMAGE_SAVE_PATH
     * with no separator added.
     */
    public static File saveImageFile(String fName, Bitmap imgBitmap, int quality, Context context) {
        //create nomedia file
        File file = new File(AppConstants.IMAGE_SAVE_PATH, ".nomedia");
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        //save image
        String soucerPath = AppConstants.IMAGE_SAVE_PATH + fName;
        File imgFile = null;
        try {
            imgFile = BitmapUtils2.saveBitmap(context, soucerPath, imgBitmap, quality);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return imgFile;
    }

    public static void deleteFile(String delPath) {
        // delPath is appended to FILE_ROOT_PATH with no separator added. A failed delete is only
        // logged.
        String soucerPath = AppConstants.FILE_ROOT_PATH + delPath;
        File file = new File(soucerPath);
        try {
            BitmapUtils2.deleteFile(file);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns "" when external storage is not mounted or the folder has no files. Otherwise it
     * reads whichever name listFileNames returns first.
     */
    public static String readFirstFile(String fpath) {
        String path = "";
        String stat = Environment.getExternalStorageState();
        if (stat.equals(Environment.MEDIA_MOUNTED)) {
            List<String> fnames = FileUtils.listFileNames(fpath);
            if (fnames.size() > 0)
                path = FileUtils.readFile(fpath, fnames.get(0));
        }
        return path;
    }

    public static File saveImageWithQuality(String fName, Bitmap imgBitmap, int quality) {
        // Passes a null Context on to BitmapUtils2.saveBitmap.
        return saveImageFile(fName, imgBitmap, quality, null);
    }

    public static File saveImageDefault(String fName, Bitmap imgBitmap) {
        return saveImageWithQuality(fName, imgBitmap, 100);
    }

    /**
     * Returns a string resource id, or 0 when the chapter is neither queued, downloading nor
     * finished. Queued or downloading is checked first, so it wins over finished.
     */
    public static int getDownloadStatus(int aid, DownCartoonQueue dialog, CartoonDownloadData manager) {
        int status = 0;
        if (dialog.isInQueue(manager.getType(), aid)
                || manager.isDowningTask(aid)) {
            status = R.string.DOWN_LOADING;
        } else if (manager.isFinishedTask(aid)) {
            status = R.string.Have_down_loaded;
        }
        return status;
    }

    public static int getDownloadStatusById(int type, int aid, Context me) {
        DownCartoonQueue dialog = DownCartoonQueue.getInstance();
        CartoonDownloadData manager = dialog.getDownData(type, me);
        int status = 0;
        // With no manager for this type, the result reports DOWN_LOADING, so callers treat the
        // chapter as busy rather than startable.
        if (null == manager) {
            status = R.string.DOWN_LOADING;
        } else {
            status = getDownloadStatus(aid, dialog, manager);
            dialog.removeIfIdle(manager);
        }
        return status;
    }

    /**
     * Returns false and starts nothing when the chapter already has a status. Toasts appear only
     * when params.checked is set. book.getChapters() must not be null.
     */
    public static boolean startDownload(DownloadParams params,
                                        DownloadConfig config, Book2 book) {
        boolean result = true;
        int status = getDownloadStatus(params.position, params.dialog, params.manager);
        if (0 != status) {
            if (params.checked)
                AppUtils.showToast(params.context, status);
            result = false;
        } else {
            String title = book.getTitle();
            String thumb = book.getThumb();
            int total = book.getChapters().size();

            ImagePageLoader loader = createImageTask(params);
            loader.setSavePath(config.getSavePath());
            // A null title is stored as "" so the loader never holds a null title.
            loader.setTitle(title == null ? "" : title);
            loader.setThumb(thumb);
            loader.setChapterCount(total);
            loader.setBufferSize(config.getBufferSize());
            // The task is added to the manager before the queue runs it, so the manager already
            // lists it when the loader calls back.
            params.manager.addDownTask(config, loader);
            params.dialog.runTask(params.context, loader, params.position);
            if (params.checked)
                AppUtils.showToast(params.context, R.string.BEGIN_DOWN_LOAD);
        }
        return result;
    }

    /**
     * Rebuilds a loader from a stored DownloadTask whose fields carry other meanings. errorCode is
     * the chapter position and priority the book id/type. totalSize is lastUpdate, savePath the
     * chapter title and sortOrder the selected count. url is the thumb, localPath the title,
     * fileName the save path, lastPercent the chapter count and version the buffer size, as
     * CartoonDownloadData.addDownTask and DbManager write them.
     */
    public static ImagePageLoader createDownloadTask(Context context, DownloadTask task,
                                                     DownCartoonQueue queue, CartoonDownloadData data) {
        DownloadParams params = new DownloadParams();
        params.context = context;
        params.checked = false;//no toast
        params.position = task.getErrorCode();
        params.manager = data;
        params.dialog = queue;
        //get book info
        params.type = task.getPriority();
        params.lastUpdate = task.getTotalSize();
        params.title = task.getSavePath();
        params.selectedCount = task.getSortOrder();

        ImagePageLoader loader = createImageTaskWithPages(params, task.getChildren());
        loader.setSavePath(task.getFileName());
        loader.setTitle(task.getLocalPath());
        loader.setThumb(task.getUrl());
        loader.setChapterCount(task.getLastPercent());
        loader.setBufferSize(task.getVersion());
        queue.runTask(context, loader, task.getErrorCode());
        data.notifyTaskChanged(task);
        return loader;
    }

    /**
     * Plain loader with no preloaded pages.
     */
    public static ImagePageLoader createImageTask(DownloadParams params) {
        AppContext appcontext = AppUtils.getAppContext(params.context);
        ImagePageLoader loader = new ImagePageLoader(appcontext);
        bindTaskCallbacks(params, loader);
        return loader;
    }

    /**
     * A null preload list leaves the cached loader without preloaded pages.
     */
    public static ImagePageLoader createImageTaskWithPages(DownloadParams params,
                                                           List<ImageItem> preLoadList) {
        AppContext appcontext = AppUtils.getAppContext(params.context);
        CachedImagePageLoader loader = new CachedImagePageLoader(appcontext);
        if (null != preLoadList) {
            loader.setItems(preLoadList);
        }
        bindTaskCallbacks(params, loader);
        return loader;
    }

    /**
     * The book id comes from params.type and the chapter id from params.position. Values are
     * copied into finals when binding, so later changes to params do not reach the callback.
     */
    protected static void bindTaskCallbacks(DownloadParams params, ImagePageLoader loader) {
        final AppContext appContext = AppUtils.getAppContext(params.context);
        final int bookId = params.type;
        final DownCartoonQueue queue = params.dialog;
        final long lastUpdate = params.lastUpdate;
        final int chapterId = params.position;

        loader.setListener(new ImagePageLoader.ImageLoadListener() {
            @Override
            public void onLoadData(ImagePageLoader loader, JSONObject resultData, List<ImageItem> data) {
                // The chapter JSON is cached before the stop and cancel checks, so it is written
                // even for a stopped or cancelled download.
                saveChapterCache(bookId, loader.getChapterId(), resultData);
                CartoonDownloadData manager = queue.getDownData(loader.getBookId(), appContext);
                if (null != manager && !manager.isStopped()) {
                    if (!loader.isCancelled()) {
                        // The page count is recorded only when this chapter is in the manager's
                        // downloading list.
                        int index = manager.getDowningList().indexOfTaskId(loader.getChapterId());
                        if (-1 != index) {
                            DownloadTask task = manager.getDowningTask(index);
                            task.setPages(data.size());
                        }
                        queue.startDownload(loader, appContext, data, lastUpdate, manager, queue);
                    }
                }
            }

            @Override
            public void onLoadFinished(ImagePageLoader loader) {
            }
        });
        loader.setChapterId(chapterId);
        loader.setBookId(bookId);
        loader.setUpdateTime(lastUpdate);
        loader.setChapterName(params.title);
        loader.setSelectedCount(params.selectedCount);
        Log.d("addDownTask", "bid:" + bookId + ",cid:" + chapterId);
    }

    /**
     * Writes the chapter JSON to CHAPTER_CACHE_PATH + bid/cid, under a hash of
     * "book_<bid>_chapter_<cid>". For example, bid 12 and cid 3 give the folder "12/3" and the key
     * "book_12_chapter_3". A null JSON object writes nothing.
     */
    public static void saveChapterCache(int bookId, int chapterId, JSONObject jsonObject) {
        Integer bid = bookId;
        Integer cid = chapterId;

        String dir = AppConstants.CHAPTER_CACHE_PATH + bid.toString() +
                File.separator + cid.toString();
        String linkedUrl = "book_" + bid.toString() + "_chapter_" + cid.toString();
        Md5FileNameGenerator hash = new Md5FileNameGenerator();
        String fileName = hash.generate(linkedUrl);
        if (null != jsonObject) {
            saveEncryptedFile(dir, fileName, jsonObject.toString());
        }
    }

    /**
     * Shows a list popup a quarter of the screen wide. It is shifted left by space_10 and down by
     * space_10 under the anchor view.
     */
    public static PopupWindow showPopupMenu(final View view, final Context context, String[] values, int[] selected,
                                            AdapterView.OnItemClickListener listener) {
        LayoutInflater inflater = AppUtils.getLayoutInflater(context);
        View toppingView = inflater.inflate(R.layout.pop_menu_dialog,
                null);
        ListView lv = (ListView) toppingView.findViewById(R.id.lv_dialog);

        ArrayTextIconAdapter adapter = new ArrayTextIconAdapter(context, R.layout.pop_menu_list_text, R.id.tv_text, R.id.tv_img, values, selected);
        lv.setAdapter(adapter);
        int w = AppUtils.getScreenDisplay(context).getWidth() / 4;
        int h = LinearLayout.LayoutParams.WRAP_CONTENT;

        final PopupWindow mPop = new PopupWindow(toppingView, w, h);
        mPop.setOutsideTouchable(true);
        mPop.setFocusable(true);
        //设置PopupWindow的动画
        mPop.setAnimationStyle(R.style.GreenDroid_Animation_PopDown_Right);
        // A background drawable, even a fully transparent one, is what lets outside touches
        // dismiss a PopupWindow on older platform versions.
        ColorDrawable dw = new ColorDrawable(0x00000000);
        mPop.setBackgroundDrawable(dw);
        //将PopupWindow 显示在view下方
        float ox = view.getContext().getResources().getDimension(R.dimen.space_10);
        int offx = (int) view.getContext().getResources().getDimension(R.dimen.space_10);

        mPop.showAsDropDown(view, -offx, (int) ox);

        // The item listener is attached after showing. A null listener leaves the items
        // unclickable.
        if (null != listener)
            lv.setOnItemClickListener(listener);

        return mPop;
    }

    public static PopupWindow showPopupMenuRes(final View view, final Context context, int values, int[] selected,
                                               AdapterView.OnItemClickListener listener) {
        // values is a string-array resource id.
        String[] menuList = context.getResources().getStringArray(values);
        return showPopupMenu(view, context, menuList, selected, listener);
    }

    /**
     * Full-width popup placed at the top-left, just below the status bar. Its top is taken from
     * the visible display frame.
     */
    public static PopupWindow showSearchPopup(final View view, Activity activity, List<ClassifyGroup> groups) {
        LayoutInflater inflater = activity.getLayoutInflater();
        View toppingView = inflater.inflate(R.layout.pop_search_dialog, null);

        Rect frame = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        int statusBarHeight = frame.top;

        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        float density = dm.scaledDensity;
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;

        int w = LinearLayout.LayoutParams.MATCH_PARENT;
        int h = LinearLayout.LayoutParams.WRAP_CONTENT;

        final PopupWindow mPop = new PopupWindow(toppingView, w, h);
        mPop.setOutsideTouchable(true);
        mPop.setFocusable(true);
        //设置PopupWindow的动画
        mPop.setAnimationStyle(R.style.GreenDroid_Animation_PopDown_Right);
        // About 80% opaque black (alpha 0xcc of 0xff), which dims the screen behind the popup.
        ColorDrawable dw = new ColorDrawable(0xcc000000);
        mPop.setBackgroundDrawable(dw);

        mPop.showAtLocation(view, Gravity.TOP | Gravity.LEFT, 0, statusBarHeight);

        return mPop;
    }

    public static void bindPopupOnClick(final View view, final Activity activity, final List<ClassifyGroup> groups, View v, int id, PopupCallback callback) {
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // While callback.isChecked() is true, a click confirms instead of opening the
                // popup.
                if (callback.isChecked()) {
                    callback.onConfirm();
                } else {
                    PopupWindow mPop = ApiUtils.showSearchPopup(view, activity, groups);
                    callback.onPopupShown(mPop);
                }
            }
        });
    }

    public interface PopupCallback {
        void onPopupShown(PopupWindow mPop);

        void onConfirm();

        boolean isChecked();
    }

    /**
     * time is in seconds. The output pattern is "yyyy-MM-dd HH:mm".
     */
    public static String formatTime(long time) {
        return formatTimeWithFlag(time, true);
    }

    public static String formatTimeWithFlag(long time, boolean showTime) {
        String format = "yyyy-MM-dd";
        return formatTimeWithPattern(time, showTime, format);
    }

    /**
     * time is in seconds since the epoch and is multiplied by 1000, so 90 becomes 90000 ms. The
     * result uses the default time zone and locale. showTime appends " HH:mm" to format.
     */
    public static String formatTimeWithPattern(long time, boolean showTime, String format) {
        String newTime = null;

        Date now = new Date(System.currentTimeMillis());
        long timeLong = now.getTime();
        Date date = new Date(time * 1000);
        long transTime = time * 1000;
        Log.d("transfromTime", "transTime:" + transTime + ",curTime:" + timeLong);
        Calendar cal = Calendar.getInstance();
        long nDateHour = 60 * 1000 * 60;
        long nDateStep = nDateHour * 24;
        if (timeLong >= transTime) {
            long nSpace = timeLong - transTime;
            Log.d("transfromTime", "nSpace:" + nSpace);
            Date spaceDate = new Date(nSpace);
        }

        if (null == newTime) {
            SimpleDateFormat sdf = null;
            if (showTime)
                sdf = new SimpleDateFormat(format + " HH:mm");
            else
                sdf = new SimpleDateFormat(format);
            newTime = sdf.format(date);
        }
        return newTime;
    }

    public static FinalBitmap getImageCache(Context context) {
        return getImageCacheOrClear(context, false);
    }

    /**
     * The cache folder is IMAGE_SAVE_PATH/cache/f_images. It is cleared only when clear is true.
     */
    public static FinalBitmap getImageCacheOrClear(Context context, boolean clear) {
        FinalBitmap mImageCache = FinalBitmap.create(AppUtils.getAppContext(context),
                AppConstants.IMAGE_SAVE_PATH + File.separator + "cache" + File.separator + "f_images");
        if (null != mImageCache && clear)
            mImageCache.clearCache();
        return mImageCache;
    }

    public static void displayImage(FinalBitmap finalBitmap,
                                    ImageView img, String url) {
        // 2 is passed as the animation type.
        displayImage(finalBitmap, img, url, 2);
    }

    public static void displayImage(FinalBitmap finalBitmap,
                                    ImageView img, String url, int position) {
        // A value of 0 or less displays with FinalBitmap's plain display call. Anything above 0 is
        // set as the animation type on the display config first.
        if (position > 0) {
            BitmapDisplayConfig config = finalBitmap.getDisplayConfig();
            config.setAnimationType(position);
            finalBitmap.display(img, url, config);
        } else {
            finalBitmap.display(img, url);
        }
    }

    /**
     * TranslateAnimation moves from (0,0) to (xFrom, xTo), so xFrom is the X end offset and xTo
     * the Y end offset. The view's parent must be a RelativeLayout, because its layout params are
     * replaced on end.
     */
    public static Animation createSlideAnimation(float xFrom, float xTo, final int col, final int row,
                                                 long duration, View view, final AnimationCallback callback) {
        final View a = view;
        Animation animation = new TranslateAnimation(0, xFrom,
                0F, xTo);
        animation.setAnimationListener(new Animation.AnimationListener() {

            public void onAnimationStart(Animation animation) {
                if (null != callback)
                    callback.onAnimationStart(animation, a);
            }

            public void onAnimationRepeat(Animation animation) {
                if (null != callback)
                    callback.onAnimationRepeat(animation, a);
            }

            // The callback runs before the view is moved.
            public void onAnimationEnd(Animation animation) {
                if (null != callback)
                    callback.onAnimationEnd(animation, a);
                // A translate animation does not move the view itself. The final place is
                // therefore set as left margin col and top margin row.
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(a.getLayoutParams());
                layoutParams.setMargins(col, row, 0, 0);
                a.setLayoutParams(layoutParams);

                // Clearing the animation drops the translation, so it is not added on top of the
                // new margins.
                a.clearAnimation();
            }
        });
        animation.setDuration(duration);

        return animation;
    }

    public interface AnimationCallback {
        void onAnimationStart(Animation anim, View view);

        void onAnimationRepeat(Animation anim, View view);

        void onAnimationEnd(Animation anim, View view);
    }

    /**
     * type 1 adds "_n" and type 2 adds "_l". type 0 and any other value leave the URL unchanged.
     * For example, "a/b/c.jpg" with type 1 becomes "a/b/c_n.jpg".
     */
    public static String appendImageSuffix(String srcImg, int type) {
        String imgUrl = srcImg;
        String suffix = "";
        if (type != 0) {
            if (type == 1) {
                suffix = "_n";
            } else if (type == 2) {
                suffix = "_l";
            }
            imgUrl = insertFileSuffix(srcImg, suffix);
        }
        return imgUrl;
    }

    /**
     * srcFile must contain a '/', because with none, substring(0, -1) throws. A file part with no
     * '.' is returned unchanged.
     */
    public static String insertFileSuffix(String srcFile, String suffix) {
        String newFile = srcFile;
        if (null != suffix && !suffix.isEmpty()) {
            int dotIndex = srcFile.lastIndexOf('/');
            String dir = srcFile.substring(0, dotIndex);
            String file = srcFile.substring(dotIndex + 1);
            int extIndex = file.lastIndexOf('.');
            if (extIndex >= 0) {
                String ext = file.substring(extIndex + 1);
                String name0 = file.substring(0, extIndex);
                String name = name0 + suffix;
                newFile = dir + "/" + name + "." + ext;
            }
        }
        return newFile;
    }

    public static void openBookDetail(Context context, int position) {
        openBookDetailWithClear(context, position, false);
    }

    public static void openBookDetailWithClear(Context context, int position, boolean clear) {
        Intent intent = new Intent(context, BookNewDetailsActivity.class);
        // The book id is sent as an int extra "id", together with a boolean "clear".
        intent.putExtra("id", position);
        intent.putExtra("clear", clear);
        AppUtils.startActivity(context, BookNewDetailsActivity.class, intent);
    }

    public static void openNovelDetail(Context context, String position, boolean clear) {
        Intent intent = new Intent(context, NovelDetailActivity.class);
        // The book id is sent as a String extra "bookid".
        intent.putExtra("bookid", position);
        AppUtils.startActivity(context, NovelDetailActivity.class, intent);
    }
}
