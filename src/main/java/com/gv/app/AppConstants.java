package com.gv.app;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * 应用程序常量：存储路径与配置文件
 * Every path ends with '/'. Names that stand for the same directory hold the same value.
 */
public class AppConstants {

	/** 应用根目录 */
	public static final String BASE_PATH = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + "/GVComic/";

	public static final String FILE_ROOT_PATH = BASE_PATH;

	/** Local copies of server images, stored under their server path. */
	public static final String IMAGE_SAVE_PATH = BASE_PATH;
	public static final String IMAGE_SAVE_DIR = IMAGE_SAVE_PATH;
	public static final String IMAGE_DIR = IMAGE_SAVE_PATH;
	public static final String IMAGE_CACHE_DIR = IMAGE_SAVE_PATH;
	public static final String LOCAL_DIR = IMAGE_SAVE_PATH;
	/** Images of downloaded novel chapters (the reader loads bid/cid/file under it). */
	public static final String PAGE_IMAGE_PATH = BASE_PATH + "novel/";

	/** 缓存目录 */
	public static final String CACHE_PATH = BASE_PATH + "cache/";
	public static final String IMAGE_CACHE_ROOT = CACHE_PATH;
	/** Cleared when the version code rises. */
	public static final String UPGRADE_CLEAN_DIR = CACHE_PATH;

	/** 小说缓存 */
	public static final String BOOK_CACHE_PATH = CACHE_PATH + "books/";
	public static final String CACHE_BOOK_PATH = BOOK_CACHE_PATH;
	public static final String NOVEL_FLAG_PREFIX = BOOK_CACHE_PATH;

	/** 章节缓存 */
	public static final String CHAPTER_CACHE_PATH = CACHE_PATH + "chapter/";
	public static final String CHAPTER_CACHE_DIR = CHAPTER_CACHE_PATH;

	/** 收藏或下载的小说 */
	public static final String DOWNLOAD_DIR = BASE_PATH + "novel/";
	public static final String DOWNLOAD_BOOK_PATH = DOWNLOAD_DIR;
	public static final String COLLECT_BOOK_PATH = DOWNLOAD_DIR;
	public static final String NOVEL_DIR = DOWNLOAD_DIR;
	public static final String BOOK_DATA_PATH = DOWNLOAD_DIR;

	/** 安装包下载目录 */
	public static final String APK_DIR = BASE_PATH + "apk/";

	/** 图片保存目录 */
	public static final String DEFAULT_SAVE_PATH = BASE_PATH + "save/";

	/** 作品保存目录 */
	public static final String SAVE_DIR = BASE_PATH + "works/";

	/** 拍照目录 */
	public static final String CAMERA_DIR = BASE_PATH + "camera/";

	private static final String CONFIG_DIR = "config";
	private static final String CONFIG_FILE = "config";

	private static Prefs prefs;

	public static synchronized Prefs getPrefs(Context context) {
		if (prefs == null || prefs.context != context.getApplicationContext()) {
			prefs = new Prefs(context.getApplicationContext());
		}
		return prefs;
	}

	/**
	 * 应用配置：key/value pairs kept in a properties file of the app's private storage.
	 */
	public static class Prefs {
		private final Context context;

		Prefs(Context context) {
			this.context = context;
		}

		private File getFile() {
			File dir = context.getDir(CONFIG_DIR, Context.MODE_PRIVATE);
			return new File(dir, CONFIG_FILE);
		}

		public synchronized Properties getAll() {
			Properties props = new Properties();
			File file = getFile();
			if (!file.exists()) {
				return props;
			}
			FileInputStream in = null;
			try {
				in = new FileInputStream(file);
				props.load(in);
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						// ignore
					}
				}
			}
			return props;
		}

		private void write(Properties props) {
			FileOutputStream out = null;
			try {
				out = new FileOutputStream(getFile());
				props.store(out, null);
				out.flush();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (out != null) {
					try {
						out.close();
					} catch (IOException e) {
						// ignore
					}
				}
			}
		}

		public synchronized String get(String key) {
			return getAll().getProperty(key);
		}

		public synchronized void put(String key, String value) {
			Properties props = getAll();
			props.setProperty(key, value);
			write(props);
		}

		public synchronized void save(Properties ps) {
			Properties props = getAll();
			props.putAll(ps);
			write(props);
		}

		public synchronized void remove(String... keys) {
			Properties props = getAll();
			for (String key : keys) {
				props.remove(key);
			}
			write(props);
		}
	}
}
