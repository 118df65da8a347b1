package com.gv.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;

/**
 * Banner images by URL: downloadImg fetches an image in the background into a memory cache,
 * getImg returns it once loaded (else null).
 */
public class GameLruCache {

	private static GameLruCache instance;

	private final LruCache<String, Bitmap> cache;
	private final Set<String> loading = new HashSet<String>();

	private GameLruCache() {
		int maxKb = (int) (Runtime.getRuntime().maxMemory() / 1024);
		cache = new LruCache<String, Bitmap>(maxKb / 8) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return bitmap.getByteCount() / 1024;
			}
		};
	}

	public static synchronized GameLruCache getInstance() {
		if (instance == null) {
			instance = new GameLruCache();
		}
		return instance;
	}

	public Bitmap getImg(String url) {
		if (url == null) {
			return null;
		}
		return cache.get(url);
	}

	public void downloadImg(final String url) {
		if (url == null || url.length() == 0 || cache.get(url) != null) {
			return;
		}
		synchronized (loading) {
			if (!loading.add(url)) {
				return;
			}
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpURLConnection conn = null;
				try {
					conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(15000);
					conn.setReadTimeout(15000);
					InputStream in = conn.getInputStream();
					Bitmap bitmap = BitmapFactory.decodeStream(in);
					in.close();
					if (bitmap != null) {
						cache.put(url, bitmap);
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
					synchronized (loading) {
						loading.remove(url);
					}
				}
			}
		}).start();
	}
}
