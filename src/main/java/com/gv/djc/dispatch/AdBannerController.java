/*
 * Feeds a ScrollImage banner with ad items and routes banner taps. loadAds fetches items through a
 * CommentListRequest, and loadCachedAds rebuilds them from a cached JSON payload. Both hand a
 * GalleryImageAdapter to the ScrollImage and start five-second auto scrolling. The constructor
 * installs the tap handler, so clicks work for whichever load filled the banner. The optional
 * AdLoadListener hears only about the network load.
 */
package com.gv.djc.dispatch;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.gv.app.AppContext;
import com.gv.djc.adapter.GalleryImageAdapter;
import com.garmelor.api.ApiUtils;
import com.garmelor.api.CacheDbHelper;
import com.gv.djc.model.AdItem;
import com.gv.djc.request.CommentListRequest;
import com.gv.djc.ui.AgreementWebActivity;
import com.gv.djc.util.AppUtils;
import com.gv.djc.widget.ScrollImage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdBannerController {
    private Context context;
    private ScrollImage scrollImage;
    private AdLoadListener listener;

    public void setListener(AdLoadListener listener) {
        this.listener = listener;
    }

    public interface AdLoadListener{
        void onLoaded(List<AdItem> items, int level);
        void onLoadFailed();
    }

    public AdBannerController(Context context, ScrollImage scrollImage){
        this.context = context;
        this.scrollImage = scrollImage;
        // Each banner item is cast to AdItem, so every object given to setItems must be one.
        // Type-zero items open a book detail page by numeric id. Every other item opens
        // AgreementWebActivity, with the same id field passed as the "url" extra.
        this.scrollImage.setOnScrollImageClickListener(new ScrollImage.OnScrollImageClickListener() {
            @Override
            public void onBannerClick(AdapterView<?> adapterView, View view, int i, long l, Object o) {
                AdItem adItem = (AdItem)o;
                if(adItem.isTypeZero()) {
                    ApiUtils.openBookDetail(context, adItem.getManIdInt());
                }else{
                    Intent intent = new Intent(context, AgreementWebActivity.class);
                    intent.putExtra("url", adItem.getManId());
                    AppUtils.startActivity(context, AgreementWebActivity.class, intent);
                }
            }
        });
    }

    public void loadAds(){
        new CommentListRequest(context, 0,0, new CommentListRequest.CommentListListener() {
            @Override
            public void onLoaded(List<AdItem> adItems, int level) {
                // The adapter and ScrollImage take a List<Object>, so the typed items are copied
                // into one. The listener still receives the original typed list.
                List<Object> tmpList = new ArrayList<Object>();
                tmpList.addAll(adItems);
                scrollImage.setItems(tmpList, context, new GalleryImageAdapter(tmpList, context, level));
                // A repeated load only swaps the items and does not start a second auto scroll
                // while one is running.
                if(!scrollImage.isStarted()){
                    scrollImage.startAutoScroll(5000);
                }
                if(listener != null){
                    listener.onLoaded(adItems, level);
                }
            }
            @Override
            public void onFinished() {
                if(listener != null){
                    listener.onLoadFailed();
                }
            }
        }).execute();
    }

    /**
     * Returns false when the cache string is empty or its JSON fails to parse, and true otherwise.
     * It also returns true when the root object has no "data" array, in which case the banner is
     * left unchanged. Language type 1 reads cache key 1; type 2 and every other type read key 100.
     */
    public boolean loadCachedAds(){
        boolean result = true;
        AppContext appContext = AppUtils.getAppContext(context);
        String data = "";
        switch (appContext.getLanguageType()){
            case 1: data = CacheDbHelper.loadCacheData(appContext.getApiClient(), 1);
                break;
            case 2: data = CacheDbHelper.loadCacheData(appContext.getApiClient(), 100);
                break;
            default: data = CacheDbHelper.loadCacheData(appContext.getApiClient(), 100);
        }

        if(!data.isEmpty()){
            try {
                JSONObject rootObj = new JSONObject(data);
                if(rootObj.has("data")) {
                    JSONArray jsonArray = rootObj.getJSONArray("data");
                    List<Object> items = new ArrayList<Object>();
                    int length = jsonArray.length();
                    for(int i=0; i<length; i++){
                        JSONObject obj = jsonArray.getJSONObject(i);
                        AdItem item = new AdItem();
                        item.fromJson(obj);
                        items.add(item);
                    }
                    // Cached items use level 0 in the adapter, and auto scroll is started without
                    // the isStarted check that loadAds makes.
                    scrollImage.setItems(items, context, new GalleryImageAdapter(items, context, 0));
                    scrollImage.startAutoScroll(5000);
                }
            } catch (JSONException e) {
                result = false;
                e.printStackTrace();
            }
        }else{
            result = false;
        }
        return result;
    }
}
