package com.gv.djc.editor;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.Toast;

import com.gv.app.AppConstants;
import com.gv.app.AppContext;
import com.gv.app.R;
import com.gv.djc.util.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 编辑器文件工具
 * Files of the comic editor. Drafts live in DRAFT_DIR/&lt;draft id&gt;/ (page layers "i_k.d", cover
 * "0&lt;id&gt;.d"), works being published in PUBLISH_DIR/&lt;key&gt;/ (pages "p&lt;i&gt;&lt;id&gt;.jpg", layers
 * "p&lt;i&gt;_&lt;k&gt;.jpg"). Remote images are kept in CACHE_DIR under the MD5 of their URL.
 */
public class EditorFileUtil {

	public static final String EDITOR_DIR = AppConstants.BASE_PATH + "editor/";
	public static final String DRAFT_DIR = EDITOR_DIR + "drafts/";
	public static final String PUBLISH_DIR = EDITOR_DIR + "publish/";
	public static final String CACHE_DIR = AppConstants.CACHE_PATH + "editor/";
	/** Name of the draft record file kept in each draft directory. */
	public static final String DRAFT_FILE_NAME = "draft";
	/** The draft box holds at most this many drafts. */
	public static final int MAX_DRAFTS = 12;

	private static Context appContext;

	public EditorFileUtil(Context context) {
		appContext = context.getApplicationContext();
	}

	// ------------------------------------------------------------ directories

	public static String getDraftDir(String draftId) {
		return DRAFT_DIR + draftId;
	}

	public static boolean createDraftDir(String draftId) {
		File dir = new File(getDraftDir(draftId));
		return dir.exists() || dir.mkdirs();
	}

	public static String getPublishDir(String key) {
		return PUBLISH_DIR + key;
	}

	/**
	 * Creates the publish directory of the key.
	 */
	public static boolean createDir(String key) {
		File dir = new File(getPublishDir(key));
		return dir.exists() || dir.mkdirs();
	}

	/**
	 * Keeps a work whose upload failed as a draft: the files of its publish directory (draftPath)
	 * are copied as .d files into the matching publish_fail directory, which is returned; the
	 * draft records are rewritten to the same place. dataPath (the draft the work came from) is
	 * used when there is no publish directory.
	 */
	public static String buildDraftPath(String dataPath, String draftPath) {
		if (TextUtils.isEmpty(draftPath)) {
			return dataPath;
		}
		String failedPath = draftPath.replace("publish", "publish_fail").replace("drafts", "publish_fail");
		copyDir(new File(draftPath), new File(failedPath));
		return failedPath;
	}

	/**
	 * Copies a work's publish directory into the drafts as .d files ("publish" becomes "drafts"
	 * in the path), which is where the saved records point.
	 */
	public static boolean persistDrafts(String saveKey, String publishPath) {
		if (TextUtils.isEmpty(publishPath)) {
			return false;
		}
		return copyDir(new File(publishPath), new File(publishPath.replace("publish", "drafts")));
	}

	/**
	 * Copies the files of a directory, naming .jpg files .d.
	 */
	private static boolean copyDir(File from, File to) {
		File[] files = from.listFiles();
		if (files == null) {
			return false;
		}
		to.mkdirs();
		boolean ok = true;
		for (File file : files) {
			if (file.isFile()) {
				File target = new File(to, file.getName().replace(".jpg", ".d"));
				ok &= FileUtils.copyFile(file.getPath(), target.getPath());
			}
		}
		return ok;
	}

	public static boolean isDraftFull() {
		List<String> paths = null;
		if (appContext instanceof AppContext) {
			paths = ((AppContext) appContext).getApiClient().getEditorDraftPaths();
		}
		if (paths != null) {
			return paths.size() >= MAX_DRAFTS;
		}
		File[] dirs = new File(DRAFT_DIR).listFiles();
		int count = 0;
		if (dirs != null) {
			for (File dir : dirs) {
				if (dir.isDirectory()) {
					count++;
				}
			}
		}
		return count >= MAX_DRAFTS;
	}

	/**
	 * The page pictures of a work directory (jpg/png files, not the "_" layer files), by name.
	 */
	public static ArrayList<String> getImagePaths(String dir) {
		ArrayList<String> paths = new ArrayList<String>();
		if (TextUtils.isEmpty(dir)) {
			return paths;
		}
		File[] files = new File(dir).listFiles();
		if (files == null) {
			return paths;
		}
		Arrays.sort(files);
		for (File file : files) {
			String name = file.getName().toLowerCase();
			if (file.isFile() && !name.contains("_")
					&& (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png"))) {
				paths.add(file.getAbsolutePath());
			}
		}
		return paths;
	}

	public static ArrayList<String> loadPublishPaths(String dir) {
		return getImagePaths(dir);
	}

	// ------------------------------------------------------------ deleting

	/**
	 * Deletes a file, or a directory with everything in it.
	 */
	public static boolean deleteRecursive(File file) {
		if (file == null || !file.exists()) {
			return false;
		}
		if (file.isDirectory()) {
			File[] children = file.listFiles();
			if (children != null) {
				for (File child : children) {
					deleteRecursive(child);
				}
			}
		}
		return file.delete();
	}

	public static boolean deleteFile(File file) {
		return deleteRecursive(file);
	}

	public static boolean deleteDirectory(File dir) {
		return deleteRecursive(dir);
	}

	// ------------------------------------------------------------ bitmaps

	/**
	 * Writes the bitmap as dir/name: JPEG for .jpg names, PNG (keeping transparency) otherwise.
	 */
	public static String saveBitmap(String dir, String name, Bitmap bitmap) throws IOException {
		File folder = new File(dir);
		if (!folder.exists() && !folder.mkdirs()) {
			throw new IOException("cannot create " + dir);
		}
		File file = new File(folder, name);
		if (bitmap == null) {
			// a template panel with no picture yet: nothing to write
			return file.getAbsolutePath();
		}
		OutputStream out = new FileOutputStream(file);
		try {
			String lower = name.toLowerCase();
			if (lower.endsWith(".jpg") || lower.endsWith(".jpeg")) {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			} else {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			out.flush();
		} finally {
			out.close();
		}
		return file.getAbsolutePath();
	}

	/**
	 * Saves a picture to the gallery: the file goes to DEFAULT_SAVE_PATH, the media store is
	 * told, and a toast reports the result.
	 */
	public static boolean saveBitmap(Context context, Bitmap bitmap, String title, String fileName) {
		boolean ok = false;
		try {
			String path = saveBitmap(AppConstants.DEFAULT_SAVE_PATH, fileName, bitmap);
			ContentResolver resolver = context.getContentResolver();
			try {
				MediaStore.Images.Media.insertImage(resolver, path, title, title);
			} catch (Exception e) {
				e.printStackTrace();
			}
			context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
					Uri.fromFile(new File(path))));
			ok = true;
		} catch (IOException e) {
			e.printStackTrace();
		}
		Toast.makeText(context, ok ? R.string.save_success : R.string.cannot_save_image,
				Toast.LENGTH_SHORT).show();
		return ok;
	}

	// ------------------------------------------------------------ remote and picked images

	/**
	 * The cached copy of a remote image, or "" when it is not cached.
	 */
	public static String getCachedFilePath(String url) {
		if (TextUtils.isEmpty(url)) {
			return "";
		}
		File file = cacheFile(url);
		return file.exists() && file.length() > 0 ? file.getAbsolutePath() : "";
	}

	/**
	 * Downloads the image into the cache and returns its path ("" on failure). Call off the UI
	 * thread.
	 */
	public static String downloadFile(String url) {
		File file = cacheFile(url);
		File temp = new File(file.getPath() + ".tmp");
		HttpURLConnection conn = null;
		try {
			file.getParentFile().mkdirs();
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return "";
			}
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(temp);
			try {
				copy(in, out);
			} finally {
				out.close();
				in.close();
			}
			if (!temp.renameTo(file)) {
				return "";
			}
			return file.getAbsolutePath();
		} catch (IOException e) {
			e.printStackTrace();
			temp.delete();
			return "";
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * The local path of a remote image, downloading it when it is not cached yet.
	 */
	public static String readUrl(String url) {
		String path = getCachedFilePath(url);
		return TextUtils.isEmpty(path) ? downloadFile(url) : path;
	}

	/**
	 * Turns an image reference (remote URL, file:// URL or path) into an existing local path, or
	 * "".
	 */
	public static String resolveImagePath(String path) {
		if (TextUtils.isEmpty(path)) {
			return "";
		}
		if (path.startsWith("http://") || path.startsWith("https://")) {
			return readUrl(path);
		}
		if (path.startsWith("file://")) {
			path = path.substring("file://".length());
		}
		return new File(path).exists() ? path : "";
	}

	/**
	 * The file path behind a picked or captured image's Uri. Content the media store has no file
	 * for is copied into the cache.
	 */
	public static String getPathFromUri(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri,
					new String[] { MediaStore.Images.Media.DATA }, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				String path = cursor.getString(0);
				if (!TextUtils.isEmpty(path) && new File(path).exists()) {
					return path;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		try {
			InputStream in = context.getContentResolver().openInputStream(uri);
			if (in == null) {
				return null;
			}
			File file = cacheFile(uri.toString());
			file.getParentFile().mkdirs();
			OutputStream out;
			try {
				out = new FileOutputStream(file);
			} catch (IOException e) {
				in.close();
				throw e;
			}
			try {
				copy(in, out);
			} finally {
				out.close();
				in.close();
			}
			return file.getAbsolutePath();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	// ------------------------------------------------------------ helpers

	private static File cacheFile(String url) {
		return new File(CACHE_DIR + md5(url));
	}

	private static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			return String.valueOf(text.hashCode());
		}
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		int read;
		while ((read = in.read(buffer)) != -1) {
			out.write(buffer, 0, read);
		}
	}
}
