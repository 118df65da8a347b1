/*
 * Shows images in ImageViews, trying a static soft-reference memory cache, then a file named after
 * the URL in the app's files directory, then a download on a shared thread pool. viewTags records
 * the last URL asked for each view, so a late download for a reused view is dropped. Downloads are
 * optionally scaled, cached in memory, set on the view through a Handler and saved to that file.
 */
package com.gv.djc.util;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.gv.app.ApiException;
import com.gv.djc.request.ApiHelper;

import java.io.File;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 
 * 图片加载器
 * 
 */
public class ImageLoader {
	// 内存缓存
	private static HashMap<String, SoftReference<Bitmap>> cache = new HashMap<String, SoftReference<Bitmap>>();
	/**
	 * Five threads are shared by every ImageLoader, because this field and both maps are static.
	 */
	private static ExecutorService executor = Executors.newFixedThreadPool(5);
	/**
	 * Weak keys let collected views drop out of the map.
	 */
	private static Map<ImageView, String> viewTags = Collections
			.synchronizedMap(new WeakHashMap<ImageView, String>());
	private Bitmap placeholder;

	public ImageLoader() {
	}

	/**
	 * 新实例并设置图片占位符
	 * 
	 * @param defaultImg
	 *            placeholder
	 */
	public ImageLoader(Bitmap defaultImg) {
		placeholder = defaultImg;
	}

	/**
	 * 设置图片占位符
	 * 
	 * @param defaultImg
	 *            placeholder
	 */
	public void setPlaceholder(Bitmap defaultImg) {
		placeholder = defaultImg;
	}

	/**
	 * 显示图片<br/>
	 * 顺序从内存缓存； 文件缓存；网络
	 */
	public void display(String url, ImageView view) {
		displayScaled(url, view, placeholder, 0, 0);
	}

	/**
	 * 显示图片
	 * 
	 * @param defaultImg
	 *            占位图片
	 */
	public void display(String url, ImageView view, Bitmap defaultImg) {
		displayScaled(url, view, defaultImg, 0, 0);
	}

	/**
	 * 显示图片
	 * 
	 * @param url
	 *            图片路径
	 * @param defaultImg
	 *            占位图片
	 * @param width
	 *            缩放后宽度
	 * @param height
	 *            缩放后高度
	 */
	public void displayScaled(String url, ImageView view, Bitmap defaultImg,
			int width, int height) {
		viewTags.put(view, url);
		Bitmap cacheObj = getCached(url);

		if (cacheObj != null) {
			view.setImageBitmap(cacheObj);
		} else {
			String fileName = FileUtils.getFileName(url);
			// Images read from this file are not put into the memory cache, so each display of
			// that URL reads the file again.
			String path = view.getContext().getFilesDir() + File.separator + fileName;
			File file = new File(path);

			if (file.exists()) {
				Bitmap bitmap = BitmapUtils2.loadBitmap(view.getContext(),
						fileName);
				view.setImageBitmap(bitmap);
			} else {
				view.setImageBitmap(defaultImg);
				loadAsync(url, view, width, height);
			}
		}
	}

	/**
	 * 从缓存中读取图片
	 * 
	 * @return Bitmap
	 */
	public Bitmap getCached(String url) {
		synchronized (cache) {
			if (cache.containsKey(url)) {
				// The soft reference may have been cleared, so this can return null for a known
				// URL, which sends display on to the file or the network.
				return cache.get(url).get();
			}
		}

		return null;
	}

	/**
	 * 异步加载图片
	 */
	public void loadAsync(final String url, final ImageView view,
			final int width, final int height) {
		// Handler() binds to the calling thread's Looper, so loadAsync must run on a thread that
		// has one, such as the UI thread, where handleMessage then runs.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				String tag = viewTags.get(view);
				// Skips the result if the view has since been asked to show another URL.
				if (tag == null || !tag.equals(url)) {
					return;
				}

				// obj is null when the download failed, which leaves the placeholder in place.
				if (message.obj != null) {
					view.setImageBitmap((Bitmap) message.obj);
					try {
						BitmapUtils2.saveBitmap(
								view.getContext(), FileUtils.getFileName(url),
								(Bitmap) message.obj);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		};

		executor.execute(new Runnable() {
			@Override
			public void run() {
				Message message = Message.obtain();
				message.obj = decodeBitmap(url, width, height);
				handler.sendMessage(message);
			}
		});
	}

	private Bitmap decodeBitmap(String url, int width, int height) {
		Bitmap bitmap = null;
		try {
			bitmap = ApiHelper.fetchBitmap(url);
			if (width > 0 && height > 0) {
				bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
			}
			// The cache key is the URL alone, so a later display of this URL at another width and
			// height gets the bitmap cached here.
			synchronized (cache) {
				cache.put(url, new SoftReference<Bitmap>(bitmap));
			}
		} catch (ApiException e) {
			e.printStackTrace();
		}

		return bitmap;
	}
}
