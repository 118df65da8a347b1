package com.netlib.http.client.helper;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.b.a.a.a.HttpCallback;
import com.b.a.a.a.HttpRequest;
import com.b.a.a.a.HttpRequest2;
import com.gv.djc.widget.TextLoadingDialog;
import com.netlib.http.client.result.ApiErrorInfo;
import com.netlib.http.client.result.ResponseInfo;

import org.json.JSONObject;

import java.io.OutputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Runs HttpRequest2 calls of one screen. The HTTP call (GET with a query string of the values as
 * given, or POST of a url-encoded form, through HttpRequest/HttpURLConnection) runs on a worker thread; the body is
 * checked for the {"code","msg"} envelope and handed to the callback on the main thread.
 * pause() holds finished results until resume(); cancelAll() and release() drop pending calls
 * without callbacks.
 */
public class RequestHelper {
	private static Executor executor = Executors.newCachedThreadPool();

	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<Call> calls = new ArrayList<Call>();
	private final List<Runnable> held = new ArrayList<Runnable>();
	private final List<Object[]> queued = new ArrayList<Object[]>();
	private boolean paused;
	private int loadingCount;
	private TextLoadingDialog loadingDialog;

	public RequestHelper(Context context) {
		this.context = context;
	}

	/** The executor the HTTP part runs on (tests may pass one that runs at once). */
	public static void setExecutor(Executor newExecutor) {
		executor = newExecutor;
	}

	public Context getContext() {
		return context;
	}

	public void execute(final HttpRequest2 request, final HttpCallback callback) {
		final Call call = new Call();
		call.request = request;
		call.callback = callback;
		call.info = new ResponseInfo(request.isPost() ? request.getUrl()
				: buildQuery(request.getUrl(), request.getParams()));
		synchronized (calls) {
			calls.add(call);
		}
		callback.onStart(call.info);
		if (request.isLoading()) {
			call.loading = true;
			loadingCount++;
			showLoading();
		}
		executor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					call.body = fetch(request);
				} catch (Exception e) {
					call.error = e;
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (paused) {
							held.add(this);
						} else {
							complete(call);
						}
					}
				});
			}
		});
	}

	/** Queues a call; execute() or start() sends every queued call. */
	public void addRequest(HttpRequest2 request, HttpCallback callback) {
		queued.add(new Object[] { request, callback });
	}

	public void addTask(HttpRequest2 request, HttpCallback callback) { addRequest(request, callback); }
	public void setRequest(HttpRequest2 request, HttpCallback callback) { addRequest(request, callback); }

	public void execute() {
		List<Object[]> pending = new ArrayList<Object[]>(queued);
		queued.clear();
		for (Object[] call : pending) {
			execute((HttpRequest2) call[0], (HttpCallback) call[1]);
		}
	}

	public void start() { execute(); }

	private void complete(Call call) {
		synchronized (calls) {
			if (!calls.remove(call)) {
				return; // cancelled
			}
		}
		if (call.loading && --loadingCount <= 0) {
			loadingCount = 0;
			hideLoading();
		}
		HttpCallback callback = call.callback;
		ApiErrorInfo info = new ApiErrorInfo();
		info.setExtra(call.request.getUrl());
		if (call.error != null) {
			info.setCode(-1);
			info.setMessage(call.error.getMessage());
			callback.onError(info, call.info, call.error);
		} else {
			ApiErrorInfo result = null;
			Exception parseError = null;
			try {
				JSONObject json = new JSONObject(call.body);
				info.setCode(json.isNull("code") ? -1 : json.getInt("code"));
				if (!json.isNull("msg")) {
					info.setMessage(json.getString("msg"));
				}
				if (info.getCode() == 0) {
					result = callback.parse(call.body, info);
				}
			} catch (Exception e) {
				parseError = e;
			}
			if (parseError != null) {
				callback.onError(info, call.info, parseError);
			} else if (result != null && result.getCode() == 0) {
				callback.onSuccess(result.getData(), call.info);
			} else {
				callback.onFailure(result != null ? result : info, call.info);
			}
		}
		callback.onFinish(false, call.info);
	}

	private String fetch(HttpRequest2 request) throws Exception {
		Context ctx = request.getContext() != null ? request.getContext() : context;
		if (request.isPost()) {
			return new FormPost(request.isUseCache(), encodeParams(request.getParams()))
					.fetchString(request.getUrl(), ctx);
		}
		return new Get(request.isUseCache()).fetchString(
				buildQuery(request.getUrl(), request.getParams()), ctx);
	}

	private static String encodeParams(Map<String, Object> params) throws Exception {
		StringBuilder sb = new StringBuilder();
		if (params != null) {
			for (Map.Entry<String, Object> entry : params.entrySet()) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
			}
		}
		return sb.toString();
	}

	/** Query values go as given, like BaseRequest's: callers encode free text themselves. */
	private static String buildQuery(String url, Map<String, Object> params) {
		StringBuilder sb = new StringBuilder(url);
		if (params != null) {
			for (Map.Entry<String, Object> entry : params.entrySet()) {
				sb.append(sb.indexOf("?") < 0 ? '?' : '&');
				sb.append(entry.getKey()).append('=').append(String.valueOf(entry.getValue()));
			}
		}
		return sb.toString();
	}

	/**
	 * A dialog shown after a call was sent (PageRequest.showLoading) closes when that call ends;
	 * with no call pending (none was sent, as offline) none is shown.
	 */
	public void showLoading() {
		synchronized (calls) {
			Call last = calls.isEmpty() ? null : calls.get(calls.size() - 1);
			if (last == null) {
				return;
			}
			if (!last.loading) {
				last.loading = true;
				loadingCount++;
			}
		}
		if (loadingDialog == null && context instanceof Activity
				&& !((Activity) context).isFinishing()) {
			loadingDialog = new TextLoadingDialog(context, true);
		}
		if (loadingDialog != null) {
			loadingDialog.show();
		}
	}

	public void hideLoading() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
	}

	/** Results that arrive while paused are delivered by resume(). */
	public void pause() {
		paused = true;
	}

	public void resume() {
		paused = false;
		List<Runnable> pending = new ArrayList<Runnable>(held);
		held.clear();
		for (Runnable r : pending) {
			r.run();
		}
	}

	/** Drops every pending call: none of them calls its callback any more. */
	public void cancelAll() {
		synchronized (calls) {
			calls.clear();
		}
		held.clear();
		queued.clear();
		loadingCount = 0;
		hideLoading();
	}

	public void cancel() { cancelAll(); }

	public void release() {
		cancelAll();
		loadingDialog = null;
	}

	public void shutdown() { release(); }

	private static class Call {
		HttpRequest2 request;
		HttpCallback callback;
		ResponseInfo info;
		boolean loading;
		String body;
		Exception error;
	}

	/** GET through HttpURLConnection, with the request's use-cache setting. */
	private static class Get extends HttpRequest {
		private final boolean useCache;

		Get(boolean useCache) {
			this.useCache = useCache;
		}

		@Override
		protected void configure(Context context) throws Exception {
			super.configure(context);
			connection.setUseCaches(useCache);
		}
	}

	/** POST of a url-encoded form through HttpURLConnection. */
	private static class FormPost extends Get {
		private final byte[] form;

		FormPost(boolean useCache, String form) throws Exception {
			super(useCache);
			this.form = form.getBytes("UTF-8");
		}

		@Override
		protected void configure(Context context) throws Exception {
			super.configure(context);
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		}

		@Override
		protected void checkResponse(Context context) throws Exception {
			OutputStream out = connection.getOutputStream();
			try {
				out.write(form);
				out.flush();
			} finally {
				out.close();
			}
			super.checkResponse(context);
		}
	}
}
