/*
 * Builds one HTTP request, sends it through the shared client from RequestManager2, turns the
 * reply's data member into an object with Gson and hands that object to a ResultListener. Callers
 * set the url, params, cache time and response class or type before calling execute. execute adds
 * the ui_id and ui parameters, wraps the hooks in an HttpCallback and shows a TextLoadingDialog
 * when showLoading is set. The callback routes parsing to parseResponse, success to deliverResult,
 * failure to showError, errors to handleError and the finish event to dismissDialog, which also
 * fires the DismissListener. These hooks are protected, so subclasses can override them.
 */
package com.gv.djc.comment;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.b.a.a.a.HttpCallback;
import com.b.a.a.a.HttpRequest2;
import com.netlib.http.client.result.ApiErrorInfo;
import com.netlib.http.client.result.ResponseInfo;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.garmelor.api.CacheDbHelper;
import com.gv.djc.util.AppUtils;
import com.gv.djc.widget.TextLoadingDialog;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class ApiRequest
{
    /**
     * Must be set before execute; an empty or null value makes execute report an error instead of
     * sending.
     */
    private String url;
    /**
     * Created on the first putParam; stays null when no extra parameters are added, and execute
     * checks for that.
     */
    private Map<String, Object> params;
    protected Gson gson;
    protected TextLoadingDialog progressDialog;

    private Context context;

    /**
     * Its only use is as the argument of HttpRequest2.setPost in execute.
     */
    private boolean cacheable;
    /**
     * When above zero, parseResponse also saves the reply's data member through CacheDbHelper; the
     * default 0 turns that off.
     */
    private int cacheTime;
    // 请求结果类型
    private Type responseType;
    // 请求结果类，与responseType同时设置时优先使用此类
    private Class responseClass;
    /**
     * uiId (default 0) and uiName (default "default") are sent with every request as the ui_id and
     * ui parameters.
     */
    private int uiId;
    private String uiName = "default";
    private boolean showLoading;

    private ErrorListener errorListener;
    private ResultListener resultListener;
    private DismissListener dismissListener;

    /**
     * With neither a response class nor a type set, parseResponse delivers the raw reply string.
     */
    public ApiRequest(Context context)
    {
        this.context = context;
        this.gson = new Gson();
    }

    public ApiRequest(Context context, Class responseClass, ResultListener resultListener)
    {
        this(context, responseClass, resultListener, false);
    }

    public ApiRequest(Context context, Type responseTyp, ResultListener resultListener)
    {
        this(context, responseTyp, resultListener, false);
    }

    public ApiRequest(Context context, Class responseClass, ResultListener resultListener, boolean showLoading)
    {
        this(context);
        this.resultListener = resultListener;
        this.responseClass = responseClass;
        this.showLoading = showLoading;
    }

    public ApiRequest(Context context, Type responseTyp, ResultListener resultListener, boolean showLoading)
    {
        this(context);
        this.responseType = responseTyp;
        this.resultListener = resultListener;
        this.showLoading = showLoading;
    }

    public void setCacheTime(int cacheTime)
    {
        this.cacheTime = cacheTime;
    }

    public void setUrl(String url)
    {
        this.url = url;
    }

    /**
     * A second put with the same key replaces the earlier value.
     */
    public void putParam(String k, Object v)
    {
        if (params == null) {
            params = new HashMap<String, Object>();
        }
        params.put(k, v);
    }

    public void setUiId(int uiId)
    {
        this.uiId = uiId;
    }

    public void setUiName(String uiName)
    {
        this.uiName = uiName;
    }

    public void setShowLoading(boolean showLoading)
    {
        this.showLoading = showLoading;
    }

    /**
     * Only creates the dialog, using the given context; it stays hidden until showDialog runs or
     * execute runs with showLoading.
     */
    public void initDialog(Context context)
    {
        if (progressDialog == null) {
            progressDialog = new TextLoadingDialog(context, true);
        }
    }

    protected void showDialog()
    {
        if (progressDialog != null) {
            progressDialog.show();
        }

    }

    /**
     * Called from onFinish, so it runs after success and failure alike; the DismissListener fires
     * even when no dialog was created.
     */
    protected void dismissDialog()
    {
        if (progressDialog != null) {
            progressDialog.dismiss();

        }
        if (dismissListener != null) {
            dismissListener.onDismiss();
        }

    }

    public void setCacheable(boolean cacheable)
    {
        this.cacheable = cacheable;
    }

    /**
     * 执行数据请求</br>
     */
    public void execute()
    {
        // On this path no request is sent and no dialog is shown, so onFinish, dismissDialog and
        // the DismissListener do not run; only the toast and the ErrorListener do.
        if (TextUtils.isEmpty(url)) {
            ApiErrorInfo info = new ApiErrorInfo();
            info.setMessage("url is Empty");
            showError(info);
        } else {
            HttpRequest2 request = new HttpRequest2(context, true);
            request.setPost(cacheable);
            request.setUrl(url);
            // These two parameters are added before the caller's params.
            request.addParam("ui_id", uiId);
            request.addParam("ui", uiName);
            if (params != null) {
                for (Map.Entry<String, Object> entry : params.entrySet()) {
                    request.addParam(entry.getKey(), entry.getValue());
                }
            }

            HttpCallback callback = new HttpCallback() {

                @Override
                protected ApiErrorInfo onParse(String response, ApiErrorInfo info)
                        throws Exception {
                    // Parsing is delegated to the overridable parseResponse, whose returned info
                    // carries the parsed object as data.
                    return parseResponse(response, info);
                }

                @Override
                public void onSuccess(Object data, ResponseInfo exception) {
                    deliverResult(data);
                }

                @Override
                public void onStart(ResponseInfo e) {
                }

                @Override
                public void onFailure(ApiErrorInfo info, ResponseInfo e) {
                    showError(info);
                }

                @Override
                public void onFinish(boolean fromCache, ResponseInfo info) {
                    dismissDialog();
                }
                @Override
                public void onError(ApiErrorInfo errorInfo, ResponseInfo info, Exception exception)
                {
                    handleError(errorInfo, exception);

                }
            };

            RequestManager2.getInstance(context).getClient()
                    .execute(request, callback);
            // The dialog is created if needed and shown after the request has been handed to the
            // client; dismissDialog in onFinish hides it again.
            if (showLoading) {
                if (progressDialog == null) {
                    progressDialog = new TextLoadingDialog(context, true);
                }
                progressDialog.show();
            }
        }
    }

    /**
     * The toast appears only for a non-empty message, but the ErrorListener is called either way;
     * info must not be null.
     */
    protected void showError(ApiErrorInfo info)
    {
        if (!TextUtils.isEmpty(info.getMessage())) {
            Toast.makeText(context, info.getMessage(), Toast.LENGTH_SHORT).show();
        }
        if (errorListener != null) {
            errorListener.onError();
        }
    }

    protected void deliverResult(Object result)
    {
        if (resultListener != null) {
            resultListener.onResult(result);
        }
    }

    /**
     * Example: the body {"data":{"id":1}} with responseClass set yields gson.fromJson of {"id":1};
     * with neither class nor type set, the whole body string is the result. A body without a data
     * member gives a null element, which skips caching and, with a class or type set, gives a null
     * result. A body that is not a JSON object makes getAsJsonObject throw. An empty body returns
     * null before any parsing.
     */
    protected ApiErrorInfo parseResponse(String response, ApiErrorInfo info)
    {
        if (TextUtils.isEmpty(response)) {
            return null;
        }

        JsonParser parser = new JsonParser();
        JsonElement data = parser.parse(response).getAsJsonObject()
                .get("data");
        if (cacheTime > 0 && data != null) {
            CacheDbHelper.saveCacheData(AppUtils.getAppContext(context)
                    .getApiClient(), cacheTime, data.toString());
        }
        Object result = response;
        if(responseClass != null){
            result = gson.fromJson(data, responseClass);

        }else if (responseType != null) {
            result = gson.fromJson(data, responseType);
        }
        // Code 0 and the parsed object as data form the success result.
        ApiErrorInfo returnInfo = new ApiErrorInfo();
        returnInfo.setData(result);
        returnInfo.setCode(0);
        return returnInfo;
    }

    /**
     * Reacts exactly like showError: a toast for a non-empty message, then the ErrorListener.
     */
    protected void handleError(ApiErrorInfo info , Exception exception){
        if (!TextUtils.isEmpty(info.getMessage())) {
            Toast.makeText(context, info.getMessage(), Toast.LENGTH_SHORT).show();
        }
        if (errorListener != null) {
            errorListener.onError();
        }
    }

    /**
     * The result arrives as Object; the listener casts it to the response class or type, or to
     * String when neither was set.
     */
    public interface ResultListener
    {
        public void onResult(Object result);
    }

    public interface ErrorListener
    {
        public void onError();
    }

    public interface DismissListener
    {
        public void onDismiss();
    }


    public void setErrorListener(ErrorListener errorListener)
    {
        this.errorListener = errorListener;
    }

    public void setDismissListener(DismissListener dismissListener)
    {
        this.dismissListener = dismissListener;
    }
}
