package com.gv.http;

import android.os.Handler;
import android.os.Looper;

import com.gv.http.callback.ICallback;
import com.gv.http.error.AppException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs Requests on a small thread pool through HttpURLConnection and hands the parsed reply to
 * the request's callback on the main thread.
 */
public class RequestManager {

	private static final int TIMEOUT_MS = 15000;

	private static RequestManager instance;

	private final ExecutorService executor = Executors.newFixedThreadPool(3);
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public static synchronized RequestManager getInstance() {
		if (instance == null) {
			instance = new RequestManager();
		}
		return instance;
	}

	public void performRequest(final Request request) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				execute(request);
			}
		});
	}

	@SuppressWarnings("unchecked")
	private void execute(Request request) {
		final ICallback callback = request.callback;
		Object result = null;
		AppException error = null;
		try {
			String body = fetch(request);
			result = callback != null ? callback.parse(body) : body;
		} catch (AppException e) {
			error = e;
		}
		if (callback == null) {
			return;
		}
		final Object r = result;
		final AppException err = error;
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (err != null) {
					callback.onFailure(err);
				} else {
					callback.onSuccess(r);
				}
			}
		});
	}

	private String fetch(Request request) throws AppException {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(request.fullUrl()).openConnection();
			conn.setConnectTimeout(TIMEOUT_MS);
			conn.setReadTimeout(TIMEOUT_MS);
			conn.setRequestMethod(request.method.name());
			if (request.method == Request.RequestMethod.POST) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream out = conn.getOutputStream();
				out.write((request.content == null ? "" : request.content).getBytes("UTF-8"));
				out.close();
			}
			int code = conn.getResponseCode();
			if (code < 200 || code >= 300) {
				throw new AppException(AppException.ErrorType.SERVER, code, conn.getResponseMessage(), null);
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			int n;
			while ((n = in.read(b)) != -1) {
				buf.write(b, 0, n);
			}
			in.close();
			return buf.toString("UTF-8");
		} catch (IOException e) {
			throw new AppException(AppException.ErrorType.IO, 0, e.toString(), e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
