/*
 * Static helpers for an Android app: they read streams fully into memory, look up device, package
 * and manifest values, and show toasts. init caches a device id and a channel string in two public
 * static fields, and the lookup methods return those cached values once they are set. getChannel
 * only reads its field, so it yields null until init has run. readFully and bufferStream copy a
 * stream into a byte array so that callers can release the network connection and still read the
 * data.
 */
package com.b.a;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 应用工具类
 */
public class AppUtils {

    /**
     * Cached result of getDeviceId; once set, getDeviceId skips the TelephonyManager lookup and
     * returns this value.
     */
    public static String deviceId;

    public static String channel;

    /**
     * Fills the static cache once. getDeviceId and loadChannel both return the cached field when
     * it is non-null, so calling init again does not refresh either value.
     */
    public static void init(Context context){
        AppUtils.deviceId = getDeviceId(context);
        AppUtils.channel = loadChannel(context);
    }

    /**
     * Reads in 32 KB chunks until read returns -1, and the finally block closes the input even
     * when a read throws, so the caller must not reuse the stream. An empty stream yields an empty
     * buffer.
     */
    public static ByteArrayOutputStream readFully(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[32*1024];
            int count = 0;
            int total = 0;
            in.available();
            while ((count = in.read(buffer, 0, buffer.length)) != -1) {
                out.write(buffer, 0, count);
                total += count;
            }

            out.flush();
            return out;
        } finally {
            in.close();
        }
    }
    
    /**
     * The source is fully read and closed by readFully, so the returned in-memory stream stays
     * readable after the connection behind the source is released.
     */
    public static InputStream bufferStream(InputStream input) throws IOException{
    	ByteArrayOutputStream out = readFully(input);

        InputStream buffered = new ByteArrayInputStream(out.toByteArray());

        out.close();

        return buffered;
    }

    /**
     * 获取设备识别码。
     * 此方法须已申请READ_PHONE_STATE的用户授权
     * 
     * @param context Application Context
     * @return 设备识别码
     */
    public static String getDeviceId(Context context) {
        if(AppUtils.deviceId != null){
            return AppUtils.deviceId;
        }
        // The value comes straight from the system service and is not stored here; only init
        // writes it into the cache.
        TelephonyManager mTelephonyMgr = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        return mTelephonyMgr.getDeviceId();
    }

    /**
     * 获取Android id
     * 
     * @param context Application Context
     * @return android id
     */
    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
    
	/**
	 * 获取应用包信息
	 */
	public static PackageInfo getPackageInfo(Context context){
		PackageInfo pi = null;
		try{
			pi = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
		}catch(PackageManager.NameNotFoundException e){
			e.printStackTrace(System.err);
		}
    	// When NameNotFoundException is caught, an empty PackageInfo is returned, so
    	// getVersionName yields null and getVersionCode yields 0 instead of throwing.
    	if(pi == null){
    		pi = new PackageInfo();
    	}
    	return pi;
	}
	
	/**
	 * 获取应用版本名称
	 * 
	 * @param context Application Context
	 * @return 应用版本名称
	 */
	public static String getVersionName(Context context) {
		return getPackageInfo(context).versionName;
	}
	
	public static int getVersionCode(Context context){
		return getPackageInfo(context).versionCode;
	}

	public static String getChannel(Context context){
		return channel;
	}

	public static String loadChannel(Context context){
		if(AppUtils.channel != null){
			return AppUtils.channel;
		}

		// This default is kept when the manifest lacks the meta-data key. It is also kept when the
		// application has no meta-data bundle: metaData is then null, the call throws, and the
		// catch leaves the default in place.
		String channel = "examplevendor";
		try {
			ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA );
			channel = appInfo.metaData.getString("UMENG_CHANNEL","examplevendor");
		}catch (Exception e){
			e.printStackTrace();
		}
		return channel;

	}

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
    
}
