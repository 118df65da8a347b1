/*
 * Sends one list request as soon as it is constructed and reports the outcome to a
 * PageResultListener. request checks the connection, builds an HttpRequest2 from the url, method
 * and params, and hands it with a callback to the RequestHelper, which executes it. In the
 * callback, onParse keeps the raw body and, when page is nonzero, saves it to the cache. It then
 * parses the body either as a paged JsonBaseBean (mode 0, the default), which also sets start, end
 * and pageType, or as a plain BaseBean. onSuccess passes the data and those fields to the
 * listener.
 */
package com.gv.djc.comment;

import android.content.Context;

import com.b.a.a.a.HttpCallback;
import com.b.a.a.a.HttpRequest2;
import com.netlib.http.client.result.ApiErrorInfo;
import com.netlib.http.client.result.ResponseInfo;
import com.netlib.http.client.helper.RequestHelper;
import com.google.gson.Gson;
import com.garmelor.api.CacheDbHelper;
import com.gv.djc.qcbean.BaseBean;
import com.gv.djc.qcbean.JsonBaseBean;
import com.gv.djc.util.AppUtils;
import com.gv.djc.util.StringUtils;

import java.lang.reflect.Type;
import java.util.Map;

import org.json.JSONObject;

public class PageRequest
{
    /**
     * Paging values copied from the last parsePageResponse; in base mode they keep whatever an
     * earlier parse left, and start at 0.
     */
    private int start;;
    private int end;
    private int pageType;
    /**
     * The full body as received, wrapper included, stored before any parsing so onSuccess can pass
     * it along.
     */
    private String rawResponse;

    /**
     * In the shown code, onError is reached only through onFailure, and onFinish is forwarded from
     * the callback's onFinish.
     */
    public interface PageResultListener
    {
        public void onError(ApiErrorInfo info);

        public void onSuccess(Object result, String rawResponse, int start, int end, int pageType);

        public void onFinish(ResponseInfo e);
    }

    /**
     * Any method other than METHOD_POST leaves setPost uncalled on the request.
     */
    public final static int METHOD_GET = 1;
    public final static int METHOD_POST = 2;

    private int mode = 0; // 0: 解析分页数据, 其他: 解析基础数据

    private int method = METHOD_GET;

    /**
     * request calls execute on it without a null check, so it must be set; showLoading and
     * hideLoading tolerate null.
     */
    protected RequestHelper loadingView;
    private String url;
    /**
     * Iterated without a null check in request, so pass an empty map rather than null.
     */
    private Map<String, Object> params;
    // 请求结果类型
    private Type responseType;
    private PageResultListener resultListener;
    /**
     * 0 skips caching; any other value makes onParse save the raw body through reportPage.
     */
    private int page = 0;
    private boolean showLoading;

    private Context context;

    public PageRequest(RequestHelper loadingView, Context context, String url, int method,
            Map<String, Object> params, Type responseTyp, boolean showLoading,
            PageResultListener listener)
    {
        this.loadingView = loadingView;
        this.context = context;
        this.url = url;
        this.method = method;
        this.params = params;
        this.responseType = responseTyp;
        this.showLoading = showLoading;
        this.resultListener = listener;
        // The request starts here, so every field must be assigned before this call. setPage and
        // setMode called right after construction still apply: the response is parsed on the main thread.
        request();
    }

    public int getPage()
    {
        return page;
    }

    public void setPage(int page)
    {
        this.page = page;
    }

    public void setMode(int mode)
    {
        this.mode = mode;
    }

    /**
     * Without a network connection it only shows a toast, and no listener method is called.
     * Calling it again resends with the current fields.
     */
    public void request()
    {
        if (!AppUtils.getAppContext(context).isNetworkConnected()) {
            AppUtils.showToast(context, "网络连接失败，请检查网络设置", 2000);
        } else {
            HttpRequest2 request = new HttpRequest2(context, true);
            if (method == METHOD_POST) {
                request.setPost(true);
            }

            if (showLoading) {
                request.enableLoading();
            }
            request.setUrl(url);
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                request.addParam(entry.getKey(), entry.getValue());
            }

            HttpCallback callback = new HttpCallback() {

                @Override
                protected ApiErrorInfo onParse(String response, ApiErrorInfo info)
                        throws Exception {
                    rawResponse = response;
                    // Runs before mode is checked, so the body is cached even if parsing fails
                    // later.
                    if (page != 0) {
                        reportPage(page, response);
                    }
                    if (mode == 0) {
                        // In page mode only the data member goes to Gson: getString returns its
                        // JSON text, so responseType must describe that inner object, not the
                        // whole body. A blank body returns null before any parsing.
                        if (!StringUtils.isBlank(response)) {
                            JSONObject jsonObj = new JSONObject(response);
                            response = jsonObj.getString("data");
                            return parsePageResponse(response, info);
                        } else {
                            return null;
                        }
                    } else {
                        return parseBaseResponse(response, info);
                    }

                }

                @Override
                public void onSuccess(Object data, ResponseInfo e) {
                    if (resultListener != null) {
                        // In page mode, start, end and pageType come from the parse of this same
                        // reply.
                        resultListener.onSuccess(data, rawResponse,start, end, pageType);
                    }

                }

                @Override
                public void onStart(ResponseInfo e) {
                }

                @Override
                public void onFailure(ApiErrorInfo info, ResponseInfo e) {
                    if (resultListener != null) {
                        resultListener.onError(info);
                    }
                }

                // Only prints the stack trace; no listener method is called from here.
                @Override
                public void onError(ApiErrorInfo errorInfo, ResponseInfo info, Exception e)
                {
                    if (e != null) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onFinish(boolean fromCache, ResponseInfo e) {
                    if (resultListener != null) {
                        resultListener.onFinish(e);
                    }
                }
            };
            loadingView.execute(request, callback);

        }

    }

    public void showLoading()
    {
        if (loadingView != null)
            loadingView.showLoading();
    }

    public void hideLoading()
    {
        if (loadingView != null)
            loadingView.hideLoading();
    }

    /**
     * responseType must deserialize to a JsonBaseBean; the extra of the incoming info is carried
     * over, and code 0 marks success.
     */
    public ApiErrorInfo parsePageResponse(String response, ApiErrorInfo info)
    {
        Gson gson = new Gson();
        JsonBaseBean pageBean = gson.fromJson(response, responseType);
        Object result = pageBean.getData();
        start = pageBean.getStart();
        end = pageBean.getEnd();
        pageType = pageBean.getType();

        ApiErrorInfo returnInfo = new ApiErrorInfo();
        returnInfo.setExtra(info.getExtra());
        returnInfo.setData(result);
        returnInfo.setCode(0);
        return returnInfo;
    }

    /**
     * Same as parsePageResponse but for a BaseBean, leaving start, end and pageType untouched.
     */
    public ApiErrorInfo parseBaseResponse(String response, ApiErrorInfo info)
    {
        Gson gson = new Gson();
        BaseBean baseBean = gson.fromJson(response, responseType);
        Object result = baseBean.getData();
        ApiErrorInfo returnInfo = new ApiErrorInfo();
        returnInfo.setExtra(info.getExtra());
        returnInfo.setData(result);
        returnInfo.setCode(0);
        return returnInfo;
    }

    /**
     * pageCode is passed as the numeric argument of CacheDbHelper.saveCacheData, with the full raw
     * body as content.
     */
    protected void reportPage(int pageCode, String content)
    {
        CacheDbHelper.saveCacheData(
                AppUtils.getAppContext(context).getApiClient(), pageCode,
                content);
    }
}
