package com.gv.djc.util;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.DisplayMetrics;

import com.gv.djc.editor.BitmapUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 图片操作工具包
 */
public class BitmapUtils2 {

	/** Saves into the app's files dir under the given name. */
	public static void saveBitmap(Context context, String fileName, Bitmap bitmap)
			throws IOException {
		saveBitmapDefault(context, fileName, bitmap);
	}

	public static void saveBitmapDefault(Context context, String fileName, Bitmap bitmap)
			throws IOException {
		if (bitmap == null) {
			return;
		}
		OutputStream out = null;
		try {
			out = context.openFileOutput(fileName, Context.MODE_PRIVATE);
			bitmap.compress(formatOf(fileName), 100, out);
			out.flush();
		} finally {
			if (out != null) {
				out.close();
			}
		}
	}

	/** Saves to a full path, creating its folder; JPEG for .jpg/.jpeg names, else PNG. */
	public static File saveBitmap(Context context, String path, Bitmap bitmap, int quality)
			throws IOException {
		File file = new File(path);
		File parent = file.getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		OutputStream out = new FileOutputStream(file);
		try {
			bitmap.compress(formatOf(path), quality, out);
			out.flush();
		} finally {
			out.close();
		}
		return file;
	}

	private static Bitmap.CompressFormat formatOf(String name) {
		String lower = name.toLowerCase(Locale.US);
		if (lower.endsWith(".jpg") || lower.endsWith(".jpeg")) {
			return Bitmap.CompressFormat.JPEG;
		}
		return Bitmap.CompressFormat.PNG;
	}

	/** Decodes a file of the app's files dir; null when missing. */
	public static Bitmap loadBitmap(Context context, String fileName) {
		InputStream in = null;
		try {
			in = context.openFileInput(fileName);
			return BitmapFactory.decodeStream(in);
		} catch (IOException e) {
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					// ignore
				}
			}
		}
	}

	public static Bitmap decodeFile(String path) {
		return BitmapUtils.decodeFile(path);
	}

	public static Bitmap decodeScaledBitmap(String path, int width, int height) {
		return BitmapUtils.decodeSampledPath(path, width, height);
	}

	public static Bitmap readBitmap(Context context, int resId) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		InputStream is = context.getResources().openRawResource(resId);
		try {
			return BitmapFactory.decodeStream(is, null, opt);
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				// ignore
			}
		}
	}

	/** Scales a bitmap wider than the screen down to the screen width. */
	public static Bitmap processBitmap(Activity activity, Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		int screenWidth = dm.widthPixels;
		if (screenWidth <= 0 || bitmap.getWidth() <= screenWidth) {
			return bitmap;
		}
		int height = (int) ((long) bitmap.getHeight() * screenWidth / bitmap.getWidth());
		return Bitmap.createScaledBitmap(bitmap, screenWidth, Math.max(height, 1), true);
	}

	public static String generateFileName() {
		return new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(new Date());
	}

	/** The file path of a file:// uri, or null. */
	public static String getUriPath(Uri uri) {
		if (uri != null && "file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		return null;
	}

	/** The file path of a content:// uri from the media store, or null. */
	public static String queryUriPath(Activity activity, Uri uri) {
		String path = null;
		Cursor cursor = null;
		try {
			cursor = activity.getContentResolver().query(uri,
					new String[] { MediaStore.Images.Media.DATA }, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				path = cursor.getString(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return path;
	}

	public static void deleteFile(File file) throws IOException {
		if (file.exists() && !file.delete()) {
			throw new IOException("cannot delete " + file);
		}
	}
}
