package com.gv.djc.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.garmelor.api.DbManager;
import com.gv.app.AppContext;
import com.gv.app.R;
import com.gv.djc.model.ScoreRecord;
import com.gv.djc.model.SearchHistoryItem;
import com.gv.djc.ui.LoginUI;
import com.gv.djc.ui.MainUI;
import com.gv.djc.widget.PromptDialog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * 应用工具类
 */
public class AppUtils {

    private static final String TAG = "AppUtils";

    private static ProgressDialog progressDialog;

    private final AppContext appContext;

    private AppUtils(AppContext appContext) {
        this.appContext = appContext;
    }

    public static AppUtils getInstance(Context context) {
        return new AppUtils(getAppContext(context));
    }

    // ---- instance helpers over the application ----

    public boolean isNetworkAvailable() {
        return appContext.isNetworkConnected();
    }

    public int getUserId() {
        return appContext.getUserId();
    }

    public boolean isLoggedIn() {
        return appContext.isLoggedIn();
    }

    public DbManager getCacheId() {
        return appContext.getApiClient();
    }

    public SearchHistoryStore getSearchHistoryStore() {
        return new SearchHistoryStore(appContext.getApiClient());
    }

    public int getRewardPoints() {
        return appContext.getScoreTask().getScore();
    }

    /** The novel search history of the local database. */
    public static class SearchHistoryStore {
        private final DbManager dbManager;

        SearchHistoryStore(DbManager dbManager) {
            this.dbManager = dbManager;
        }

        public List<SearchHistoryItem> getSearchHistory() {
            return dbManager.getNovelSearchHistory();
        }

        public void clearSearchHistory() {
            dbManager.clearNovelSearchHistory();
        }

        public void addSearchHistory(String key) {
            dbManager.saveNovelSearchHistory(key);
        }
    }

    // ---- application access ----

    public static AppContext getAppContext(Context context) {
        // A fragment that is not attached yet passes a null activity: callers test for null.
        return context == null ? null : (AppContext) context.getApplicationContext();
    }

    public static AppContext getAppState(Context context) {
        return getAppContext(context);
    }

    public static AppContext getApplication(Context context) {
        return getAppContext(context);
    }

    public static Activity wrapContext(Activity activity) {
        return activity;
    }

    // ---- init, device and package ----

    /**
     * 获取设备识别码。Without READ_PHONE_STATE (or without a telephony id) the Android id is used,
     * and without that the app's stored id.
     */
    public static String getDeviceId(Context context) {
        String id = null;
        try {
            TelephonyManager tm = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                id = tm.getDeviceId();
            }
        } catch (Exception e) {
            id = null;
        }
        if (id == null || id.length() == 0) {
            id = getAndroidId(context);
        }
        if (id == null || id.length() == 0) {
            // No telephony id and no Android id: the app's own stored id.
            id = getAppContext(context).getAppId();
        }
        return id;
    }

    public static String getDevice(Context context) {
        return getDeviceId(context);
    }

    public static String getDeviceInfo(Context context) {
        return getDeviceId(context);
    }

    /**
     * 获取Android id
     */
    public static String getAndroidId(Context context) {
        return com.b.a.AppUtils.getAndroidId(context);
    }

    public static void logDebug(Context context, String msg) {
        Log.d(TAG, msg);
    }

    // ---- streams ----

    /**
     * Reads the stream to its end and closes it, even if a read throws.
     */
    public static ByteArrayOutputStream readFully(InputStream in) throws IOException {
        return com.b.a.AppUtils.readFully(in);
    }

    public static ByteArrayOutputStream readToBuffer(InputStream in) throws IOException {
        return readFully(in);
    }

    public static ByteArrayOutputStream copyToBuffer(InputStream in) throws IOException {
        return readFully(in);
    }

    /**
     * Copies the whole input into memory, so the returned stream stays readable after the source
     * is closed.
     */
    public static InputStream bufferStream(InputStream input) throws IOException{
        return com.b.a.AppUtils.bufferStream(input);
    }

    public static InputStream toBufferedStream(InputStream input) throws IOException{
        return bufferStream(input);
    }

    // ---- toasts ----

    public static void showToast(Context ctx, String msg) {
        Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * @param duration Toast.LENGTH_SHORT || Toast.LENGTH_LONG
     */
    public static void showToast(Context ctx, String msg, int duration) {
        Toast.makeText(ctx, msg, duration).show();
    }

    public static void showToast(Context ctx, int msgResId) {
        Toast.makeText(ctx, msgResId, Toast.LENGTH_SHORT).show();
    }

    public static void showMessage(Context ctx, String msg) { showToast(ctx, msg); }

    public static void showMessage(Context ctx, int msgResId) { showToast(ctx, msgResId); }

    public static void showToastMessage(Context ctx, String msg) { showToast(ctx, msg); }

    public static void showToastMessage(Context ctx, String msg, int duration) { showToast(ctx, msg, duration); }

    public static void showToastRes(Context ctx, int msgResId) { showToast(ctx, msgResId); }

    public static void showTip(Context ctx, int msgResId) { showToast(ctx, msgResId); }

    public static void showTip(Context ctx, String msg) { showToast(ctx, msg); }

    public static void showTextToast(Context ctx, String msg, int duration) { showToast(ctx, msg, duration); }

    public static void showToastById(Context ctx, int msgResId) { showToast(ctx, msgResId); }

    public static void showMessageText(Context ctx, String msg) { showToast(ctx, msg); }

    public static void showToastText(Context ctx, String msg) { showToast(ctx, msg); }

    /** Shows the points a score event brought. */
    public static void handleScore(ScoreRecord record, Activity activity) {
        if (record == null || activity == null || record.getRecord() == null
                || record.getRecord().length() == 0) {
            return;
        }
        showToast(activity, record.getRecord());
    }

    public static void showScore(ScoreRecord record, Activity activity) { handleScore(record, activity); }

    public static void showScoreRecord(ScoreRecord record, Activity activity) { handleScore(record, activity); }

    public static void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }

    public static void copyToClipboard(Context context, String text, boolean showTip) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setPrimaryClip(ClipData.newPlainText(null, text));
        if (showTip) {
            showToast(context, text);
        }
    }

    // ---- activities ----

    public static void startActivity(Context ctx, Class<?> cls, Intent intent, boolean finish) {
        if (intent == null) {
            intent = new Intent();
        }
        intent.setClass(ctx, cls);
        if (!(ctx instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        ctx.startActivity(intent);
        if (finish && ctx instanceof Activity) {
            ((Activity) ctx).finish();
        }
    }

    public static void startActivity(Context ctx, Class<?> cls) { startActivity(ctx, cls, null, false); }

    public static void startActivity(Context ctx, Class<?> cls, Intent intent) { startActivity(ctx, cls, intent, false); }

    public static void startActivity(Context ctx, Class<?> cls, boolean finish) { startActivity(ctx, cls, null, finish); }

    public static void openActivity(Context ctx, Class<?> cls) { startActivity(ctx, cls, null, false); }

    public static void openActivity(Context ctx, Class<?> cls, Intent intent) { startActivity(ctx, cls, intent, false); }

    public static void openActivity(Context ctx, Class<?> cls, boolean finish) { startActivity(ctx, cls, null, finish); }

    public static void openActivity(Context ctx, Class<?> cls, Intent intent, boolean finish) { startActivity(ctx, cls, intent, finish); }

    public static void showActivity(Context ctx, Class<?> cls) { startActivity(ctx, cls, null, false); }

    public static void showActivity(Context ctx, Class<?> cls, Intent intent) { startActivity(ctx, cls, intent, false); }

    public static void showActivity(Context ctx, Class<?> cls, boolean finish) { startActivity(ctx, cls, null, finish); }

    public static void startActivityWithIntent(Context ctx, Class<?> cls, Intent intent) { startActivity(ctx, cls, intent, false); }

    public static void startActivityWithClass(Context ctx, Class<?> cls, Intent intent) { startActivity(ctx, cls, intent, false); }

    public static void openActivityWithIntent(Context ctx, Class<?> cls, Intent intent) { startActivity(ctx, cls, intent, false); }

    public static void showActivityWithIntent(Context ctx, Class<?> cls, Intent intent) { startActivity(ctx, cls, intent, false); }

    public static void openActivityWithOption(Context ctx, Class<?> cls, boolean finish) { startActivity(ctx, cls, null, finish); }

    public static void startActivityWithFlag(Context ctx, Class<?> cls, boolean finish) { startActivity(ctx, cls, null, finish); }

    public static void startActivityFinish(Context ctx, Class<?> cls, boolean finish) { startActivity(ctx, cls, null, finish); }

    public static void jumpToActivity(Context ctx, Class<?> cls, boolean finish) { startActivity(ctx, cls, null, finish); }

    /** The last argument asks for a new task. */
    public static void launchActivity(Context ctx, Class<?> cls, Intent intent, boolean newTask) {
        if (intent == null) {
            intent = new Intent();
        }
        if (newTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        startActivity(ctx, cls, intent, false);
    }

    public static void launchActivity(Context ctx, Class<?> cls) { launchActivity(ctx, cls, null, false); }

    public static void launchActivity(Context ctx, Class<?> cls, Intent intent) { launchActivity(ctx, cls, intent, false); }

    public static void launchActivity(Context ctx, Class<?> cls, boolean newTask) { launchActivity(ctx, cls, null, newTask); }

    public static void finishActivity(Activity activity) {
        activity.finish();
    }

    public static void returnToHome(Activity activity) {
        Intent intent = new Intent(activity, MainUI.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
        activity.finish();
    }

    public static void redirectToLogin(Context context) {
        startActivity(context, LoginUI.class, null, false);
    }

    // ---- login and network checks ----

    public static boolean isLoggedIn(Context context) {
        return getAppContext(context).isLoggedIn();
    }

    /** Returns true when logged in; otherwise tells the user and opens the login screen. */
    public static boolean checkLogin(Context context) {
        if (isLoggedIn(context)) {
            return true;
        }
        showToast(context, R.string.nologintxt);
        redirectToLogin(context);
        return false;
    }

    public static boolean checkLogin(Context context, PromptDialog.PromptDialogListener listener) {
        return checkLogin(context);
    }

    public static boolean checkLoginState(Context context) {
        return checkLogin(context);
    }

    public static boolean isReportAllowed(Context context) {
        return checkLogin(context);
    }

    public static boolean isNetworkAvailable(Context context) {
        return getAppContext(context).isNetworkConnected();
    }

    /** Returns true when the network is there; otherwise shows the network error. */
    public static boolean checkNetwork(Context context) {
        return !getAppContext(context).checkNoNetwork();
    }

    public static boolean checkNetwork(Context context, PromptDialog.PromptDialogListener listener) {
        return checkNetwork(context);
    }

    // ---- views, keyboard, display ----

    public static View.OnClickListener createBackListener(final Activity activity) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        };
    }

    public static View.OnClickListener getBackListener(Activity activity) { return createBackListener(activity); }

    public static View.OnClickListener backClickListener(Activity activity) { return createBackListener(activity); }

    public static View.OnClickListener getBackClickListener(Activity activity) { return createBackListener(activity); }

    public static View.OnClickListener createBackClickListener(Activity activity) { return createBackListener(activity); }

    public static View.OnClickListener createCancelListener(Activity activity) { return createBackListener(activity); }

    public static void hideKeyboard(Context context) {
        if (!(context instanceof Activity)) {
            return;
        }
        Activity activity = (Activity) context;
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void hideSoftKeyboard(Context context) { hideKeyboard(context); }

    public static void hideSoftInput(Context context) { hideKeyboard(context); }

    public static LayoutInflater getInflater(Context context) {
        return LayoutInflater.from(context);
    }

    public static LayoutInflater getLayoutInflater(Context context) { return getInflater(context); }

    public static Display getDisplay(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        return wm.getDefaultDisplay();
    }

    public static Display getScreenDisplay(Context context) { return getDisplay(context); }

    public static float dpToPx(Context context, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }

    public static float dip2px(Context context, float dp) { return dpToPx(context, dp); }

    public static float dipToPx(Context context, float dp) { return dpToPx(context, dp); }
}
