package com.gv.djc.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.gv.app.ApiException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 文件下载：fetches a bitmap, or a file into a folder with progress reports.
 */
public class FileDownloader {

	private static final int TIMEOUT = 20000;

	/** Last-Modified (or Date) of the last response, in ms. */
	private long lastTimestamp;

	public interface ProgressListener {
		/** Returns true to stop the download. */
		boolean onProgress(byte[] buf, int off, int len, int total);
	}

	public long getLastTimestamp() {
		return lastTimestamp;
	}

	private HttpURLConnection open(String url, int start) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		if (start > 0) {
			conn.setRequestProperty("Range", "bytes=" + start + "-");
		}
		conn.connect();
		lastTimestamp = conn.getLastModified();
		if (lastTimestamp == 0) {
			lastTimestamp = conn.getDate();
		}
		return conn;
	}

	public Bitmap downloadBitmap(String url) throws ApiException {
		HttpURLConnection conn = null;
		try {
			conn = open(url, 0);
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				throw ApiException.fromResponseCode(code);
			}
			InputStream in = AppUtils.bufferStream(conn.getInputStream());
			return BitmapFactory.decodeStream(in);
		} catch (IOException e) {
			throw ApiException.network(e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * Downloads uri into dir/fileName, from byte start on (appending). Returns true when the whole
	 * body was written; false on failure or when the listener asked to stop.
	 */
	public boolean download(String uri, String dir, String fileName, int start,
			ProgressListener listener) {
		HttpURLConnection conn = null;
		InputStream in = null;
		OutputStream out = null;
		try {
			conn = open(uri, start);
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
				return false;
			}
			File folder = new File(dir);
			if (!folder.exists()) {
				folder.mkdirs();
			}
			boolean append = start > 0 && code == HttpURLConnection.HTTP_PARTIAL;
			out = new FileOutputStream(new File(folder, fileName), append);
			int total = conn.getContentLength();
			in = conn.getInputStream();
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
				if (listener != null && listener.onProgress(buf, 0, n, total)) {
					return false;
				}
			}
			out.flush();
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
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
