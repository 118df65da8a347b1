/*
 * Runs an HTTP request as a background task and reports the outcome through a loading dialog,
 * toasts and a RequestListener. Callers set the URL, GET or POST, parameters and files, then call
 * startTask or one of its aliases. In the background, the string from getRequestUrl is parsed and
 * stored in the message through setDone or setOk. dispatchMessage then closes the dialog and calls
 * onFinished before the base class handles the message. The same params and files maps are passed
 * to every listener callback.
 */
package com.gv.djc.util;

import android.app.Activity;
import android.content.Context;
import android.os.Message;

import com.gv.app.ApiException;
import com.gv.app.AppContext;
import com.garmelor.api.CacheDbHelper;
import com.gv.djc.model.ApiError;
import com.gv.djc.model.ApiResponse;
import com.gv.djc.request.HttpRequest;
import com.gv.djc.request.HttpRequest2;
import com.gv.djc.widget.TextLoadingDialog;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseRequest extends BackgroundTask {
	public static int MODE_GET = 0;
	public static int MODE_POST = 1;

	protected Context context;
	protected String url;
	protected RequestListener listener;
	protected HttpRequest requestHelper;
	protected TextLoadingDialog loadingDialog;

	protected int method = MODE_GET;
	protected Map<String, Object> params;
	protected Map<String, File> files;
	/**
	 * Only controls the toasts in onOk and onError. A loading dialog exists only if the
	 * constructor asked for one or showDialog was called.
	 */
	protected boolean showLoading = true;

	protected int uiId = 0;
	protected String uiName = "default";
	/**
	 * -1 means no user, and putCommonParams then leaves out the userid parameter.
	 */
	protected int userId = -1;

	public BaseRequest(Context context) {
		init(context, false);
	}

	public BaseRequest(Context context, boolean showLoading) {
		init(context, showLoading);
	}

	/**
	 * The showLoading argument here creates and shows the dialog at once; it does not set the
	 * showLoading field.
	 */
	protected void init(Context context, boolean showLoading) {
		this.context = context;
		if (showLoading) {
			showDialog(context);
		}
	}

	public void showDialog(Context context) {
		// Creates at most one dialog per request; later calls keep the existing one.
		if (loadingDialog == null) {
			loadingDialog = new TextLoadingDialog(context, true);
			loadingDialog.show();
		}
	}

	public void setPost(boolean isPost) {
		if (isPost) {
			method = MODE_POST;
		} else {
			method = MODE_GET;
		}
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * 事件回调监听器
	 * 
	 * @param listener
	 *            <code>BaseRequest.RequestListener</code>
	 */
	public void setListener(RequestListener listener) {
		this.listener = listener;
	}
	public void setRequestListener(RequestListener listener) { setListener(listener); }

	/**
	 * 设置请求参数
	 * 
	 * @param params
	 *            参数集
	 */
	public void setParams(Map<String, Object> params) {
		this.params = params;
	}

	/**
	 * 设置带请求的参数
	 */
	public void putParam(String key, Object value) {
		// Created on first use, so putParam works even without setParams; a map passed to
		// setParams is written into directly.
		if (params == null) {
			params = new HashMap<String, Object>();
		}
		params.put(key, value);
	}

	public void setFiles(Map<String, File> files) {
		this.files = files;
	}

	/**
	 * 设置带请求的文件
	 */
	public void putFile(String key, File value) {
		if (files == null) {
			files = new HashMap<String, File>();
		}
		files.put(key, value);
	}

	public void setShowLoading(boolean showLoading) {
		this.showLoading = showLoading;
	}

	public void setUiId(int uiId) {
		this.uiId = uiId;
	}

	public int getUserId() {
		return userId;
	}

	public void setUiName(String uiName) {
		this.uiName = uiName;
	}
	public void setPageName(String uiName) { setUiName(uiName); }
	public void setTag(String uiName) { setUiName(uiName); }
	public void setSource(String uiName) { setUiName(uiName); }

	public void setUserId(int userId) {
		this.userId = userId;
	}

	@Override
	public void startTask() {
		super.startTask();

		showLoading();
	}

	public void execute() { startTask(); }
	public void start() { startTask(); }
	public void send() { startTask(); }
	public void request() { startTask(); }

	protected void showLoading() {
		if (loadingDialog != null) {
			loadingDialog.show();
		}
	}

	protected void hideLoading() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}

		// Runs from dispatchMessage, so listeners get onFinished before the success or failure
		// callback for the same message.
		if (listener != null)
			listener.onFinished();
	}

	@Override
	protected void dispatchMessage(Message msg) {
		// Every dispatched message closes the dialog and fires onFinished before the base class
		// handles it.
		hideLoading();

		super.dispatchMessage(msg);
	}

	@Override
	protected void onOk(Message msg) {
		ApiError result = (ApiError) msg.obj;
		// The result message is shown only when showLoading is set, but the listener is told
		// either way.
		if (showLoading) {
			showMessage(result);
		}
		notifyListener(result);
	}

	protected void showMessage(ApiError result) {
		AppUtils.showToast(context, result.getMessage());
	}

	protected void notifyListener(ApiError result) {
		if (listener != null) {
			listener.onSuccess(result, params, files);
		}
	}

	@Override
	protected void onError(Message msg) {
		ApiException ex = (ApiException) msg.obj;
		if (showLoading) {
			showError(ex);
		}
		notifyError(ex);
	}

	protected void showError(ApiException ex) {
		ex.makeToast(context);
	}

	protected void notifyError(ApiException ex) {
		if (listener != null)
			listener.onFailure(ex, params, files);
	}

	@Override
	protected void onDone(Message msg) {

	}

	@Override
	protected void doInBackground(Message msg) throws ApiException {
		super.doInBackground(msg);

		// Despite its name, the string getRequestUrl returns is parsed as the JSON response body.
		// It is null in this class, so nothing is parsed unless a subclass overrides it.
		parseResponse(getRequestUrl(), msg);
	}

	protected String getRequestUrl() throws ApiException {
		return null;
	}

	protected void putCommonParams() {
		putParam("ui_id", uiId);
		putParam("ui", uiName);
		if (userId != -1)
			putParam("userid", userId);
	}

	protected String executeRequest() throws ApiException {
		// Common parameters are added on every call, so params is never null for doGet. Repeating
		// the call overwrites the same keys rather than adding duplicates.
		putCommonParams();
		String result = null;
		if (this.method == MODE_GET)
			result = doGet();
		else
			result = doPost();
		return result;
	}

	protected String executeWithParams() throws ApiException { return executeRequest(); }

	protected String doGet() throws ApiException {
		return sendRequest(buildQuery(url, params));
	}

	protected String doPost() throws ApiException {
		return sendMultipart(url, params, files);
	}

	protected void reportStatus(int code, String msg) {
		CacheDbHelper.saveCacheData(getAppContext().getApiClient(), code, msg);
	}

	/**
	 * 请求解析，json为null时返回null
	 */
	protected String parseResponse(String json, Message msg)
			throws ApiException {
		String resultStr = null;
		// A null body returns null without touching msg, so neither setDone nor setOk is called.
		if (json != null) {
			resultStr = parseJsonResponse(json, msg);
		}
		return resultStr;
	}

	/**
	 * json解析
	 */
	protected String parseJsonResponse(String json, Message msg) throws ApiException {
		ApiResponse.ResponseHolder holder = ApiResponse.parse(json);
		ApiResponse response = holder.getResponse();
		ApiError result = response.toResult();
		// A successful response goes to setDone with the holder, and onDone does nothing in this
		// class. An unsuccessful one goes through setOk, so onOk toasts its message and the
		// listener receives it in onSuccess.
		if (response.isSuccess()) {
			setDone(msg, holder);
		} else {			
			setOk(msg, result);
			
			// Cleared only on this branch, because the success branch passes the holder on through
			// setDone.
			holder.clear();
		}
		return result.getMessage();
	}

	protected String parseDataField(String json, Message msg) throws ApiException {
		String strData = null;
		ApiResponse.ResponseHolder holder = ApiResponse.parse(json);
		ApiResponse response = holder.getResponse();
		if (response.isSuccess()) {
			try {
				JSONObject jsobj = holder.getJsonObject();
				// strData stays null when the response has no data field; a JSON error becomes an
				// ApiException.
				if (jsobj.has("data")) {
					strData = jsobj.getString("data");
				}
			} catch (JSONException e) {
				throw ApiException.json(e);
			}
			setDone(msg, strData);
		} else {
			setOk(msg, response.toResult());
		}
		
		// Cleared on both branches, because only the extracted string is passed on.
		holder.clear();
		
		return strData;
	}

	public Context getContext() {
		return context;
	}

	public Activity getActivity() {
		return (context instanceof Activity) ? ((Activity) context) : null;
	}

	/**
	 * 发送http get请求.
	 * 
	 * @return 请求结果字符串
	 */
	protected String sendRequest(String url) throws ApiException {
		try {
			// One HttpRequest is created lazily and reused for this request's later GET calls,
			// while sendMultipart builds a new HttpRequest2 each time.
			if (requestHelper == null) {
				requestHelper = new HttpRequest();
			}

			AppContext app = getAppContext();
			return requestHelper.getString(url, app);
		} catch (final Exception e) {
			// ApiExceptions pass through unchanged; any other failure is wrapped as a network
			// error.
			if (e instanceof ApiException)
				throw (ApiException) e;
			throw ApiException.network(e);
		}
	}

	/**
	 * 发送允许文件上传的http请求.
	 * 
	 * @return 请求结果字符串
	 */
	protected String sendMultipart(String urlString,
			Map<String, Object> params, Map<String, File> files)
			throws ApiException {
		try {
			HttpRequest2 helper = new HttpRequest2();
			AppContext app = getAppContext();
			return helper.fetchStringWithFiles(urlString, app, params, files);
		} catch (final Exception e) {
			if (e instanceof ApiException)
				throw (ApiException) e;
			throw ApiException.network(e);
		}
	}

	/**
	 * 添加参数到请求url中
	 */
	protected static String buildQuery(final String urlString,
			final Map<String, Object> params) {
		final StringBuilder url = new StringBuilder(urlString);
		if (url.indexOf("?") < 0)
			url.append('?');

		for (final String name : params.keySet()) {
			url.append('&');
			url.append(name);
			url.append('=');
			url.append(String.valueOf(params.get(name)));
		}

		return url.toString().replace("?&", "?");
	}

	/**
	 * onFinished comes first, then onSuccess from onOk or onFailure from onError, each given the
	 * request's params and files.
	 */
	public interface RequestListener {

		void onSuccess(ApiError result, Map<String, Object> params,
				Map<String, File> files);

		void onFailure(ApiException ex, Map<String, Object> params,
				Map<String, File> files);

		void onResult(Object object, Map<String, Object> params,
				Map<String, File> files);

		void onFinished();

	}

	public AppContext getAppContext() {
		return AppUtils.getAppContext(context);
	}
}
