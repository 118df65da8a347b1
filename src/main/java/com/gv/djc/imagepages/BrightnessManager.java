/*
 * Wraps Android's screen-brightness settings behind one shared instance that keeps the first
 * Context it is given. It reads and writes the system brightness value and mode through
 * Settings.System, and separately sets a brightness for a single Activity window. The value and
 * enable/disable writers then call notifyChange on the brightness URI so observers of that setting
 * hear about it, but setBrightnessMode does not. A file-size formatter also uses the stored
 * context.
 */
package com.gv.djc.imagepages;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.provider.Settings;
import android.text.format.Formatter;
import android.view.WindowManager;

public class BrightnessManager {

    private Context appContext;

    private BrightnessManager(Context context){
        this.appContext = context;
    }

    private static BrightnessManager instance = null;
    /**
     * Lazily created: the first caller's context is kept, and any context passed in later calls is
     * ignored.
     */
    public static BrightnessManager getInstance(Context context){
        if (instance == null){
            instance = new BrightnessManager(context);
        }
        return instance;
    }

    /**
     * Returns null until getInstance has run at least once.
     */
    public static BrightnessManager peekInstance(){
        return instance;
    }

    public boolean isAutoBrightness(){
        boolean automicBrightness = false;
        try {
            // If the mode setting is missing, the caught exception leaves the default, so the
            // answer is false.
            automicBrightness = Settings.System.getInt(appContext.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        return automicBrightness;
    }

    /**
     * 设置当前brightness
     */
    public void setWindowBrightness(Activity activity, int progress){
        final int maxBrightness = 255;

        WindowManager.LayoutParams layoutParams = activity.getWindow().getAttributes();
        float t = Float.valueOf(progress);
        // Maps 0..255 onto the window's 0.0..1.0 scale, e.g. progress 128 gives about 0.502; no
        // clamping is done here.
        float r = t * (1f/maxBrightness);
        layoutParams.screenBrightness = r;
        // The modified attributes must be set back on the window before the new brightness
        // applies.
        activity.getWindow().setAttributes(layoutParams);
    }

    public void setSystemBrightness(int value){
        ContentResolver cr = appContext.getContentResolver();
        Uri uri = Settings.System.getUriFor("screen_brightness");
        android.provider.Settings.System.putInt(cr, "screen_brightness", value);
        cr.notifyChange(uri, null);
    }

    public void enableAutoBrightness(){
        ContentResolver cr = appContext.getContentResolver();
        Settings.System.putInt(cr, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
        Uri uri = Settings.System.getUriFor("screen_brightness");
        cr.notifyChange(uri, null);
    }

    public void disableAutoBrightness(){
        ContentResolver cr = appContext.getContentResolver();
        Settings.System.putInt(cr, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
        Uri uri = Settings.System.getUriFor("screen_brightness");
        cr.notifyChange(uri, null);
    }

    public int getSystemBrightness(){
        int result = 0;
        try {
            // Any failure is caught and 0 is returned.
            result = Settings.System.getInt(appContext.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public void setBrightnessMode(int mode) {
        Settings.System.putInt(appContext.getContentResolver(),
                Settings.System.SCREEN_BRIGHTNESS_MODE, mode);
    }

    /**
     * 获取当前的亮度模式
     * @return int
     */
    public int getBrightnessMode(){
        // If the mode setting is absent, the catch below leaves this automatic default.
        int value = Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
        try {
            value = Settings.System.getInt(appContext.getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS_MODE);
        } catch (Settings.SettingNotFoundException snfe) {
        }
        return value;
    }

    /**
     * 格式化文件大小
     */
    public String formatSize(long size){
        // Returns a human-readable size string in units such as KB or MB.
        return Formatter.formatFileSize(appContext, size);
    }
}
