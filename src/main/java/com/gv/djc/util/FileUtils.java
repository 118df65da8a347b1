package com.gv.djc.util;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 文件操作工具包
 */
public class FileUtils {

	/** B, KB, MB or GB with two decimals */
	public static String formatSize(long size) {
		DecimalFormat df = new DecimalFormat("#0.00");
		if (size < 1024) {
			return size + "B";
		} else if (size < 1024L * 1024) {
			return df.format(size / 1024.0) + "KB";
		} else if (size < 1024L * 1024 * 1024) {
			return df.format(size / (1024.0 * 1024)) + "MB";
		}
		return df.format(size / (1024.0 * 1024 * 1024)) + "GB";
	}

	public static String formatFileSize(long size) {
		return formatSize(size);
	}

	/** dir + name names an existing file (name may be a relative server path) */
	public static boolean fileExists(String dir, String name) {
		if (dir == null || name == null || name.length() == 0) {
			return false;
		}
		return new File(dir + name).exists();
	}

	public static boolean fileExists(String dir, int name) {
		return fileExists(dir, String.valueOf(name));
	}

	public static boolean exists(String dir, String name) {
		return fileExists(dir, name);
	}

	public static boolean isFileUnder(String dir, String name) {
		return fileExists(dir, name);
	}

	/** The last path segment of a path or URL. */
	public static String getFileName(String url) {
		if (StringUtils.isEmpty(url)) {
			return "";
		}
		return url.substring(url.lastIndexOf('/') + 1);
	}

	public static String toCacheName(String url) {
		return getFileName(url);
	}

	public static String getFileExtension(String path) {
		if (StringUtils.isEmpty(path)) {
			return "";
		}
		String name = getFileName(path);
		int dot = name.lastIndexOf('.');
		return dot < 0 ? "" : name.substring(dot + 1);
	}

	/** Writes data to dir/name, creating dir; false when it fails. */
	public static boolean writeToFile(byte[] data, String dir, String name) {
		OutputStream out = null;
		try {
			File folder = new File(dir);
			if (!folder.exists()) {
				folder.mkdirs();
			}
			out = new FileOutputStream(new File(folder, name));
			out.write(data);
			out.flush();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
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

	public static boolean writeFile(byte[] data, String path, String name) {
		return writeToFile(data, path, name);
	}

	/** The text of dir/name, or null when it cannot be read. */
	public static String readFromFile(String dir, String name) {
		File file = new File(dir, name);
		if (!file.exists()) {
			return null;
		}
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			return out.toString();
		} catch (IOException e) {
			e.printStackTrace();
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

	public static String readFile(String path, String name) {
		return readFromFile(path, name);
	}

	/** Deletes a file or a whole directory tree. */
	public static boolean deleteFile(File file) {
		if (file == null || !file.exists()) {
			return false;
		}
		if (file.isDirectory()) {
			File[] children = file.listFiles();
			if (children != null) {
				for (File child : children) {
					deleteFile(child);
				}
			}
		}
		return file.delete();
	}

	public static boolean delete(File file) {
		return deleteFile(file);
	}

	public static boolean deleteRecursive(File file) {
		return deleteFile(file);
	}

	public static boolean deleteDir(String path) {
		return deleteFile(new File(path));
	}

	/** Deletes what the directory holds and keeps the directory. */
	public static void clearDir(String path) {
		File[] children = new File(path).listFiles();
		if (children != null) {
			for (File child : children) {
				deleteFile(child);
			}
		}
	}

	public static boolean createDirs(String path) {
		File dir = new File(path);
		return dir.exists() || dir.mkdirs();
	}

	/** Copies a file, or a directory tree, to the target path. */
	public static boolean copyFile(String from, String to) {
		File src = new File(from);
		File dst = new File(to);
		if (!src.exists()) {
			return false;
		}
		if (src.isDirectory()) {
			dst.mkdirs();
			String[] names = src.list();
			boolean ok = true;
			if (names != null) {
				for (String name : names) {
					ok &= copyFile(new File(src, name).getPath(), new File(dst, name).getPath());
				}
			}
			return ok;
		}
		if (dst.getParentFile() != null) {
			dst.getParentFile().mkdirs();
		}
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new FileInputStream(src);
			out = new FileOutputStream(dst);
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			try {
				if (in != null) in.close();
				if (out != null) out.close();
			} catch (IOException e) {
				// ignore
			}
		}
	}

	/** Moves a directory (or file): rename when possible, else copy then delete. */
	public static boolean moveDirectory(String from, String to) {
		File src = new File(from);
		File dst = new File(to);
		if (!src.exists()) {
			return false;
		}
		if (dst.getParentFile() != null) {
			dst.getParentFile().mkdirs();
		}
		if (src.renameTo(dst)) {
			return true;
		}
		if (copyFile(from, to)) {
			deleteFile(src);
			return true;
		}
		return false;
	}

	public static boolean isStorageAvailable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static boolean isSdCardMounted() {
		return isStorageAvailable();
	}

	/** True when external storage has at least size bytes free. */
	public static boolean hasEnoughSpace(long size) {
		try {
			StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
			return stat.getAvailableBytes() >= size;
		} catch (Exception e) {
			return false;
		}
	}

	/** A directory of the given name in the app's files dir, ending with '/'. */
	public static String getDirPath(Context context, String name) {
		File dir = new File(context.getFilesDir(), name);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir.getAbsolutePath() + "/";
	}

	public static List<File> listFiles(String path) {
		List<File> files = new ArrayList<File>();
		File[] list = new File(path).listFiles();
		if (list != null) {
			for (File f : list) {
				if (f.isFile()) {
					files.add(f);
				}
			}
		}
		return files;
	}

	public static List<String> listFileNames(String path) {
		List<String> names = new ArrayList<String>();
		for (File f : listFiles(path)) {
			names.add(f.getName());
		}
		return names;
	}
}
