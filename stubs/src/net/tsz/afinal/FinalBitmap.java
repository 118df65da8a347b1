// Stand-in for afinal's FinalBitmap (afinal is not served by any registry): only the members the app calls.
// Loads an image URL into an ImageView off the UI thread, with a memory cache and a disk cache folder.
package net.tsz.afinal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.LruCache;
import android.widget.ImageView;

import net.tsz.afinal.bitmap.core.BitmapDecoder;
import net.tsz.afinal.bitmap.core.BitmapDisplayConfig;
import net.tsz.afinal.core.FileNameGenerator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FinalBitmap {

    private static FinalBitmap instance;

    private final Context context;
    private File diskCacheDir;
    private final BitmapDisplayConfig defaultConfig = new BitmapDisplayConfig();
    private final LruCache<String, Bitmap> memoryCache;
    private final ExecutorService executor = Executors.newFixedThreadPool(3);
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<ImageView, String> pending = new WeakHashMap<ImageView, String>();

    private FinalBitmap(Context context, String diskCachePath) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.diskCacheDir = new File(diskCachePath);
        int cacheSize = (int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE);
        memoryCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getRowBytes() * value.getHeight();
            }
        };
        DisplayMetrics dm = this.context.getResources().getDisplayMetrics();
        defaultConfig.setBitmapWidth(dm.widthPixels);
        defaultConfig.setBitmapHeight(dm.heightPixels);
    }

    /** One shared instance; its disk cache folder is the path given last. */
    public static synchronized FinalBitmap create(Context context, String diskCachePath) {
        if (instance == null) {
            instance = new FinalBitmap(context, diskCachePath);
        } else {
            instance.diskCacheDir = new File(diskCachePath);
        }
        return instance;
    }

    /** A copy of the default display settings, which the caller may change for one display call. */
    public BitmapDisplayConfig getDisplayConfig() {
        BitmapDisplayConfig config = new BitmapDisplayConfig();
        config.setBitmapWidth(defaultConfig.getBitmapWidth());
        config.setBitmapHeight(defaultConfig.getBitmapHeight());
        config.setAnimationType(defaultConfig.getAnimationType());
        config.setLoadingBitmap(defaultConfig.getLoadingBitmap());
        config.setLoadfailBitmap(defaultConfig.getLoadfailBitmap());
        return config;
    }

    public void display(ImageView imageView, String uri) {
        display(imageView, uri, getDisplayConfig());
    }

    public void display(ImageView imageView, String uri, Bitmap loadingBitmap, Bitmap loadfailBitmap) {
        BitmapDisplayConfig config = getDisplayConfig();
        config.setLoadingBitmap(loadingBitmap);
        config.setLoadfailBitmap(loadfailBitmap);
        display(imageView, uri, config);
    }

    public void display(final ImageView imageView, final String uri, final BitmapDisplayConfig config) {
        if (imageView == null)
            return;
        final BitmapDisplayConfig cfg = config != null ? config : getDisplayConfig();
        if (TextUtils.isEmpty(uri)) {
            pending.remove(imageView);
            if (cfg.getLoadfailBitmap() != null)
                imageView.setImageBitmap(cfg.getLoadfailBitmap());
            return;
        }
        Bitmap cached = memoryCache.get(uri);
        if (cached != null) {
            pending.remove(imageView);
            imageView.setImageBitmap(cached);
            return;
        }
        pending.put(imageView, uri);
        if (cfg.getLoadingBitmap() != null)
            imageView.setImageBitmap(cfg.getLoadingBitmap());
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = loadBitmap(uri, cfg);
                if (bitmap != null)
                    memoryCache.put(uri, bitmap);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!uri.equals(pending.get(imageView)))
                            return; // the view has been given another image since
                        pending.remove(imageView);
                        if (bitmap != null) {
                            showBitmap(imageView, bitmap, cfg);
                        } else if (cfg.getLoadfailBitmap() != null) {
                            imageView.setImageBitmap(cfg.getLoadfailBitmap());
                        }
                    }
                });
            }
        });
    }

    /** Empties the memory cache and deletes the files of the disk cache folder. */
    public void clearCache() {
        memoryCache.evictAll();
        File[] files = diskCacheDir.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isFile())
                    f.delete();
            }
        }
    }

    /**
     * Returns bitmap cut to a rounded shape whose corner radius is the shorter side divided by ratio
     * (2 gives a circle); bitmap itself when it is null.
     */
    public Bitmap toRoundBitmap(Bitmap bitmap, float ratio) {
        if (bitmap == null || ratio <= 0)
            return bitmap;
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        Bitmap output = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        float radius = Math.min(w, h) / ratio;
        canvas.drawRoundRect(new RectF(0, 0, w, h), radius, radius, paint);
        return output;
    }

    private void showBitmap(ImageView imageView, Bitmap bitmap, BitmapDisplayConfig cfg) {
        if (cfg.getAnimationType() == BitmapDisplayConfig.ANIMATION_FADE_IN) {
            Drawable from = imageView.getDrawable() != null ? imageView.getDrawable() : new ColorDrawable(0);
            TransitionDrawable td = new TransitionDrawable(new Drawable[]{from,
                    new BitmapDrawable(imageView.getResources(), bitmap)});
            imageView.setImageDrawable(td);
            td.startTransition(300);
        } else {
            imageView.setImageBitmap(bitmap);
        }
    }

    private Bitmap loadBitmap(String uri, BitmapDisplayConfig cfg) {
        try {
            File file;
            if (uri.startsWith("file://")) {
                file = new File(uri.substring("file://".length()));
            } else if (uri.startsWith("/")) {
                file = new File(uri);
            } else {
                file = new File(diskCacheDir, FileNameGenerator.generator(uri));
                if (!file.exists() && !download(uri, file))
                    return null;
            }
            if (!file.exists())
                return null;
            return BitmapDecoder.decodeSampledBitmapFromFile(file.getAbsolutePath(),
                    cfg.getBitmapWidth(), cfg.getBitmapHeight());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private boolean download(String uri, File target) {
        HttpURLConnection conn = null;
        File tmp = new File(target.getPath() + ".tmp");
        try {
            if (!diskCacheDir.exists())
                diskCacheDir.mkdirs();
            conn = (HttpURLConnection) new URL(uri).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(20000);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
                return false;
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(tmp);
            try {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                }
            } finally {
                out.close();
                in.close();
            }
            return tmp.renameTo(target);
        } catch (Exception e) {
            e.printStackTrace();
            tmp.delete();
            return false;
        } finally {
            if (conn != null)
                conn.disconnect();
        }
    }
}
