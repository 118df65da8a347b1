/*
 * Polls every 100 ms on a Timer thread and shows or hides the floating button depending on whether
 * this app's package owns the top running task. The timer task only decides. The show and hide
 * calls are posted to a Handler made when the service is constructed, so they run on that thread's
 * looper rather than on the timer thread. Starting the service begins the polling, and destroying
 * it cancels the timer and removes the button.
 */
package com.gv.floatwindow;

import android.app.ActivityManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.gv.sdk.Logger;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 对FloatWindow状态的更新，决定是否显示/隐藏FloatButtonView
 */

public class FloatWindowService extends Service {
    private static final String TAG = "FloatWindowService";
    /**
     * Created with no Looper argument, so it binds to the thread that constructs the service.
     */
    private Handler handler = new Handler();
    private Timer timer;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The null check keeps repeated start commands from adding more timers. START_STICKY asks
        // the system to recreate the service if it is killed.
        if (timer == null) {
            timer = new Timer();
            timer.scheduleAtFixedRate(new FloatWindowTask(), 0, 100);
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.d("TAG,onDestroy");
        try {
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
            FloatWindowManager.hide(getApplicationContext());
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    //判断当前app是否位于后台
    public static boolean isAppInBackground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = am.getRunningAppProcesses();

        // Returns at the first process named like this package. The result is true only for
        // IMPORTANCE_BACKGROUND, and false for any other importance or when no process matches.
        for(ActivityManager.RunningAppProcessInfo appProcess:appProcesses){
            if(appProcess.processName.equals(context.getPackageName())){
                if( appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND){
                    Log.i("后台", appProcess.processName);
                    return true;
                }else{
                    Log.i("前台", appProcess.processName);
                    return false;
                }
            }
        }
        return false;
    }

    class FloatWindowTask extends TimerTask {

        @Override
        public void run() {
            if(!FloatWindowManager.isShowing() && isTopAppActive()) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            FloatWindowManager.show(getApplicationContext());
                            // After the window is shown, contentLayout is laid out 30 px further
                            // right at the same top and bottom, matching the -30 starting x that
                            // FloatWindowManager gives the window.
                            FloatButtonView.contentLayout.layout(FloatButtonView.contentLayout.getLeft()+30,
                                    FloatButtonView.contentLayout.getTop(),FloatButtonView.contentLayout.getRight(),
                                    FloatButtonView.contentLayout.getBottom());
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                });

            }else if(!isTopAppActive() && FloatWindowManager.isShowing()){
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        FloatWindowManager.hide(getApplication());
                    }
                });
            }
        }
    }

    private boolean isTopAppActive() {
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Asks only for the top task, then matches the package of its top activity against the
        // text from getAppVersionInfo with a substring test.
        List<ActivityManager.RunningTaskInfo> taskLists = am.getRunningTasks(1);
        ComponentName topName = taskLists.get(0).topActivity;
        String curApp = getAppVersionInfo();
        return curApp.contains(topName.getPackageName());
    }

    private String getAppVersionInfo() {
        String strVersion = null;
        try {
            String pkName = this.getPackageName();
            // Builds the package name, three spaces, versionName, two spaces and versionCode. It
            // returns null if the lookup throws.
            strVersion = pkName + "   " + this.getPackageManager().getPackageInfo(pkName, 0).versionName + "  " + this.getPackageManager().getPackageInfo(
                    pkName, 0).versionCode;
        } catch (Exception e) {
        }
        return strVersion;
    }

}
