/*
 * Builds share payloads for articles, novels, chapters and square posts, sends them through the
 * UMeng social SDK, and runs OAuth login, profile fetch and logout. Each build method reads string
 * resources from the Activity to compose a text line, a download link with query parameters and a
 * UMImage, then returns a ShareContent. Most of them return null when the source object or its
 * thumbnail is missing. shareTo picks a platform from the platforms array by index and wraps the
 * payload in a UMWeb link. The login methods all use the static shareApi, which init must set
 * first, and handleActivityResult forwards Activity results to it, creating it if init has not
 * run.
 */
package com.gv.djc.umeng;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.gv.app.R;
import com.gv.djc.bean.SquareDSWork;
import com.gv.djc.bean.SquareNewstInfo;
import com.gv.djc.qcbean.NovelDetailInfo;
import com.gv.djc.model.ApiConfig;
import com.gv.djc.model.AppUrls;
import com.gv.djc.model.Book2;
import com.gv.djc.model.SquareWork;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.util.Map;

public class ShareHelper {

    /**
     * App id and secret passed to PlatformConfig.setWeixin by configWeixin, which init calls each
     * time it runs.
     */
    public static final String WEIXIN_APP_ID = "YOUR_WEIXIN_APP_ID";
    public static final String WEIXIN_APP_SECRET = "YOUR_WEIXIN_APP_SECRET";

    /**
     * Lookup table for shareTo: index 0 selects Weixin chat and index 1 Weixin Moments; any other
     * index throws ArrayIndexOutOfBoundsException.
     */
    public static final SHARE_MEDIA[] platforms = {SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE};

    /**
     * SDK handle shared by authorize, fetchPlatformInfo, deleteAuth and handleActivityResult; it
     * stays null until init or handleActivityResult assigns it, so the first three need one of
     * those to have run.
     */
    private static UMShareAPI shareApi;

    /**
     * Results of authorize, fetchPlatformInfo and deleteAuth. onFailure fires only when the
     * platform info fetch fails. onError fires from authorize and deleteAuth, and onCancel from
     * all three.
     */
    public static interface ShareCallback {
        public void onStart(SHARE_MEDIA share_media);
        /**
         * Receives the uid entry from the OAuth result map, or an empty string when the map has no
         * uid.
         */
        public void onAuthSuccess(String s, SHARE_MEDIA share_media);
        /**
         * Receives the platform profile map exactly as the SDK returned it, which may be null.
         */
        public void onInfoReceived(Map<String, String> stringStringMap);
        public void onFailure();
        public void onDeleted();
        public void onError(SHARE_MEDIA share_media);
        public void onCancel(SHARE_MEDIA share_media);
        /**
         * Called only by authorize when the platform app is absent; no OAuth request is made in
         * that case.
         */
        public void onNotInstalled(SHARE_MEDIA share_media);
    }

    /**
     * Must run before authorize, fetchPlatformInfo or deleteAuth. Only Weixin keys are registered
     * here; configQq is separate and init does not call it.
     */
    public static void init(Activity activity) {
        shareApi = UMShareAPI.get(activity);
        configWeixin(activity);
    }

    public static void onResume(Activity activity) {
    }

    public static void onDestroy(Activity activity) {
    }

    public static void configQq(Activity activity) {
        PlatformConfig.setQQZone("YOUR_QQ_APP_ID",
                                 "YOUR_QQ_APP_KEY");
    }

    public static void configWeixin(Activity activity) {
        PlatformConfig.setWeixin(WEIXIN_APP_ID, WEIXIN_APP_SECRET);
    }

    /**
     * Always returns a payload and does not check imageUrl or articleTitle. With variety 0 the
     * text is hashtag style and carries the link: title "Sky", id "12" and type "3" give about + "
     * #Sky#  " + summary + "  " + down_url_head + BASE_URL + down_url +
     * "?m=web_app&c=index&a=show&bid=12&catid=3". Any other variety wraps the title in 《》 and
     * leaves the link only in the url field.
     */
    public static ShareContent buildArticlePayload(Activity activity, String imageUrl, String articleTitle,
                                                   String type, String articleId, String summary, int variety) {
        UMImage image = new UMImage(activity, imageUrl);

        String head = activity.getResources().getString(R.string.about);

        if (variety == 0) {
            head += " #" + articleTitle + "# ";
        }else{
            head += "《" + articleTitle + "》";
        }
        // Separates the title from the summary in both variants.
        head += " ";

        String text = head + summary;

        // Built in both variants because payload.url needs the link even when the text omits it.
        String downUrl = AppUrls.BASE_URL + activity.getResources().getString(R.string.down_url);
        String url = downUrl + "?m=web_app&c=index&a=show&bid=" + articleId + "&catid="
                     + type;
        String downUrlHead = "  " + activity.getResources().getString(R.string.down_url_head);
        if (variety == 0) {
            text += downUrlHead;
            text += url;
        }
        String sinaName = activity.getResources().getString(R.string.sina_share_name);
        String txwb = activity.getResources().getString(R.string.txwb_share_name);
        String appName = activity.getResources().getString(R.string.app_name);

        ShareContent payload = new ShareContent();
        payload.sinaName = sinaName;
        payload.appName = appName;
        payload.txwbName = txwb;
        // shareTo places atSuffix between the text and a platform account name, for example text +
        // " @" + sinaName for Sina.
        payload.atSuffix = " @";
        payload.text = text;
        payload.url = url;
        payload.image = image;
        payload.title = articleTitle;

        return payload;
    }

    /**
     * Returns null when data is null or its thumbnail is empty, since the thumbnail becomes the
     * share image. The author follows the title. Variety 0 appends the download head and a release
     * link to the text; bookid 7 gives ApiConfig.baseUrl + down_novel_url +
     * "?m=web_app&c=index&a=release&bid=7".
     */
    public static ShareContent buildNovelPayload(NovelDetailInfo data, String author, Activity activity, int variety) {
        ShareContent payload = null;
        if (data != null) {
            if (!TextUtils.isEmpty(data.getThumb())) {
                UMImage image = new UMImage(activity, data.getThumb());
                String head = activity.getResources().getString(R.string.about);
                if (variety == 0) {
                    head += "#" + data.getTitle() + "# " + author;
                }else{
                    head += "《" + data.getTitle() + "》 " + author;
                }
                String url = ApiConfig.baseUrl + activity.getResources().getString(R.string.down_novel_url);
                // data is already known to be non-null here, so the release query is always
                // appended.
                if (data != null) {
                    url += "?m=web_app&c=index&a=release&bid=" + data.getBookid();
                }
                String downUrlHead = "  " + activity.getResources().getString(R.string.down_url_head);
                if (variety == 0) {
                    head += downUrlHead;
                    head += url;
                }
                String sinaName = activity.getResources().getString(R.string.sina_share_name);
                String txwbName = activity.getResources().getString(R.string.txwb_share_name);
                String appName = activity.getResources().getString(R.string.app_name);

                payload = new ShareContent();
                payload.txwbName = txwbName;
                payload.appName = appName;
                payload.sinaName = sinaName;
                payload.atSuffix = " @";
                payload.text = head;
                payload.url = url;
                payload.image = image;
                payload.title = data.getTitle();
            }
        }
        return payload;
    }

    /**
     * Returns a payload only for a non-null book with a thumbnail and at least one chapter;
     * otherwise it returns null. Unlike buildArticlePayload, the link starts from the down_url
     * resource alone with no base URL prefix, and it is always appended to the text.
     */
    public static ShareContent buildChapterPayload(Book2 data, String type, Activity activity, String author) {
        ShareContent payload = null;
        if (data != null) {
            if (!TextUtils.isEmpty(data.getThumb())) {
                if (data.getChapters() != null && data.getChapters().size() != 0) {
                    payload = new ShareContent();
                    UMImage image = new UMImage(activity, data.getThumb());

                    // Text order is share_content_head, " #title# ", share_content_end,
                    // down_url_head, then the link.
                    String head = activity.getResources().getString(R.string.share_content_head);
                    head += " #" + data.getTitle() + "# ";

                    head += activity.getResources().getString(R.string.share_content_end);

                    String url = activity.getResources().getString(R.string.down_url);
                    if (data != null) {
                        url += "?m=web_app&c=index&a=show&bid=" + data.getBookId() + "&catid="
                                 + type;
                    }
                    String downUrlHead = activity.getResources().getString(R.string.down_url_head);
                    head += downUrlHead;
                    head += url;
                    String sinaName = activity.getResources().getString(R.string.sina_share_name);
                    String txwbName = activity.getResources().getString(R.string.txwb_share_name);
                    String appName = activity.getResources().getString(R.string.app_name);
                    payload.sinaName = sinaName;
                    payload.image = image;
                    payload.url = url;
                    payload.text = head;
                    payload.atSuffix = " @";
                    payload.txwbName = txwbName;
                    payload.appName = appName;
                    payload.title = data.getTitle();
                }
            }
        }
        return payload;
    }

    /**
     * Square posts keep a relative thumbnail path, so baseUrl is prefixed to form the image URL.
     * Returns null for a null post or an empty thumbnail. The link uses the plaza_share action
     * with the poster's id and the work id: userid 4 and id 10 give down_url +
     * "?m=web_app&c=index&a=plaza_share&userid=4&works_id=10".
     */
    public static ShareContent buildSquareNewsPayload(SquareNewstInfo data, Activity activity,
                                                      String baseUrl) {
        ShareContent payload = null;
        if (data != null) {
            if (!TextUtils.isEmpty(data.getThumb())) {
                UMImage image = new UMImage(activity, baseUrl + data.getThumb());

                String head = "";
                head = activity.getResources().getString(R.string.share_square_head);

                head += activity.getResources().getString(R.string.share_content_end);

                String url = activity.getResources().getString(R.string.down_url);
                if (data != null) {
                    url += "?m=web_app&c=index&a=plaza_share&userid=" + data.getUserid() + "&works_id=" + data.getId();
                }
                String downUrlHead = activity.getResources().getString(R.string.down_url_head);
                head += downUrlHead;
                head += url;
                String sinaName = activity.getResources().getString(R.string.sina_share_name);
                String txwbName = activity.getResources().getString(R.string.txwb_share_name);
                String appName = activity.getResources().getString(R.string.app_name);

                payload = new ShareContent();
                payload.image = image;
                payload.url = url;
                payload.text = head;
                payload.atSuffix = " @";
                payload.sinaName = sinaName;
                payload.txwbName = txwbName;
                payload.appName = appName;
                // The title is the Sina share name resource, not anything from the post; the
                // Weixin branches of shareTo show it as the link title.
                payload.title = sinaName;
            }
        }
        return payload;
    }

    /**
     * Same null rules, text, link and title layout as buildSquareNewsPayload, reading the user id
     * through SquareWork.getUserId.
     */
    public static ShareContent buildSquareWorkPayload(SquareWork data, Activity activity, String baseUrl) {
        ShareContent payload = null;
        if (data != null) {
            if (!TextUtils.isEmpty(data.getThumb())) {
                UMImage image = new UMImage(activity, baseUrl + data.getThumb());

                String head = "";
                head = activity.getResources().getString(R.string.share_square_head);

                head += activity.getResources().getString(R.string.share_content_end);

                String url = activity.getResources().getString(R.string.down_url);
                if (data != null) {
                    url += "?m=web_app&c=index&a=plaza_share&userid=" + data.getUserId() + "&works_id=" + data.getId();
                }

                String downUrlHead = activity.getResources().getString(R.string.down_url_head);
                head += downUrlHead;
                head += url;
                String sinaName = activity.getResources().getString(R.string.sina_share_name);
                String txwbName = activity.getResources().getString(R.string.txwb_share_name);
                String appName = activity.getResources().getString(R.string.app_name);

                payload = new ShareContent();
                payload.txwbName = txwbName;
                payload.appName = appName;
                payload.sinaName = sinaName;
                payload.atSuffix = " @";
                payload.text = head;
                payload.url = url;
                payload.image = image;
                payload.title = sinaName;
            }
        }
        return payload;
    }

    /**
     * Same null rules, text, link and title layout as buildSquareNewsPayload, reading from a
     * SquareDSWork.
     */
    public static ShareContent buildSquareDsPayload(SquareDSWork data, Activity activity,
                                                      String baseUrl) {
        ShareContent payload = null;
        if (data != null) {
            if (!TextUtils.isEmpty(data.getThumb())) {
                UMImage image = new UMImage(activity, baseUrl + data.getThumb());
                String image_url = baseUrl + data.getThumb();

                String head = "";
                head = activity.getResources().getString(R.string.share_square_head);

                head += activity.getResources().getString(R.string.share_content_end);

                String url = activity.getResources().getString(R.string.down_url);
                if (data != null) {
                    url += "?m=web_app&c=index&a=plaza_share&userid=" + data.getUserid() + "&works_id=" + data.getId();
                }
                String downUrlHead = activity.getResources().getString(R.string.down_url_head);
                head += downUrlHead;
                head += url;
                String sinaName = activity.getResources().getString(R.string.sina_share_name);
                String txwbName = activity.getResources().getString(R.string.txwb_share_name);
                String appName = activity.getResources().getString(R.string.app_name);

                payload = new ShareContent();
                payload.txwbName = txwbName;
                payload.appName = appName;
                payload.sinaName = sinaName;
                payload.atSuffix = " @";
                payload.text = head;
                payload.url = url;
                payload.image = image;
                payload.title = sinaName;
            }
        }
        return payload;
    }

    /**
     * Returns null for a null novel or an empty thumbnail. It takes no author or variety, and the
     * hashtag title comes after share_content_end, so the text reads share_novel_head,
     * share_content_end, " #title# ", down_url_head, then the release link.
     */
    public static ShareContent buildNovelSimplePayload(NovelDetailInfo data,  Activity activity) {
        ShareContent payload = null;
        if (data != null) {
            if (!TextUtils.isEmpty(data.getThumb())) {
                UMImage image = new UMImage(activity, data.getThumb());
                String head = activity.getResources().getString(R.string.share_novel_head);
                head += activity.getResources().getString(R.string.share_content_end);
                String url = ApiConfig.baseUrl + activity.getResources().getString(R.string.down_novel_url);
                if (data != null) {
                    url += "?m=web_app&c=index&a=release&bid=" + data.getBookid();
                }
                head += " #" + data.getTitle() + "# ";
                String downUrlHead = activity.getResources().getString(R.string.down_url_head);
                head += downUrlHead;
                head += url;
                String sinaName = activity.getResources().getString(R.string.sina_share_name);
                String txwbName = activity.getResources().getString(R.string.txwb_share_name);
                String appName = activity.getResources().getString(R.string.app_name);

                payload = new ShareContent();
                payload.txwbName = txwbName;
                payload.appName = appName;
                payload.sinaName = sinaName;
                payload.atSuffix = " @";
                payload.text = head;
                payload.url = url;
                payload.image = image;
                payload.title = data.getTitle();
            }
        }
        return payload;
    }

    /**
     * Works from raw values instead of a bean; book_id 0 or an empty imageUrl yields null. The
     * title and author sit between share_novel_head and share_content_end, and the link is always
     * appended to the text.
     */
    public static ShareContent buildNovelChapterPayload(int book_id, int scroll,
                                                        int chapter,
                                                        String imageUrl, String title,
                                                        String author, Activity activity) {

        ShareContent payload = null;
        if (book_id != 0) {
            if (!TextUtils.isEmpty(imageUrl)) {
                UMImage image = new UMImage(activity, imageUrl);
                String head = activity.getResources().getString(R.string.share_novel_head);
                head += "#" + title + "# " + author;
                head += activity.getResources().getString(R.string.share_content_end);
                String url = ApiConfig.baseUrl + activity.getResources().getString(R.string.down_novel_url);
                url += "?m=web_app&c=index&a=release&bid=" + book_id;
                // The reading position is added only when both values are nonzero: book 5, scroll
                // 2 and chapter 9 give "...release&bid=5&scrollid=2&chapterid=9", while scroll 0
                // leaves just "&bid=5".
                if(scroll != 0 && chapter != 0){
                    url += "&scrollid=" + scroll +"&chapterid=" + chapter;
                }
                String downUrlHead = activity.getResources().getString(R.string.down_url_head);
                head += downUrlHead;
                head += url;
                String sinaName = activity.getResources().getString(R.string.sina_share_name);
                String txwbName = activity.getResources().getString(R.string.txwb_share_name);
                String appName = activity.getResources().getString(R.string.app_name);

                payload = new ShareContent();
                payload.txwbName = txwbName;
                payload.appName = appName;
                payload.sinaName = sinaName;
                payload.atSuffix = " @";
                payload.text = head;
                payload.url = url;
                payload.image = image;
                payload.title = title;
            }
        }
        return payload;
    }

    /**
     * Fills only text, url, image and title, the fields the Weixin branches of shareTo read; the
     * account-name and suffix fields are left unset.
     */
    public static ShareContent buildPlainPayload(Context context, String text,
                                                 String url, String imageUrl,
                                                 String title) {
        UMImage image = new UMImage(context, imageUrl);
        ShareContent payload = new ShareContent();
        payload.text = text;
        payload.url = url;
        payload.image = image;
        payload.title = title;
        return payload;
    }

    /**
     * Index must be 0 or 1 to match the platforms array. Weixin chat and Moments are handled the
     * same way: a UMWeb link for payload.url, with the payload title, the image as thumbnail and
     * the text as description. The platform and listener are then set on the action before it
     * shares.
     */
    public static void shareTo(Context context, ShareAction shareAction, int index,
                               UMShareListener listener, ShareContent payload) {
        SHARE_MEDIA media = platforms[index];

        System.out.println("-----------platform:"+media);

        // Attached before the platform branches, so the plain image is on the action whichever
        // branch runs.
        shareAction.withMedia(payload.image);

        if (media == SHARE_MEDIA.SINA) {
            shareAction.withText(payload.text + payload.atSuffix + payload.sinaName); //set text for sina weibo
        }else if (media == SHARE_MEDIA.TENCENT) { //share link to tencent weibo
            UMWeb web = new UMWeb(payload.url);
            web.setTitle(payload.text + payload.atSuffix + payload.sinaName);
            web.setDescription("my description");
            shareAction.withMedia(web).share();
        }else if (media == SHARE_MEDIA.WEIXIN) { //share link to Weixin
            UMWeb web = new UMWeb(payload.url);
            web.setTitle(payload.title);
            web.setThumb(payload.image);
            web.setDescription(payload.text);
            // The listener is attached only in the two Weixin branches, so only those shares
            // report back through it.
            shareAction.setPlatform(media).withMedia(web).setCallback(listener).share();
        }else if (media == SHARE_MEDIA.WEIXIN_CIRCLE) { //share link to Weixin circle
            UMWeb web = new UMWeb(payload.url);
            web.setTitle(payload.title);
            web.setThumb(payload.image);
            web.setDescription(payload.text);
            shareAction.setPlatform(media).withMedia(web).setCallback(listener).share();
        }else if (media == SHARE_MEDIA.QQ) { //share to qq
            UMWeb web = new UMWeb(payload.url);
            web.setTitle(payload.title);
            web.setDescription(payload.text);
            shareAction.withMedia(web).share();
        }else if (media == SHARE_MEDIA.QZONE) { //share to QZONE
            UMWeb web = new UMWeb(payload.url);
            web.setTitle(payload.title);
            web.setDescription(payload.text);
            shareAction.withMedia(web).share();
        }
    }

    /**
     * Checks that the platform app is installed before starting OAuth, so the not-installed path
     * never reaches the SDK login. Past that check, callback must be non-null because the listener
     * calls it without a check. A completed login produces onAuthSuccess, then onInfoReceived or
     * onFailure from the chained profile fetch.
     */
    public static void authorize(final Activity activity, SHARE_MEDIA platform,
                                 final ShareCallback callback) {
        // login only works when the platform's app is installed
        if (!shareApi.isInstall(activity, platform)) {
            if (callback != null) {
                callback.onNotInstalled(platform);
            }
            return;
        }

        shareApi.doOauthVerify(activity, platform, new UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA share_media) {
            }

            @Override
            public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
                // onAuthSuccess is skipped when the SDK completes with no map.
                if (map != null) {
                    StringBuilder builder = new StringBuilder();
                    for (String key : map.keySet()) {
                        builder.append(key + "=" + map.get(key) + "\r\n");
                    }
                    callback.onAuthSuccess(map.get("uid") != null ? map.get("uid"): "" , share_media);
                }

                // Runs even when map is null, so every completed OAuth is followed by a profile
                // fetch.
                fetchPlatformInfo(share_media, activity, callback);
            }

            @Override
            public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
                // String.valueOf turns a missing cause into the text "null" rather than throwing.
                Log.e("error", String.valueOf(throwable.getCause()));
                callback.onError(share_media);
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media, int i) {
                callback.onCancel(share_media);
            }
        });
    }

    /**
     * Requests the user's profile for share_media. authorize calls it after OAuth, and it can also
     * be called directly once init has run. A completed request passes the map, possibly null, to
     * onInfoReceived. An error becomes onFailure and a cancel becomes onCancel.
     */
    public static void fetchPlatformInfo(SHARE_MEDIA share_media, Activity activity,
                                         final ShareCallback callback) {
        shareApi.getPlatformInfo(activity, share_media, new UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA share_media) {
            }

            @Override
            public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {

                StringBuilder builder = new StringBuilder();
                if (map != null) {
                    for (String key : map.keySet()) {
                        builder.append(key + "=" + map.get(key) + "\r\n");
                    }
                }
                if (callback != null) {
                    callback.onInfoReceived(map);
                }
            }

            @Override
            public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
                // Logs the throwable's message, whereas the handlers in authorize and deleteAuth
                // log its cause.
                Log.e("error", String.valueOf(throwable.getMessage()));
                callback.onFailure();
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media, int i) {
                callback.onCancel(share_media);
            }
        });
    }

    /**
     * Removes the stored authorization for share_media. Completion maps to onDeleted whatever map
     * is returned, an error to onError and a cancel to onCancel. callback must be non-null, since
     * none of these calls is guarded.
     */
    public static void deleteAuth(SHARE_MEDIA share_media, Activity activity, final ShareCallback callback) {
        shareApi.deleteOauth(activity, share_media, new UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA share_media) {
            }

            @Override
            public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
                callback.onDeleted();
            }

            @Override
            public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
                Log.e("error", String.valueOf(throwable.getCause()));
                callback.onError(share_media);
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media, int i) {
                callback.onCancel(share_media);
            }
        });
    }

    /**
     * Forwards an Activity result to the SDK so pending OAuth or share flows can deliver their
     * listener callbacks. If init has not run, it fetches the handle itself, which also leaves
     * shareApi non-null for later authorize calls.
     */
    public static void handleActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (shareApi == null) {
            shareApi = UMShareAPI.get(activity);
        }
        shareApi.onActivityResult(requestCode, resultCode, data);
    }

}
