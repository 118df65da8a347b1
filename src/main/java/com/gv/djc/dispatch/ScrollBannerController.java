/*
 * Fills a ScrollImage banner with topic items from the main advertise endpoint (type 0) and opens
 * the chosen item on click. loadFromServer builds the request on a caller-supplied RequestHelper.
 * The parse step converts the JSON with Gson and stores the raw text in the cache under key 22
 * when it holds a list. The success step hands the list to the banner and starts auto-scrolling.
 * loadFromCache replays the stored text through the same Gson type, so a banner can show from the
 * last saved response. Load results go to an optional ScrollBannerCallback.
 */
package com.gv.djc.dispatch;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.b.a.a.a.HttpRequest2;
import com.b.a.a.a.HttpCallback;
import com.netlib.http.client.result.ApiErrorInfo;
import com.netlib.http.client.result.ResponseInfo;
import com.netlib.http.client.helper.RequestHelper;
import com.gv.app.AppContext;
import com.gv.djc.adapter.NovelTopicAdapter;
import com.garmelor.api.ApiUtils;
import com.garmelor.api.CacheDbHelper;
import com.garmelor.api.DbManager;
import com.gv.djc.model.AdItem;
import com.gv.djc.model.ApiConfig;
import com.gv.djc.qcbean.BaseBean;
import com.gv.djc.qcbean.NovelTopicInfo;
import com.gv.djc.ui.AgreementWebActivity;
import com.gv.djc.util.AppUtils;
import com.gv.djc.widget.ScrollImage;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ScrollBannerController {

    private Context context;
    private ScrollImage scrollImage;

    private ScrollBannerCallback callback;

    public void setCallback(ScrollBannerCallback callback) {
        this.callback = callback;
    }

    public ScrollBannerController(Context context, ScrollImage scrollImage) {
        this.context = context;
        this.scrollImage = scrollImage;

        this.scrollImage.setOnScrollImageClickListener(new ScrollImage.OnScrollImageClickListener() {
            @Override
            public void onBannerClick(final AdapterView<?> parent, final View view, final int position, final long id, Object data) {

                // Banner data are NovelTopicInfo. Type 0 opens novel detail by man_id; any other
                // type loads man_id as a web page.
                NovelTopicInfo info = (NovelTopicInfo) data;
                if (info.getType() == 0) {
                    ApiUtils.openNovelDetail(ScrollBannerController.this.context, info.getMan_id(), false);
                } else {
                    Intent intent = new Intent(ScrollBannerController.this.context, AgreementWebActivity.class);
                    intent.putExtra("url", info.getMan_id());
                    AppUtils.startActivity(ScrollBannerController.this.context, AgreementWebActivity.class, intent);
                }
            }
        });
    }

    public void loadFromServer(RequestHelper request) {
        // Does nothing when request is null. The execute() call at the end sends the request.
        if (request != null) {
            AppContext appContext = AppUtils.getAppContext(context);

            HttpRequest2 httpRequest = new HttpRequest2(context, true);
            httpRequest.setUrl(ApiConfig.URL_MAIN_ADVERTISE);
            httpRequest.addParam("ui", 0);
            httpRequest.addParam("ui_id", 0);
            // A logged-out user is sent as user id 0.
            httpRequest.addParam("userid", Integer.valueOf(appContext.isLoggedIn() ? appContext.getUserId() : 0));
            httpRequest.addParam("type", 0);

            request.setRequest(httpRequest, new HttpCallback() {

                @Override
                protected ApiErrorInfo onParse(String data, ApiErrorInfo errorInfo) throws Exception {
                    DbManager client = AppUtils.getAppContext(context).getApiClient();

                    if (!"".equals(data)) {
                    }

                    Gson gson = new Gson();
                    // The anonymous TypeToken subclass keeps the nested generic type, so Gson
                    // builds NovelTopicInfo objects rather than maps.
                    Type dataType = new TypeToken<BaseBean<ArrayList<NovelTopicInfo>>>() {
                    }.getType();
                    BaseBean<ArrayList<NovelTopicInfo>> rs = gson.fromJson(data, dataType);

                    ArrayList<NovelTopicInfo> list = rs.getData();
                    // Only a response with a data list is cached, so a reply without one cannot
                    // overwrite the last saved banner data.
                    if (list != null) {
                        CacheDbHelper.saveCacheData(client, 22, data);
                    }

                    // Reports code 0 even when list is null; onSuccess then skips the banner
                    // update.
                    ApiErrorInfo result = new ApiErrorInfo();
                    result.setExtra(errorInfo.getExtra());
                    result.setData(list);
                    result.setCode(0);

                    return result;
                }

                @Override
                public void onError(ApiErrorInfo errorInfo, ResponseInfo exception, Exception e) {

                }

                @Override
                public void onSuccess(Object data, ResponseInfo exception) {
                    List list = (ArrayList) data;
                    // A null or empty list leaves the current banner as it is, but the callback
                    // below still runs with that list.
                    if (list != null) {
                        if (list.size() != 0) {
                            // The list is copied into a List<Object>, the type that setItems and
                            // the adapter take. The same copy backs both.
                            List<Object> tmp = new ArrayList<Object>();
                            tmp.addAll(list);
                            scrollImage.setItems(tmp, context, new NovelTopicAdapter(tmp,context,0));
                            // Keeps auto-scroll from restarting when it is already running, for
                            // example after loadFromCache started it.
                            if (!scrollImage.isStarted()) {
                                scrollImage.startAutoScroll(5000);
                            }
                        }
                    }

                    // Passes type 0, the value sent in the request.
                    if (callback != null) {
                        callback.onAdsLoaded(list, 0);
                    }
                }

                @Override
                public void onFailure(ApiErrorInfo errorInfo, ResponseInfo exception) {
                    // Only a failure reaches the callback; onError above reports nothing.
                    if (callback != null) {
                        callback.onLoadFailed();
                    }
                }

                @Override
                public void onFinish(boolean retryLoading, ResponseInfo exception) {

                }

                @Override
                public void onStart(ResponseInfo exception) {

                }
            });
            request.execute();
        }
    }

    /**
     * Returns true only when cached text exists and holds a data list. In that case the banner is
     * filled and auto-scroll is started without checking isStarted.
     */
    public boolean loadFromCache() {
        boolean result = false;
        String data = CacheDbHelper.loadCacheData(AppUtils.getAppContext(context).getApiClient(), 22);
        if (!data.isEmpty()) {
            Gson gson = new Gson();
            Type dataType = new TypeToken<BaseBean<ArrayList<NovelTopicInfo>>>() {
            }.getType();
            BaseBean<ArrayList<NovelTopicInfo>> rs = gson.fromJson(data, dataType);

            ArrayList<NovelTopicInfo> list = rs.getData();
            if (list == null) {
                return result;
            }
            List<Object> tmp = new ArrayList<Object>();

            tmp.addAll(list);
            scrollImage.setItems(tmp, context, new NovelTopicAdapter(tmp,context,0));
            scrollImage.startAutoScroll(5000);

            result = true;
        }

        return result;
    }

    public interface ScrollBannerCallback {
        void onLoadFailed();

        void onAdsLoaded(List<AdItem> items, int type);
    }
}
