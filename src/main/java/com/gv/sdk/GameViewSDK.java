/*
 * Serves as the static entry point of a game SDK. SDKInitialize saves the app id, secret,
 * language, orientation and pay type, configures SDKConfig, creates the singleton around a
 * GameViewAPI client, reports the install once and fetches the remote login configuration. That
 * configuration is kept in the static gameInfoBean and the ShowButton flags, and it drives the
 * login banner popups, the in-game notice popups and the exit dialog's ad. Login either reuses a
 * stored token (gameStartLogin) or opens GameViewLoginActivity, with the caller's callback parked
 * in a static field for later retrieval. Payment stays refused until a SendGameData server round
 * trip sets SDKConfig's pay tag to "Success". After that, startPay fetches the product list and
 * chooses between GooglePayActivity, GameViewPay2 or a selection dialog, and online minutes are
 * accumulated between getCurrentTime and getEndTime.
 */
package com.gv.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.appsflyer.AppsFlyerLib;
import com.gv.bean.GameInfoBean;
import com.gv.bean.GamePayObj;
import com.gv.bean.GoogleAc;
import com.gv.bean.PayListBeans;
import com.gv.bean.ShowButton;
import com.gv.db.DBManager;
import com.gv.gcm.GameViewGCMSupport;
import com.gv.http.callback.JsonCallback;
import com.gv.http.callback.StringCallback;
import com.gv.http.error.AppException;
import com.gv.ui.progress.GameProgrssDialog;
import com.gv.utils.DialogCallback;
import com.gv.utils.GameInfo;
import com.gv.utils.GameLruCache;
import com.gv.utils.GamePopuDialog;
import com.gv.utils.GameResUtils;
import com.gv.utils.GameSelectPay;
import com.gv.utils.GameUUID;
import com.gv.utils.GameUtlis;
import com.gv.utils.GameViewFacebookSupport;
import com.helpshift.support.Support;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Most state is static and shared by every instance. init creates a new singleton on each call, so
 * the per-instance fields (gameViewAPI, progressDialog, cacheGamePayObj, isUnlockID) start fresh
 * whenever init runs, including inside startPay.
 */
public class GameViewSDK {
    /**
     * Network client that the thin delegate methods below forward to; it is fixed by the
     * constructor.
     */
    private GameViewAPI gameViewAPI;
    @SuppressLint("StaticFieldLeak")
    private static GameViewSDK gameviewsdk;
    @SuppressLint("StaticFieldLeak")
    private static Context appContext;
    /**
     * Written by updateIdn; no method in this class reads it.
     */
    private static int idn;
    /**
     * Created lazily by showCustomProgrssDialog and set back to null by hideCustomProgressDialog,
     * so each pay request builds a dialog for the activity that is current at that time.
     */
    private GameProgrssDialog progressDialog;
    /**
     * Receives the callback of whichever login entry point ran last; later popup and ad callbacks
     * read it back through getLoginCallback(), so a newer login call replaces the target of an
     * older pending one.
     */
    private static GameViewSdkCallback loginCallback;
    /**
     * Pay objects keyed by string; a put with an existing key replaces the old entry.
     */
    private Map<String, GamePayObj> cacheGamePayObj = new TreeMap<>();
    /**
     * Used together with the next field as the exit dialog's button target when no logout ad is
     * configured; type 1 makes startJmp open the value as a URI.
     */
    private static int buttonType=1;
    private static String  buttonURL="http://goo.gl/oszsVk";
    /**
     * Created on the first getGoogleCalls call and reused afterwards.
     */
    private static GoogleCalls googleCalls;
    /**
     * Set only when showPermissionDialog actually launches PermissionsActivity; that activity's
     * side reads it through getPermissionCallback().
     */
    private static PermissionsActivity.permissionCallback permissionCallback;
    /**
     * Shared preference wrapper; every constructor call replaces it with one built from that
     * call's context.
     */
    private static GameInfo gameinfo =null ;
    /**
     * Last ExitCallBack passed to exitGame; the dialog's exit button calls this field rather than
     * the parameter.
     */
    private static ExitCallBack exit;
    /**
     * Last remote configuration that had banners or a logout ad; it stays null until one of
     * getLoginBannerImg, getInBannerImg or getLogOutAds runs, and popView, popViewBoard and
     * exitGame treat null as "no ads configured".
     */
    private static GameInfoBean gameInfoBean;
    private static GameViewFacebookSupport facebookSupport;
    static BroadcastReceiver mHomeKeyEventReceiver;
    /**
     * Set by loadProductList. It is reset to false only when the unlock id list is null or empty,
     * so within one instance a true value from an earlier request carries over when a later list
     * does not contain the member.
     */
    boolean isUnlockID = false;
    /**
     * Button text of the logout ad, or null when no logout ad is configured; exitGame recomputes
     * it on every call.
     */
    private static String buttonName;
    /**
     * SDKConfig takes the new language first, and then the remote configuration is requested again
     * so banners and ads are fetched under it; when no singleton exists and none can be rebuilt,
     * only the language changes.
     */
    public static void updateLang(int lang) {
        SDKConfig.updateLang(lang);
        GameViewSDK sdk = getInstance();
        if (sdk != null) {
            sdk.getInGameBannerInfo();
        }
    }

    /**
     * Stores a pay object for later lookup through getGamePayObj under the same key.
     */
    public void putCacheGamePayObj(String key,GamePayObj obj ) {
       cacheGamePayObj.put(key,obj);
    }
    /**
     * Besides keeping the API client, this replaces the static gameinfo, so every instance from
     * then on reads and writes preferences through the newest context.
     */
    public GameViewSDK(Context context, GameViewAPI gameViewAPI) {
        this.gameViewAPI = gameViewAPI;
         gameinfo = new GameInfo(context) ;

    }
    /**
     * When no singleton exists but appContext is known, this falls through to
     * getInstance(Context), which rebuilds from saved preferences. Without appContext it returns
     * null, so callers that chain a method on the result need initialization to have run first.
     */
    public static GameViewSDK getInstance() {
        Logger.d(appContext+"");
        GameViewSDK gameViewSDK = null;
        if (gameviewsdk == null) {
           if( appContext!=null){
               Logger.d("GameViewSDK getInstance(appContext)");
               gameViewSDK = GameViewSDK.getInstance(appContext);
           } else {
               Logger.d("GameViewSDK getInstance");
               gameViewSDK =gameviewsdk;
           }

        } else {
            Logger.d("GameViewSDK getInstance");
            gameViewSDK =gameviewsdk;
        }
        return gameViewSDK;
    }
    /**
     * Rebuilds the singleton lazily from the values SDKInitialize saved; it returns null when
     * nothing was saved yet.
     */
    public static GameViewSDK getInstance(Context context) {
        if (gameviewsdk == null) {
            // Reads the same keys SDKInitialize writes through GameInfo, with the empty string as
            // the default for each.
            SharedPreferences prefs = context.getSharedPreferences("data",0);
            String gv_appid = prefs.getString("mface_app_appid","");
            String gv_secretkey = prefs.getString("mface_app_secretkey","");
            String mface_app_orientation = prefs.getString("mface_app_orientation","");
            String mface_app_lang = prefs.getString("mface_app_lang","");
            String mface_app_pay_type = prefs.getString("mface_app_pay_type","");
            // Initialization is replayed only when an app id was saved. The language and
            // orientation strings then come from String.valueOf(int) in SDKInitialize, which
            // Integer.valueOf can parse back.
            if (!gv_appid.isEmpty() )
                SDKInitialize(context, mface_app_pay_type, gv_appid,gv_secretkey, false, Integer.valueOf(mface_app_lang), Integer.valueOf(mface_app_orientation));

        }
        // Still null here means no app id had been saved.
        if (gameviewsdk == null) {
            Logger.d("sdk init fail for GameviewHandlerUtils null");
        }
        return gameviewsdk;
    }

    /**
     * Public initializer. Its steps run in order: save settings so getInstance(Context) can replay
     * them, configure SDKConfig, let init create the singleton so the two getInstance() calls
     * below are non-null, then track the install and fetch the remote configuration.
     */
    public static void SDKInitialize(Context context,String paytype , String gv_appid, String gv_secretkey, boolean isOpenLog, int iLang, int mface_AppOrientation) {
        GameInfo gameInfo = new GameInfo(context);
        gameInfo.saveString("mface_app_appid",gv_appid);
        gameInfo.saveString("mface_app_secretkey",gv_secretkey);
        gameInfo.saveString("mface_app_orientation",String.valueOf(mface_AppOrientation));
        gameInfo.saveString("mface_app_lang",String.valueOf(iLang));
        gameInfo.saveString("mface_app_pay_type",paytype);
        SDKConfig.initialSDK(paytype, gv_appid, gv_secretkey, isOpenLog, iLang, mface_AppOrientation);
        init(context);
        getInstance().install(context);
        getInstance().getInGameBannerInfo();
    }

    /**
     * Reports the install to the server once per installation: the "isTrackInstall" marker is
     * saved only when the reply is exactly "success", so a failed or different reply leads to
     * another attempt on the next initialization.
     */
    private  void install(final Context context) {
        Logger.d("Request:", "install");
        if(gameinfo==null){
            gameinfo = new GameInfo(context);
        }
        // Any exception raised while starting the request, including from the device id lookup, is
        // logged and swallowed, so initialization continues without install tracking.
        try {
            Logger.d("Request:", "install");
            if (!gameinfo.loadString("isTrackInstall").equals("isTrackInstall")) {
                gameViewAPI.getTrackInstall(GameUtlis.getInstance(context).getIEME(), new JsonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        if(result.equals("success")){
                            gameinfo.saveString("isTrackInstall","isTrackInstall");
                        }
                    }

                    @Override
                    public void onFailure(AppException e) {

                    }
                });
            }
        }catch (Exception e){
            e.printStackTrace();
            Logger.d("Request:", e.toString());
        }


    }

    /**
     * Starts AppsFlyer tracking for the activity's application with the given key. SDKConfig's
     * afid field receives a status text plus the key on success, or plus the exception text on
     * failure; the exception does not propagate.
     */
    public static void appsflyInit(Activity activity, String  Key) {
        try {
            AppsFlyerLib.getInstance().startTracking(activity.getApplication(), Key);
            SDKConfig.setAfid(" 初始话成功:"+Key);
        } catch (Exception e) {
            Logger.w(e.toString() );
            SDKConfig.setAfid(" 初始话失败:"+e.toString() );
        }
    }

    /**
     * Copies the server's login feature switches into the static ShowButton fields that the login
     * UI reads; it runs before any banner handling in the config callback.
     */
    private void intshowbutton(GameInfoBean gameInfoBean)
    {
        ShowButton.AdMob_Ads= gameInfoBean.getData().getLoginFunction().isAdMob_Ads();
        ShowButton.AutoGuestLogin=gameInfoBean.getData().getLoginFunction().isAutoGuestLogin();
        ShowButton.facebookEventFlag=gameInfoBean.getData().getLoginFunction().isFB_Tracking();
        ShowButton.iconVisitable=gameInfoBean.getData().getLoginFunction().isGVLOGO();
        ShowButton.showfbflag=gameInfoBean.getData().getLoginFunction().isFBLogin();
        ShowButton.GuestLoginFlag=gameInfoBean.getData().getLoginFunction().isGuestLogin();
        ShowButton.google_show= gameInfoBean.getData().getLoginFunction().isGoogleLogin();
        ShowButton.InfoPassword= gameInfoBean.getData().getLoginFunction().getInfoPassword();


    }

    /**
     * 获取登录configure数据
     */
    public void getInGameBannerInfo(){
        // Requests the remote login configuration asynchronously; nothing changes until the
        // callback arrives, and a response without data leaves the earlier configuration and flags
        // as they were.
        try {
            gameViewAPI.getBannerInfo(new JsonCallback<GameInfoBean>() {
                @Override
                public void onSuccess(GameInfoBean gameInfoBean) {
                    Logger.d(gameInfoBean.toString());
                    if (gameInfoBean.getData() != null) {
                        intshowbutton(gameInfoBean);
                        // The login banner list is prefetched only when the server enables it and
                        // sends at least one entry; getLoginBannerImg also stores the whole bean,
                        // which popView later reads.
                        if (gameInfoBean.getData().isShowBanner() && gameInfoBean.getData().getBanner().size() != 0) {
                            getLoginBannerImg(gameInfoBean);
                        }
                        // The in-game banner list gets the same treatment as the login banners,
                        // and popViewBoard reads it later.
                        if (gameInfoBean.getData().isShowInGameBanner() && gameInfoBean.getData().getInGameBanner().size() != 0) {
                            getInBannerImg(gameInfoBean);
                        }
                        if (gameInfoBean.getData().getLogOutAds() != null) {
                            getLogOutAds(gameInfoBean);
                        }
                        // Support settings are copied into SDKConfig only when the section exists
                        // and is enabled; startLogin sets the Support language only when the app
                        // id, domain and API key are all non-null.
                        if (gameInfoBean.getData().getHelpShift() != null) {
                            if (gameInfoBean.getData().getHelpShift().isEnable()) {
                                SDKConfig.setFaqTag("true");
                                SDKConfig.setAppId(gameInfoBean.getData().getHelpShift().getAPP_ID());
                                SDKConfig.setDOMAIN(gameInfoBean.getData().getHelpShift().getDOMAIN());
                                SDKConfig.setApiKey(gameInfoBean.getData().getHelpShift().getAPI_KEY());
                            }
                        }
                    }
                }

                @Override
                public void onFailure(AppException e) {
                    Logger.d(e.toString() + "inGameBannerInfo");
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Maps the device locale to the SDK's numeric language: zh with country CN gives 1, any other
     * zh gives 2, en gives 3, th gives 4, vi gives 5, and anything else falls back to 3. For
     * example zh_TW gives 2 and fr_FR gives 3. Each result goes through updateLang, which also
     * refetches the remote configuration.
     */
    static void initLanguage(Context context){
        Logger.d(context.getResources().getConfiguration().locale.getLanguage().trim());
        if (context.getResources().getConfiguration().locale.getLanguage().trim().startsWith("zh") && "CN".equals(context.getResources().getConfiguration().locale.getCountry())) {
            GameViewSDK.updateLang(1);
        } else if (context.getResources().getConfiguration().locale.getLanguage().trim().startsWith("zh")) {
            GameViewSDK.updateLang( 2);
        } else if (context.getResources().getConfiguration().locale.getLanguage().trim().startsWith("en")) {
            GameViewSDK.updateLang(3);
        } else if (context.getResources().getConfiguration().locale.getLanguage().trim().startsWith("th")) {
            GameViewSDK.updateLang(4);
        } else if (context.getResources().getConfiguration().locale.getLanguage().trim().startsWith("vi")) {
            GameViewSDK.updateLang(5);
        }else{
            GameViewSDK.updateLang(3);
        }
    }
    /**
     * Same as the two-argument form, with a callback that ignores both outcomes.
     */
    public static void showPermissionDialog(Activity activity) {
        showPermissionDialog(activity, new PermissionsActivity.permissionCallback() {
            @Override
            public void onAgree() {
            }
            @Override
            public void onRefuse() {
            }
        });
    }

    /**
     * Collects the app's declared permissions whose names start with "android.permission".
     * PermissionsActivity is launched with request code 0 only when PermissionsChecker reports at
     * least one missing, so when all are granted the callback is neither stored nor called.
     */
    public static void showPermissionDialog(Activity activity,PermissionsActivity.permissionCallback permissionCallback) {
        Logger.d("packagePermissions", "showPermissionDialog");
        List<String> list=new ArrayList<>();
        PackageManager manager = activity.getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(activity.getPackageName(), PackageManager.GET_PERMISSIONS);
            String[] packagePermission = info.requestedPermissions;
            Logger.d("packagePermissions",packagePermission+"");
            for (int j = 0; j < packagePermission.length; j++) {
                Logger.d("packagePermissions", packagePermission[j]);
                if(packagePermission[j].startsWith("android.permission")){
                    list.add(packagePermission[j]);
                }
            }
            Logger.d("packagePermissions",list.toString());

            PermissionsChecker mPermissionsChecker = new PermissionsChecker(activity);
            // The SDK language is set from the device locale before the permission screen is
            // shown.
            GameViewSDK.initLanguage(activity);
            if (mPermissionsChecker.lacksPermissions(list.toArray(new String[list.size()]))) {
                GameViewSDK.permissionCallback=permissionCallback;
                PermissionsActivity.startActivityForResult(activity, 0, list.toArray(new String[list.size()]));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            Logger.e("packagePermissions"+e.toString());
        }

    }


    /**
     * Creates a new singleton on every call, replacing the previous one and its per-instance
     * state. Only the first call supplies appContext, which DBManager then receives.
     */
    protected static void init(Context applicationcontext) {

        if (appContext == null) {
            appContext = applicationcontext.getApplicationContext();
        }

        GameViewSDK gameviewsdk = new GameViewSDK(applicationcontext, new GameViewAPI(applicationcontext));
        GameViewSDK.gameviewsdk = gameviewsdk;
        DBManager.init(appContext);
    }


    /**
     * Returns the callback stored by the last startPay call that passed the pay tag check.
     */
    public PayResultCallback getPayResultCallback() {
        return payResultCallback;
    }

    private static PayResultCallback payResultCallback;





        /**
         * Prefetches every login banner image into GameLruCache so showAd can find them by URL.
         * Assigning through this writes the static field, which makes the bean visible to static
         * methods such as exitGame.
         */
        public void getLoginBannerImg(GameInfoBean gameInfoBean) {
            for (int i = 0; i < gameInfoBean.getData().getBanner().size(); i++) {
                GameLruCache.getInstance().downloadImg(gameInfoBean.getData().getBanner().get(i).getBannerURL());
            }
            this.gameInfoBean = gameInfoBean;
        }

        //游戏内=
        public void getInBannerImg(GameInfoBean gameInfoBean) {
            // Prefetches every in-game banner image so showAdBoard can find it by URL, and shares
            // the bean through the static field.
            for (int i = 0; i < gameInfoBean.getData().getInGameBanner().size(); i++) {
                GameLruCache.getInstance().downloadImg(gameInfoBean.getData().getInGameBanner().get(i).getBannerURL());
            }
            this.gameInfoBean = gameInfoBean;
        }

        //登出广告
        public void getLogOutAds(GameInfoBean gameInfoBean) {
            // Prefetches the logout ad image that exitGame shows when it is already cached.
            GameLruCache.getInstance().downloadImg(gameInfoBean.getData().getLogOutAds().getBannerURL());
            this.gameInfoBean = gameInfoBean;
        }


    //退出广告
    public static void exitGame(Activity activity, ExitCallBack exitCallBacks) {
        // When no configuration has arrived yet, this starts an asynchronous fetch. The dialog
        // built right after still uses whatever gameInfoBean holds at that moment, so the ad
        // appears only once a fetch has completed.
        try {
            if (gameInfoBean == null) {
                getInstance().getInGameBannerInfo();
            }
            exitGame(activity,  exitCallBacks,null);
        }catch (Exception e){
            e.printStackTrace();
            Logger.e(e.toString());
        }
    }

    /**
     * Builds and shows a non-cancelable exit dialog titled with the app label. The negative button
     * follows the logout ad (or the defaults), and the positive button records online time and
     * then calls the stored ExitCallBack.
     */
    public static   void exitGame(final Activity activity, final ExitCallBack exitCallBacks, final CannelCallback cannelCallback) {
        Log.d("exitGame", "====>" + String.valueOf(exitCallBacks.getClass()));
        exit = exitCallBacks;
        Log.d("CustomDialog","cannelCallback =========== status:"+cannelCallback);
        ApplicationInfo applicationInfo = activity.getApplicationInfo();
        PackageManager packageManager = activity.getApplicationContext().getPackageManager();
        String applicationName = (String) packageManager.getApplicationLabel(applicationInfo);
        Logger.d("http: titile:" + applicationName);
        // True only when the whole chain of configuration, data and logout ad is present; every
        // ad-specific branch below depends on it.
        final boolean hasLogOutAds = gameInfoBean != null && gameInfoBean.getData() != null && gameInfoBean.getData().getLogOutAds() != null;
        if (hasLogOutAds) {
            Logger.d("img :"   + gameInfoBean.getData().getLogOutAds().getBannerURL());
            Logger.d("http: img:" + GameLruCache.getInstance().getImg(gameInfoBean.getData().getLogOutAds().getBannerURL()));
        }
        // The negative button label is the ad's button text when an ad exists, and otherwise the
        // localized "gameview.pay.market" message.
        buttonName = hasLogOutAds ? gameInfoBean.getData().getLogOutAds().getButtonText() : null;
        String market = LangConfig.getInstance().findMessage("gameview.pay.market");
        String marketName = buttonName;
        if (buttonName != null) {
            market = marketName;
        }else{
            market = LangConfig.getInstance().findMessage("gameview.pay.market");
        }
        CustomDialog.Builder builder = new CustomDialog.Builder(activity).
                setTitle(applicationName).
                setNegativeButton(market, new DialogInterface.OnClickListener() {
                    // With an ad, the button target and type come from the ad. Otherwise the
                    // static buttonURL and buttonType defaults are used, which startJmp opens as a
                    // URI.
                    public void onClick(DialogInterface dialog, int which) {
                        if (hasLogOutAds) {
                            startJmp(activity,gameInfoBean.getData().getLogOutAds().getButtonURL(),gameInfoBean.getData().getLogOutAds().getButtonType());
                        } else {
                            startJmp(activity, buttonURL, buttonType);
                        }
                    }
                }).
                setPositiveButton(LangConfig.getInstance().findMessage("gameview.exit"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // getEndTime runs before the exit callback so the session minutes are
                        // stored before the game shuts down.
                        getInstance().getEndTime();
                        Log.d("exitGame", "====>" + String.valueOf(exitCallBacks.getClass()) + "to exit");
                        exit.exit();
                    }
                });
        // The shorter screen side becomes both the dialog width and the ad image size. For
        // example, a 1080x1920 portrait screen gives 1080, and the same device in landscape
        // (1920x1080) also gives 1080.
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int windounm = 1;
        if (dm.widthPixels < dm.heightPixels) {
            windounm = dm.widthPixels;
        } else {
            windounm = dm.heightPixels;
        }
        // The image section is added only when the ad image is already in the cache; the dialog
        // never waits for a download.
        if (hasLogOutAds && GameLruCache.getInstance().getImg(gameInfoBean.getData().getLogOutAds().getBannerURL()) != null) {
            builder.setImageContent(GameLruCache.getInstance().getImg(gameInfoBean.getData().getLogOutAds().getBannerURL()), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the image follows the ad's redirect target and banner type, which
                    // can differ from the button's target and type.
                    startJmp(activity,gameInfoBean.getData().getLogOutAds().getRedirectURL(),gameInfoBean.getData().getLogOutAds().getBannerType());
                }
            }, windounm);
        }
        // Neither an outside touch nor the back key dismisses the dialog, so the user has to
        // choose one of the two buttons, or whatever cannelCallback offers.
        CustomDialog customDialog = builder.create(cannelCallback);
        WindowManager.LayoutParams params = customDialog.getWindow().getAttributes();
        int width = windounm; //设置宽度
        params.width = width;
        //将属性设置给窗体
        customDialog.getWindow().setAttributes(params);
        customDialog.setCanceledOnTouchOutside(false);//点击外围不解散
        customDialog.setCancelable(false);//不可用“返回键”取消
        customDialog.show();
    }

    /**
     * Adds the whole minutes since the stored "CurrentTime" to the stored "onLineTime" total. For
     * example, a start of 10:00:00 and a current time of 10:47:30 give a diff of 2,850,000 ms, and
     * integer division by 60,000 makes 47. With 120 already stored, the new total is 167.
     */
    private void getEndTime() {
        SimpleDateFormat формат = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date curDate = new Date(System.currentTimeMillis());//获取当前时间
        try {
            Date startDate = null;
            // The pattern must match the one getCurrentTime writes with. A value that does not
            // parse raises ParseException, which is caught, so nothing is added.
            startDate = формат.parse(gameinfo.loadString("CurrentTime"));
            long diff = curDate.getTime() - startDate.getTime();
            long minutes = diff / (1000 * 60);
            int countMin = new Long(minutes).intValue();
            Logger.d("在线时间：" + countMin + (":min"));
            int onLineTime = gameinfo.loadInt("onLineTime") ;
            Logger.d("上次在线时间：" + onLineTime + (":min"));
            onLineTime =onLineTime + countMin;
            gameinfo.saveInt("onLineTime",onLineTime);
            Logger.d("已经在线时间：" + gameinfo.loadInt("onLineTime") + (":min"));
        } catch (ParseException e) {
            e.printStackTrace();
        }

    }

    /**
     * 普通登录
     */
    public  void gameViewLogin(String useraccount, String password, String game_id, JsonCallback jsonCallback) {
        // Plain account login; the result goes straight to the caller's callback.
        gameViewAPI.login(useraccount, password, game_id, jsonCallback);
    }

    /**
     * Lets the login activity and popups reach the callback registered by the last login entry
     * point.
     */
    public static GameViewSdkCallback getLoginCallback() {
        Logger.d("getLoginCallback", "getLoginCallback");
        return loginCallback;
    }
    public static PermissionsActivity.permissionCallback getPermissionCallback() {
        return  permissionCallback;
    }
    /**
     * 切换账号
     */
    public static synchronized void switchAccount(final Activity activitycontext, GameViewSdkCallback logincallback) {
        // Opens the login screen in "Login" mode with request code 0 for an account switch; the
        // fade transition replaces the default activity animation.
        loginCallback = logincallback;
        SDKConfig.setFragmnetTag(1);
        Intent intent = new Intent(activitycontext, GameViewLoginActivity.class);
        intent.putExtra("Action", "Login");
        activitycontext.startActivityForResult(intent,0);
        activitycontext.overridePendingTransition(android.R.anim.fade_in,
                android.R.anim.fade_out);

    }
    /**
     * 登录
     */
    public static synchronized void  startLogin(final Activity activitycontext, final GameViewSdkCallback  logincallback) {
        // When Support is configured, its language is set from the SDK language: 1 gives zh_CN, 2
        // gives zh_TW, 3 gives en, 4 gives th, and 5 also gives en.
        if ((SDKConfig.getApiKey() != null) && (SDKConfig.getDOMAIN() != null) && (SDKConfig.getAppId() != null)) {
            if (SDKConfig.getLang() == 1) {
                Support.setSDKLanguage("zh_CN");
            }if (SDKConfig.getLang() == 2) {
                Support.setSDKLanguage("zh_TW");
            }if (SDKConfig.getLang() == 3) {
                Support.setSDKLanguage("en");
            }if (SDKConfig.getLang() == 4) {
                Support.setSDKLanguage("th");
            }  if (SDKConfig.getLang() == 5) {
                Support.setSDKLanguage("en");
            }
        }
        // Registers the callback before the activity starts so the login screen can report through
        // getLoginCallback().
        loginCallback = logincallback;
        SDKConfig.setFragmnetTag(1);
        Intent intent = new Intent(activitycontext, GameViewLoginActivity.class);
        intent.putExtra("Action", "startLogin");
        activitycontext.startActivityForResult(intent,0);
        activitycontext.overridePendingTransition(android.R.anim.fade_in,
                android.R.anim.fade_out);

    }

    public static synchronized void gameStartLogin(final Activity context, final GameViewSdkCallback loginCallbacks) {

        // Auto-login from stored credentials. It proceeds only when the stored "AuToken",
        // Base64-decoded, equals MemberIDN followed by this device's pseudo id. For example,
        // MemberIDN 1234 and device id "abc" require the decoded text "1234abc". Otherwise, or on
        // any exception, the regular login screen opens.
        final GameInfo gameInfo = new GameInfo(context);
        loginCallback = loginCallbacks;
        String iMEIDString = null;
        int KEY_MemberIDN;
        try {
            iMEIDString = GameUUID.getUniquePsuedoID(context);
            Logger.d("getUniquePsuedoID: " + iMEIDString);
            KEY_MemberIDN = gameInfo.loadInt("MemberIDN");
            Logger.d(KEY_MemberIDN + "");
            String KEY_GAMECODE = KEY_MemberIDN + iMEIDString;
            String KEY_AUTOKEN = gameInfo.loadString("AuToken");
            // The decode uses the platform's default charset to turn the bytes back into a string,
            // so the comparison is text against text.
            String dncodstr = new String(Base64.decode(KEY_AUTOKEN.getBytes(), Base64.DEFAULT));
            Logger.d(dncodstr + KEY_GAMECODE);
            if ((dncodstr.equals(KEY_GAMECODE))) {
                // The bundle gathers the stored session fields that the success callback delivers
                // to the game.
                final Bundle bundle = new Bundle();
                final String KEY_LoginID = gameInfo.loadString("LoginID");
                String KEY_BalancePoint = gameInfo.loadString("BalancePoint");
                String KEY_GameId = gameInfo.loadString("GameID");
                String KEY_Token = gameInfo.loadString("Token");
                String KEY_logIDN = gameInfo.loadString("logIDN");

                final String FacebookId = gameInfo.loadString("facebookid");
                String FacebookName = gameInfo.loadString("FacebookName");
                String GoogleGameName = gameInfo.loadString("GameUserName");
                bundle.putString("facebookid", FacebookId);
                bundle.putString("FacebookName", FacebookName);
                bundle.putString("GameUserName", GoogleGameName);
                boolean facebookflage = gameInfo.loadBoolean("FackbookLogin");

                boolean googleflage = gameInfo.loadBoolean("GoogleLogin");
                String guestloginFlag = gameInfo.loadString("GuestLogin");

                bundle.putString("LoginID", KEY_LoginID);
                bundle.putString("BalancePoint", KEY_BalancePoint);
                bundle.putString("GameID", KEY_GameId);
                bundle.putInt("MemberIDN", KEY_MemberIDN);
                bundle.putString("Token", KEY_Token);
                bundle.putString("logIDN", KEY_logIDN);
                bundle.putBoolean("FackbookLogin", facebookflage);
                bundle.putBoolean("GoogleLogin", googleflage);
                // The member id goes into SDKConfig and becomes the AppsFlyer customer user id
                // before any login event is tracked.
                SDKConfig.setIdn(KEY_MemberIDN);
                AppsFlyerLib.getInstance().setCustomerUserId(SDKConfig.getIdn() + "");
                final GamePopuDialog dialog = new GamePopuDialog(context);
                // Guest sessions are those without the Facebook or Google flag whose stored
                // "GuestLogin" equals "GuestLogin"; they are counted so that repeated guest
                // auto-logins lead to a bind prompt.
                if (!googleflage && !facebookflage && guestloginFlag.equals("GuestLogin")) {
                    int guestcount = gameInfo.loadInt("guestCount");
                    // A stored count of 3 still logs in directly and stores 4; the next guest
                    // auto-login sees 4 > 3 and shows the prompt. This branch does not increment
                    // the count, so the prompt comes back on every later guest auto-login.
                    if (guestcount > 3) {
                        dialog.setDialogCallback(new DialogCallback() {
                            @Override
                            public void Yes(Bundle bundle1) {
                                // Choosing to bind opens the login screen in "Binding" mode and
                                // finishes the calling activity.
                                Intent intent = new Intent(context, GameViewLoginActivity.class);
                                intent.putExtra("Action", "Binding");
                                context.startActivityForResult(intent,0);
                                context.finish();
                                context.overridePendingTransition(android.R.anim.fade_in,
                                        android.R.anim.fade_out);
                            }

                            @Override
                            public void No(Bundle bundle1) {
                                // Choosing to keep playing first runs the login banner sequence
                                // and only then dismisses the popup and reports success with the
                                // stored-session bundle, not with the bundle the dialog passes in.
                                getInstance().showAdView(context, new Runnable() {
                                    @Override
                                    public void run() {
                                        if (GamePopuDialog.popupWindows != null) {
                                            GamePopuDialog.popupWindows.dismiss();
                                        }
                                        getLoginCallback().onSucess(bundle);
                                        doevent(context, "Login", "Guest", KEY_LoginID, KEY_MemberIDN);
                                        GameUtlis.getInstance(context).showToast(String.format(LangConfig.getInstance().findMessage("gameview.login.success"), KEY_LoginID),Toast.LENGTH_SHORT);
                                        context.finish();
                                    }
                                });
                            }

                            @Override
                            public void onCancle() {
                                 // Cancelling reports to the callback passed into this call
                                 // directly, not through the static field.
                                 loginCallbacks.onCancel();
                                context.finish();
                            }
                        });

                        dialog.initPopupWindow(LangConfig.getInstance().findMessage("gameview.hit.guestuser"),
                                LangConfig.getInstance().findMessage("guest.bind.go"),
                                LangConfig.getInstance().findMessage("guest.game.go"));
                        dialog.showDialog(context.getWindow().getDecorView().findViewById(android.R.id.content));
                    } else {
                        // Counts this guest auto-login before the banners are shown.
                        gameInfo.saveInt("guestCount", gameInfo.loadInt("guestCount") + 1);
                        getInstance().showAdView(context, new Runnable() {
                            @Override
                            public void run() {
                                context.finish();
                                // The event type defaults to "GV". The Facebook flag gives "FB",
                                // and the Google flag, checked last, wins when both are set.
                                String type = "GV";
                                if (facebookflage) {
                                    type = "FB";
                                }
                                if (googleflage) {
                                    type = "google";
                                }
                                doevent(context, "Login", type, KEY_LoginID, KEY_MemberIDN);
                                Logger.d(type);
                                getLoginCallback().onSucess(bundle);
                                GameUtlis.getInstance(context).showToast(String.format(LangConfig.getInstance().findMessage("gameview.login.success"), KEY_LoginID),Toast.LENGTH_SHORT);
                            }
                        });
                    }
                } else {
                    // Non-guest sessions also increment the stored guest counter before showing
                    // banners.
                    gameInfo.saveInt("guestCount", gameInfo.loadInt("guestCount") + 1);
                    getInstance().showAdView(context, new Runnable() {
                        @Override
                        public void run() {
                            context.finish();
                            String type = "GV";
                            if (facebookflage) {
                                type = "FB";
                            }
                            if (googleflage) {
                                type = "google";
                            }
                            doevent(context, "Login", type, KEY_LoginID, KEY_MemberIDN);
                            Logger.d(type);
                            getLoginCallback().onSucess(bundle);
                            GameUtlis.getInstance(context).showToast(String.format(LangConfig.getInstance().findMessage("gameview.login.success"), KEY_LoginID),Toast.LENGTH_SHORT);
                        }
                    });
                }
            } else {
                SWstartLogin(context);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.d("Exception");
            SWstartLogin(context);
        }

    }
    /**
     * Fallback login screen in "Login" mode, used when no valid stored session exists.
     */
    private static void SWstartLogin(Activity context) {
        SDKConfig.setFragmnetTag(1);
        Intent intent = new Intent(context, GameViewLoginActivity.class);
        intent.putExtra("Action", "Login");
        context.startActivityForResult(intent,0);
        context.overridePendingTransition(android.R.anim.fade_in,
                android.R.anim.fade_out);
    }

    //绑定账号
    public  void binding(String useraccount, String password, String game_id, String deviceid,final JsonCallback jsonCallback) {
        // Binds a device or guest account to the given credentials through the server.
        gameViewAPI.bind(useraccount, password, game_id, deviceid, jsonCallback);
    }

    //reg 注册
    public void reg(String fbid, String useraccount, String password, String game_id, final JsonCallback jsonCallback) {

        // Registers an account, passing the fbid value along with the credentials.
        gameViewAPI.reg(fbid, useraccount, password, game_id, jsonCallback);

    }

//修改密码
    public void ResetPw(String useraccount, String Password, String ChkNo, final JsonCallback jsonCallback) {
        // Sends the new password together with the check number to the server.
        gameViewAPI.restPwd(useraccount, Password, ChkNo, jsonCallback);
    }
    public void Forget(String useraccount, String gameid, final JsonCallback jsonCallback) {
        // Starts the forgotten-password request for the account and game.
        gameViewAPI.forget(useraccount, gameid, jsonCallback);
    }

    /**
     * Shows the in-game notice banners with nothing to run afterwards, saving a marker string
     * first; any exception from showing them is swallowed.
     */
    public void startBoard(final Activity activity) {
        gameinfo.saveString("startBoard","游戏内公告调用");
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
            }
        };
        try {
            popViewBoard(activity, runnable);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Shows in-game banners only when a configuration is loaded and enables them. A null or empty
     * list, or no configuration at all, runs the continuation at once, so the caller's follow-up
     * always happens on these paths.
     */
    public void popViewBoard(final Activity activity,Runnable runnable) {
        final AtomicInteger atomicInteger = new AtomicInteger();
        if (gameInfoBean != null && gameInfoBean.getData().isShowInGameBanner()) {
            if (gameInfoBean.getData().getInGameBanner() == null || gameInfoBean.getData().getInGameBanner().size() <= 0) {

                Logger.d("登录广告后台未配置");
                runnable.run();
            } else {
                Logger.d("show ad:" + atomicInteger + " size:" + gameInfoBean.getData().getInGameBanner().size());
                showAdBoard(activity, atomicInteger, runnable);
            }
        } else {
            Logger.d("登录广告后台未配置");
            runnable.run();
        }
    }

    //展示广告
    public void showAdView(final Activity activity, Runnable runnable) {
        // Entry used by auto-login: its continuation, which finishes login, runs after the login
        // banners are handled.
        Logger.d("开始显示登录广告");
        popView(activity, runnable);
    }

    //展示广告
    public void popView(final Activity activity, Runnable runnable) {

        // The index starts at 0 and is shared by the recursive showAd calls and their popup
        // callbacks.
        final AtomicInteger atomicInteger = new AtomicInteger();
        if (gameInfoBean != null && gameInfoBean.getData().isShowBanner()) {
            if (gameInfoBean.getData().getBanner().size() <= 0) {

                Logger.d("登录广告后台未配置");
                runnable.run();
            } else {
                Logger.d("show ad:" + atomicInteger + " size:" + gameInfoBean.getData().getBanner().size());
                showAd(activity, atomicInteger, runnable);
            }
        } else {
            Logger.d("登录广告后台未配置");
            runnable.run();
        }
    }

    /**
     * Walks the login banners from the shared index. A banner whose URL key holds today's date
     * (yyyyMMdd) is skipped. Otherwise its cached image is shown, and the popup's onFial or
     * onCancel moves to the next banner or, after the last one, runs the continuation. popView
     * guarantees the list is not empty before the first call.
     */
    private void showAd(final Activity activity,final AtomicInteger atomicInteger,final Runnable runnable) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        Date date = new Date();
        String ndate = sdf.format(date);
        // The stored value under each banner URL is a date written by onFial, so a banner
        // dismissed that way stays hidden for the rest of that calendar day. For example, with
        // banners A and B and today's date stored under A, the index moves to 1 and B is shown.
        if (ndate.equals(gameinfo.loadString(gameInfoBean.getData().getBanner().get(atomicInteger.get()).getBannerURL()))) {
            if (gameInfoBean.getData().getBanner().size() > atomicInteger.get() + 1) {
                atomicInteger.incrementAndGet();
                showAd(activity, atomicInteger,runnable) ;
            } else {
                runnable.run();
            }
        } else {
            // When the current image is not cached, the continuation runs at once and any later
            // banners are not shown.
            if (GameLruCache.getInstance().getImg(gameInfoBean.getData().getBanner().get(atomicInteger.get()).getBannerURL()) != null) {
                GameUtlis.getInstance(activity).showPopuBanner(activity.getWindow().getDecorView().findViewById(android.R.id.content), GameLruCache.getInstance().getImg(gameInfoBean.getData().getBanner().get(atomicInteger.get()).getBannerURL()), new GameViewSdkCallback() {
                    @Override
                    public void onSucess(Bundle bundle) {
                        // A tap only opens the banner's redirect target; this callback neither
                        // advances the index nor runs the continuation.
                        startJmp(activity,gameInfoBean.getData().getBanner().get(atomicInteger.get()).getRedirectURL(),gameInfoBean.getData().getBanner().get(atomicInteger.get()).getBannerType());
                    }

                    @Override
                    public void onFial() {
                        Date date = new Date();
                        String szURL = new SimpleDateFormat("yyyyMMdd").format(date);
                        // Saves today's date under this banner's URL so the date check above skips
                        // it until the date changes.
                        gameinfo.saveString(gameInfoBean.getData().getBanner().get(atomicInteger.get()).getBannerURL(), szURL);
                        if (gameInfoBean.getData().getBanner().size() > atomicInteger.get() + 1) {
                            Logger.d("onFial" + atomicInteger.get());
                            atomicInteger.incrementAndGet();
                            showAd(activity, atomicInteger,runnable) ;
                        } else {
                            runnable.run();
                        }
                    }

                    @Override
                    public void onCancel() {
                        // A cancel moves on like onFial but saves no date, so the banner shows
                        // again next time.
                        if (gameInfoBean.getData().getBanner().size() > atomicInteger.get() + 1) {
                            Logger.d("onFial" + atomicInteger.get());
                            atomicInteger.incrementAndGet();
                            showAd(activity, atomicInteger,runnable) ;
                        } else {
                            runnable.run();
                        }
                    }
                });
            } else {
                runnable.run();
            }
        }
    }

    /**
     * Same date-keyed walk as showAd over the in-game list. Skip dates are keyed by URL, so a URL
     * that appears in both lists shares one skip date.
     */
    private void showAdBoard(final Activity activity,final AtomicInteger atomicInteger,final Runnable runnable) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        Date date = new Date();
        String ndate = sdf.format(date);
        if (ndate.equals(gameinfo.loadString(gameInfoBean.getData().getInGameBanner().get(atomicInteger.get()).getBannerURL()))) {
            if (gameInfoBean.getData().getInGameBanner().size() > atomicInteger.get() + 1) {
                atomicInteger.incrementAndGet();
                showAdBoard(activity, atomicInteger,runnable) ;
            } else {
                runnable.run();
            }
        } else {
            if (GameLruCache.getInstance().getImg(gameInfoBean.getData().getInGameBanner().get(atomicInteger.get()).getBannerURL()) != null) {
                GameUtlis.getInstance(activity).showPopuBanner(activity.getWindow().getDecorView().findViewById(android.R.id.content), GameLruCache.getInstance().getImg(gameInfoBean.getData().getInGameBanner().get(atomicInteger.get()).getBannerURL()), new GameViewSdkCallback() {
                    @Override
                    public void onSucess(Bundle bundle) {
                        startJmp(activity,gameInfoBean.getData().getInGameBanner().get(atomicInteger.get()).getRedirectURL(),gameInfoBean.getData().getInGameBanner().get(atomicInteger.get()).getBannerType());
                    }

                    @Override
                    public void onFial() {
                        Date date = new Date();
                        String szURL = new SimpleDateFormat("yyyyMMdd").format(date);
                        gameinfo.saveString(gameInfoBean.getData().getInGameBanner().get(atomicInteger.get()).getBannerURL(), szURL);
                        if (gameInfoBean.getData().getInGameBanner().size() > atomicInteger.get() + 1) {
                            Logger.d("onFial" + atomicInteger.get());
                            atomicInteger.incrementAndGet();
                            showAdBoard(activity, atomicInteger,runnable) ;
                        } else {
                            runnable.run();
                        }
                    }

                    @Override
                    public void onCancel() {
                        if (gameInfoBean.getData().getInGameBanner().size() > atomicInteger.get() + 1) {
                            Logger.d("onFial" + atomicInteger.get());
                            atomicInteger.incrementAndGet();
                            showAdBoard(activity, atomicInteger,runnable) ;
                        } else {
                            runnable.run();
                        }
                    }
                });
            } else {
                runnable.run();
            }
        }
    }

    /**
     * 游客登录
     */
    public  void getGuestAccount(String game_id, final JsonCallback jsonCallback) {
        // Asks the server to create or return a guest account for the game.
        gameViewAPI.getGuestAccount(game_id, jsonCallback);

    }

    //更新 idn
    public static void updateIdn(int iLang) {
        // Stores the given value in the static idn field.
        idn = iLang;
    }

    /**
     * Buttontype 1 opens szURL as a URI. Buttontypes 0 and 2 treat szURL as a package name: the
     * app is launched when installed, and otherwise a market details URI for it is opened. Any
     * other type does nothing, and startup exceptions are printed and swallowed.
     */
    private static void startJmp(Activity activity,String szURL,int buttontype) {
        try {

            if (buttontype == 1) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(szURL));
                activity.startActivity(intent);
            }
            if (buttontype == 0||buttontype == 2) {
                PackageManager packageManager = activity.getApplicationContext().getPackageManager();
                Intent intent = packageManager.getLaunchIntentForPackage(szURL);
                if (intent != null) {
                    activity.startActivity(intent);
                } else {
                    Intent it = new Intent(Intent.ACTION_VIEW);
                    it.setData(Uri.parse("market://details?id="+szURL));
                    activity.startActivity(it);
                }
            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 支付
     */
    public synchronized static void startPay(Activity ac, String appId,String serverId, int productId, String roleId, PayResultCallback payResultCallback) {
        // Payment is refused, with callback values -1, "Error", -1 and an "Error" toast, until a
        // SendGameData response has set the pay tag to "Success". Otherwise the callback is
        // stored, a fresh singleton is created, and the product list is requested with the zone
        // and role names SendGameData saved.
        if (SDKConfig.getPayTag()!=null&&SDKConfig.getPayTag().equals("Success")){
            GameViewSDK.payResultCallback = payResultCallback;
            GameViewSDK.init(ac);
            GameViewSDK.getInstance().getProductList(ac, appId, SDKConfig.getZone_name(), serverId, SDKConfig.getRole_name(), productId, roleId,payResultCallback);
        } else{
            payResultCallback.payResultCallback(-1,"Error",-1);
            GameUtlis.getInstance(ac).showToast("Error");
        }
    }

    //获取商品列表
    private void getProductList(Activity ac, String appId, String zone_name, String serverId, String role_name, int productId, String roleId,PayResultCallback payResultCallback) {
        // Argument order matters: the zone name goes into GamePayObj's role_id slot, the role name
        // into extra, and roleId into user_id. The app id serves as both the id and the key. The
        // object travels in the bundle under its class name.
        String gv_appid = SDKConfig.getGv_AppId();
        String GamePayObjKey = SDKConfig.getGv_AppId();
        String server_id = serverId;
        String user_id = roleId;
        String extra = role_name;
        String role_id = zone_name;
        GamePayObj GamePayObj = new GamePayObj(gv_appid, GamePayObjKey, appId, server_id, productId, user_id, extra, role_id);
        Bundle bun = new Bundle();
        bun.putSerializable(GamePayObj.class.getName(), GamePayObj);
        loadProductList(ac, productId, bun,payResultCallback);

    }

    /**
     * Reuses the existing dialog, or creates one for this activity; it can be cancelled by the
     * user.
     */
    private void showCustomProgrssDialog(Activity ac) {
        if (progressDialog == null) {
            progressDialog = GameProgrssDialog.createProgrssDialog(ac);
        }
        if (progressDialog != null) {
            progressDialog.show();
            progressDialog.setCancelable(true);
        }
    }
    /**
     * Clearing the reference makes the next show build a dialog for whatever activity is current
     * then.
     */
    private void hideCustomProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
    private void loadProductList(final Activity ac, final int productId,final Bundle bunPay, final PayResultCallback payResultCallback) {
        // Online minutes and member id are read before the request, so the unlock decision below
        // uses values from when the request started.
        int onLineTime =  gameinfo.loadInt("onLineTime");
        int idn = gameinfo.loadInt("MemberIDN");
        String udid =GameUUID.getUniquePsuedoID(ac);
        showCustomProgrssDialog(ac);
        gameViewAPI.loadPayList(udid, idn,productId, new JsonCallback<PayListBeans>() {
            @Override
            public void onSuccess(PayListBeans payListBeans) {
                hideCustomProgressDialog();
                // Only a response with code 1000 counts as success; any other response gets the -1
                // "Error" callback and a localized toast.
                if (payListBeans != null && payListBeans.getCode() == 1000) {
                    Logger.d("产品列表请求成功");
                    try {
                        bunPay.putString("product_name", payListBeans.getData().getProduct_name());
                        bunPay.putString("product_desc", payListBeans.getData().getProduct_desc());
                        // A missing pay list ends processing with an error callback. Exceptions
                        // thrown while reading product data are printed and processing continues.
                        if(payListBeans.getData().getPay_list()==null){

                            payResultCallback.payResultCallback(-1,"Error",-1);
                            return;
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    // Turns each pay entry into a map of pay_type and product_id, wrapped in
                    // SerializableList so the bundle can carry it to the pay screens.
                    List<Map<String, Object>> ProductListInfo = new ArrayList<Map<String, Object>>();
                    try {
                        for (int i = 0; i < payListBeans.getData().getPay_list().size(); i++) {
                            Map<String, Object> productMap = new HashMap<String, Object>();
                            productMap.put("pay_type", payListBeans.getData().getPay_list().get(i).getPay_type());
                            productMap.put("product_id", payListBeans.getData().getPay_list().get(i).getProduct_id());
                            ProductListInfo.add(productMap);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    SerializableList  serializableList = new SerializableList();
                    serializableList.setList(ProductListInfo);
                    Logger.d(serializableList.toString());
                    bunPay.putSerializable("ProductListInfo",serializableList);

                    // The "mface360" pay type opens GameViewPay2 directly, and the "google" block
                    // below then does not apply.
                    if(SDKConfig.getGv_paytype().equals("mface360")){
                        Logger.d("开始第三方支付");
                        new GameViewPay2(ac, GameResUtils.getResId(ac, "Dialog_Fullscreen", "style")).showPay(bunPay).show();
                    }

                    int Gamelevel = SDKConfig.getGamelevel();
                    // The unlock section is read for every successful response, before the pay
                    // type is checked.
                    final boolean GooglePayUnlock = payListBeans.getData().getUnlockThirdParty().isUnlock();
                    Logger.d(""+GooglePayUnlock);
                    if(SDKConfig.getGv_paytype().equals("google")){
                        if(GooglePayUnlock){
                            int GooglePayUnlockLevel =payListBeans.getData().getUnlockThirdParty().getUnlockLevel();
                            int GooglePayUnlockTime  =payListBeans.getData().getUnlockThirdParty().getUnlockTime();
                            int LastGooglePayLevel =payListBeans.getData().getUnlockThirdParty().getUnlockPaidUserLevel();
                            Logger.d("总开关"+GooglePayUnlock+
                                    "-特定等级:"+GooglePayUnlockLevel+
                                    "-在线时间:"+GooglePayUnlockTime+
                                    "-以前的付费用户等级："+LastGooglePayLevel+
                                    "-游戏等级:"+Gamelevel);

                            // The member id counts as unlocked only when the server's unlock id
                            // list contains it.
                            int UnlockID = payListBeans.getData().getUnlockThirdParty().getUnlockID() != null ? payListBeans.getData().getUnlockThirdParty().getUnlockID().size() : 0;
                            if(payListBeans.getData().getUnlockThirdParty().getUnlockID()!=null&&UnlockID>0){
                                Logger.d(""+payListBeans.getData().getUnlockThirdParty().getUnlockID().contains(idn));
                                if( payListBeans.getData().getUnlockThirdParty().getUnlockID().contains(idn)){
                                    isUnlockID = true;
                                }
                            }else {
                                isUnlockID =false;
                            }
                            Logger.d("google特定条件支付方式选择");
                            // A nonzero paid-user level at or below the game level opens the
                            // selection dialog. Otherwise the else-if below, whose condition is
                            // exactly the complement, checks the unlock level, then the unlock id,
                            // then online minutes. For example, with paid level 0, unlock level
                            // 30, game level 25, unlock time 120 and 150 online minutes, the time
                            // rule opens the selection; with 90 minutes, GooglePayActivity opens
                            // directly.
                            if((LastGooglePayLevel!=0)&&LastGooglePayLevel<=Gamelevel){
                                showPaySelect(ac, bunPay,payResultCallback);
                            }
                            else if (Gamelevel < LastGooglePayLevel || LastGooglePayLevel == 0) {
                                if(GooglePayUnlockLevel<=Gamelevel){
                                    showPaySelect(ac, bunPay,payResultCallback);
                                } else if(isUnlockID) {
                                    showPaySelect(ac, bunPay,payResultCallback);
                                }else if(onLineTime>=GooglePayUnlockTime){
                                    showPaySelect(ac, bunPay,payResultCallback);
                                } else {
                                    Intent intentd = new Intent(ac, GooglePayActivity.class);
                                    intentd.putExtras(bunPay);
                                    // Request code 1000 identifies the Google pay result in the
                                    // calling activity.
                                    ac.startActivityForResult(intentd, 1000);
                                }
                            }

                        }else{
                            // When the unlock switch is off, Google pay opens without offering any
                            // other method.
                            Logger.d("直接开启Google支付");
                                 Intent intentd = new Intent(ac, GooglePayActivity.class);
                                 intentd.putExtras(bunPay);
                                 ac.startActivityForResult(intentd, 1000);
                        }
                    }
                }  else {
                    payResultCallback.payResultCallback(-1,"Error",-1);
                    GameUtlis.getInstance(ac).showToast(LangConfig.getInstance().findMessage("gameview.data.err"));
                }
            }

            @Override
            public void onFailure(AppException e) {
                hideCustomProgressDialog();
                payResultCallback.payResultCallback(-1,"Error",-1);
            }
        });
    }
    public void payOrder(String product_id, String server_id, int pay_channel, String user_id, String product_name, String product_desc, String itemId, String amount, String pay_code,
                         String other ,final JsonCallback jsonCallback) {
        // Creates a server order; the parameters pass through unchanged.
        gameViewAPI.payOrder(product_id, server_id, pay_channel, user_id, product_name, product_desc, itemId, amount, pay_code, other, jsonCallback);
    }
    public GamePayObj getGamePayObj(String iGameId) {

        // Returns null when no pay object was stored under this key.
        return cacheGamePayObj.get(iGameId);
    }


    // 支付方式的选择dialog
    private void showPaySelect(final Activity ac, final Bundle bundlePay,final PayResultCallback payResultCallback) {
        // Yes opens Google pay, No opens GameViewPay2 with the same bundle, and cancel reports -1,
        // "Cancale", -1 to the pay callback.
        GameSelectPay GameSelectPay = new GameSelectPay(ac);
        GameSelectPay.setDialogCallback(new DialogCallback() {
            @Override
            public void Yes(Bundle bundle) {
                Intent intent1 = new Intent(ac, GooglePayActivity.class);
                intent1.putExtras(bundlePay);
                ac.startActivityForResult(intent1, 1000);
            }

            @Override
            public void No(Bundle bundle) {
                new GameViewPay2(ac, GameResUtils.getResId(ac, "Dialog_Fullscreen", "style")).showPay(bundlePay).show();
            }

            @Override
            public void onCancle() {
                payResultCallback.payResultCallback(-1,"Cancale",-1);
            }
        });
        GameSelectPay.showBanner(ac.getWindow().getDecorView().findViewById(android.R.id.content));
    }
    //==========appsflay

    public  static  void doevent(Activity context, String Action, String logintype, String id, int idn){

        // Sends a "GV_Login" AppsFlyer event. The keys are sent exactly as written, including the
        // trailing space in "GV_Type ", so renaming one produces a different event property.
        Map<String, Object> eventValue = new HashMap<String, Object>();
        eventValue.put("GV_Action", Action);
        eventValue.put("GV_Type ", logintype);
        eventValue.put("GV_ID", id);
        eventValue.put("GV_IDN", idn);
        Logger.d("GV_Login,doevent");
        AppsFlyerLib.getInstance().trackEvent(context, "GV_Login", eventValue);

    }


    //platform login

    public void platformlogin(String platformuserid, String plalformtoken, String useraccount, String password, String name, String gmail,final JsonCallback jsonCallback){
        // Logs in with an external platform's user id and token plus account fields.
        gameViewAPI.platLogin(platformuserid, plalformtoken, useraccount, password, name, gmail,jsonCallback);
    }

    //google
    public static GoogleCalls getGoogleCalls(Activity context) {
        // The first activity passed in is kept, and later calls return the same instance even for
        // other activities.
        if (googleCalls == null) {
            googleCalls = new GoogleCalls(context);
        }
        return googleCalls;
    }

    public void googleResultCallBack(String gamecode, int pay, String id, String num, String type,String orderID, String googlepSource ,final JsonCallback jsonCallback){
        // Reports a Google purchase result to the server for verification.
        gameViewAPI.googleResultCallBack(gamecode, pay, id, num, type, orderID, googlepSource,jsonCallback);
    }

    public void logPayResult(Context context, String orderId, String currencyCode, String price) {
        try {
            Context ac = context.getApplicationContext();
            Bundle bundle = new Bundle();
            bundle.putString("fb_currency", currencyCode);
            bundle.putString("fb_content" + "_type", "currency");
            bundle.putString("fb_content" + "_id",orderId);
        }catch (Exception e){
            e.printStackTrace();
            return;
        }
        try{
            // Tracks a "GV-Google-Pay" AppsFlyer event with the order id and currency code under
            // the current member id; any exception is ignored.
            AppsFlyerLib.getInstance().setCustomerUserId(SDKConfig.getIdn()+"");
            Map<String, Object> eventValue = new HashMap<String, Object>();
            eventValue.put("GV_RefID", orderId);
            eventValue.put("GV_Google_Pay_Currency_code", currencyCode);
            AppsFlyerLib.getInstance().trackEvent(context, "GV-Google-Pay", eventValue);

        }catch (Exception e){
        }
    }
    public void getGCM(String GCM,String gamecode,final StringCallback stringCallback){
        // Registers the push token for the game with the server.
        gameViewAPI.GCM(GCM, gamecode,stringCallback);

    }

    /**
     * 提供给外部 开启GCM push
     *
     */
    public static void startGcm(Activity  context, String senderid, String  gameId) {
        // Constructing GameViewGCMSupport starts push setup; no reference to it is kept.
        new GameViewGCMSupport(context, gameId, senderid);
    }

    //SendGameData
    public void SendGameData(Activity activity, String zone_id, String zone_name, String serverId, String role_name, String game_level) {

        // Stores the game level, role name and zone name for the pay flow. A non-numeric
        // game_level throws NumberFormatException here, before anything else happens.
        SDKConfig.setGamelevel(Integer.parseInt(game_level));
        SDKConfig.setRole_name(role_name);
        SDKConfig.setZone_name(zone_name);
        Logger.d("getLoginFlag"+SDKConfig.getLoginFlag());
        // An auto-login session ("Login_Auto") reports the login with role data and the device id;
        // other sessions report through gvAgain with the member id and stored logIDN. Both paths
        // end with the pay tag set to "Success" after a server reply of code 1000.
        if ((SDKConfig.getLoginFlag()!=null)&&(SDKConfig.getLoginFlag().equals("Login_Auto"))){
            gameViewAPI.tracklogin(zone_id, zone_name, serverId, role_name, game_level,GameUUID.getUniquePsuedoID(activity), new JsonCallback<SendGameDatas>() {
                @Override
                public void onSuccess(SendGameDatas sendGameDatas) {
                    if(sendGameDatas.code==1000){
                        gameinfo.saveString("SendGameData","验证角色信息调用");
                        gameViewAPI.getGooglearchievement(new JsonCallback<GoogleAc>() {
                            @Override
                            public void onSuccess(final GoogleAc result) {
                                // On this path the pay tag is set only once the achievement
                                // request has succeeded as well, so a failed achievement request
                                // keeps payment refused.
                                SDKConfig.setGamelevel(Integer.parseInt(game_level));
                                SDKConfig.setPayTag("Success");
                                if(result.getCode()==1000){
                                    try {
                                        // Achievements are unlocked only when the server sends a
                                        // non-empty list. The Google connection callback unlocks
                                        // each one whose required level is at or below the game
                                        // level; for example, with level "12" and requirements 10
                                        // and 15, only the first is unlocked.
                                        if(result.getData_Achievement()!=null&&result.getData_Achievement().isHaveAchievement()&&result.getData_Achievement().getAchievements().size()!=0){
                                            getGoogleCalls(activity).startConnect(new GoogleCalls.GoogleAccountCallback() {
                                                @Override
                                                public void postGoogleAccount(GoogleCalls.GoogleAccount googleAccount) {
                                                    for (int i =0;i<result.getData_Achievement().getAchievements().size();i++){
                                                        try{
                                                            String ac = result.getData_Achievement().getAchievements().get(i).getAchievement();
                                                            int level = result.getData_Achievement().getAchievements().get(i).getRequireLevel();
                                                            String ID = result.getData_Achievement().getAchievements().get(i).getAchievementID();
                                                            Logger.d(ac + ":"+level+":" + ID+"Googlear");
                                                            if(level<=Integer.parseInt(game_level)){
                                                                getGoogleCalls(activity).achievements(ID);
                                                            }
                                                        }catch (Exception e){
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                }
                                            },null);
                                        }
                                        // Opens the achievement board after its own Google
                                        // connection; a missing achievement section throws inside
                                        // the try and is printed.
                                        if (result.getData_Achievement().isShowAchievementBoard()){
                                            getGoogleCalls(activity).startConnect(new GoogleCalls.GoogleAccountCallback() {
                                                @Override
                                                public void postGoogleAccount(GoogleCalls.GoogleAccount googleAccount) {
                                                    getGoogleCalls(activity).achievementsShow(activity);
                                                }
                                            },null);
                                        }
                                    }catch (Exception e){
                                      e.printStackTrace();
                                    }
                                }
                            }

                            @Override
                            public void onFailure(AppException e) {

                            }
                        });
                    }
                }

                @Override
                public void onFailure(AppException e) {
                }
            });
        }else{
            Logger.d("gvAgain");
            gameViewAPI.gvAgain(SDKConfig.getIdn(),gameinfo.loadString("logIDN"),zone_id,zone_name,serverId,role_name,game_level, new JsonCallback<SendGameDatas>() {
                @Override
                public void onSuccess(SendGameDatas sendGameDatas) {
                    if(sendGameDatas.code ==1000){
                        SDKConfig.setPayTag("Success");
                    }
                }

                @Override
                public void onFailure(AppException e) {

                }
            });
        }


    }
    /**
     * Reply shape shared by the tracking calls; code 1000 means success for every call in this
     * class that reads it.
     */
    public class SendGameDatas {
        public int code;
        public String  message ;
    }

   public static void setDomain(String  domain) {
         // Changes the static domain on GameViewAPI, which affects every API client.
         GameViewAPI.domain=domain;
    }


    //在线时间
    public void getCurrentTime(Context context) {
        // Saves the session start time in the "yyyy-MM-dd HH:mm:ss" format that getEndTime parses;
        // the two patterns must stay identical.
        GameInfo gameInfo = new GameInfo(context) ;
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date curDate = new Date(System.currentTimeMillis());//获取当前时间

        String strDate = sDateFormat.format(curDate);
        gameInfo.saveString("CurrentTime",strDate);
        Logger.d("开始统计在线时间："+strDate);
    }
    /**
     * Adds the minutes since the last getCurrentTime to the stored total.
     */
    public void onStop() {
        //停止统计在线时间
        getEndTime();
    }


    public void GameDoevent(Activity activity, String zone_id, String role_name) {
        // Guards role-creation tracking so any exception is only printed.
        try {
            GameDoevents( activity,  zone_id,  role_name);
        }catch (Exception e  ){
            e.printStackTrace();
        }
    }

    public void GameDoevents(Activity activity, String zone_id, String role_name) {

        // Sends a "GV_CreateRole" AppsFlyer event, then reports the created role to the server
        // with the device id and pay type, saving a marker string on code 1000. Keys are sent as
        // written, including the trailing space in "Game_RoleId ".
        Map<String, Object> eventValue = new HashMap<String, Object>();
        eventValue.put("Game_ZoneId", zone_id);
        eventValue.put("Game_RoleId ", role_name);
        eventValue.put("GV_IDN", SDKConfig.getIdn());
        AppsFlyerLib.getInstance().trackEvent(activity, "GV_CreateRole", eventValue);
        gameViewAPI.getTrackCreateRoles(GameUUID.getUniquePsuedoID(activity), zone_id, role_name, SDKConfig.getGv_paytype(), new JsonCallback<SendGameDatas>() {
            @Override
            public void onSuccess(SendGameDatas sendGameDatas) {
                if(sendGameDatas.code==1000){
                    Logger.d("sendTrackCreateRole_Sucess");
                    gameinfo.saveString("GameDoevent","创建角色追踪成功调用");
                }
            }

            @Override
            public void onFailure(AppException e) {
                Logger.d("sendTrackCreateRole_onFailure");
            }
        });

    }


    /**
     * 提供给外部 GV 帐户绑定 facebook
     *
     */
    public void facebookBind(String userToken, String deviceId, String szMemberAcc, String psd, String gameId, String facebookId, String fbName, JsonCallback jsonCallback) {

        // Links a Facebook identity to a GV account through the server.
        gameViewAPI.facebookBind(userToken, deviceId, szMemberAcc, psd, gameId, facebookId, fbName, jsonCallback);
    }


    public static GameViewFacebookSupport getFacebookSupport(Activity context) {
        // The first activity passed in is kept, and later calls reuse the same support object.
        if ( facebookSupport == null) {
            facebookSupport = new GameViewFacebookSupport(context);
        }
        return facebookSupport;
    }
    public void   advInfo(String advid,final JsonCallback jsonCallback){
        // Requests data for the given advertising id from the server.
        gameViewAPI.getAdvData(advid,jsonCallback);

    }
}
