package com.gv.djc.umeng;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

/**
 * Umeng统计帮助类
 * 
 */
public class UmengStatsHelper {

	/**
	 * 初始化统计设置。
	 * 
	 * @param context
	 *            上下文
	 */
	public static void init(Context context) {

		// 关闭Activity页面的自动统计，页面统计需手动调用
		MobclickAgent.openActivityDurationTrack(false);
		// 更新在线参数
		MobclickAgent.updateOnlineConfig(context);
		// 启动加密统计数据的传输功能
		AnalyticsConfig.enableEncrypt(true);
	}

	/**
	 * 在Activity中显示
	 * 
	 * @param context
	 *            Activity上下文
	 */
	public static void onResume(Context context) {
		MobclickAgent.onResume(context);
	}

	/**
	 * 在Activity暂停运行
	 * 
	 * @param context
	 *            Activity上下文
	 */
	public static void onPause(Context context) {

		MobclickAgent.onPause(context);
	}

	/**
	 * 页面开始统计
	 * 
	 * @param mPageName
	 *            页面名称
	 */
	public static void onPageStart(String mPageName) {
		MobclickAgent.onPageStart(mPageName);
	}

	/**
	 * 页面结束统计
	 * 
	 * @param mPageName
	 *            页面名称
	 */
	public static void onPageEnd(String mPageName) {
		MobclickAgent.onPageEnd(mPageName);
	}

	/**
	 * 在Activity中显示(手动统计)
	 * 
	 * @param context
	 *            Activity上下文
	 * @param mPageName
	 *            页面名称
	 */
	public static void onPageStartAndResume(Context context, String mPageName) {
		// The start is recorded before onResume; onPageEndAndPause mirrors this, recording the end
		// before onPause.
		onPageStart(mPageName);
		onResume(context);
	}

	/**
	 * 在Activity暂停运行(手动统计)
	 * 
	 * @param context
	 *            Activity上下文
	 * @param mPageName
	 *            页面名称
	 */
	public static void onPageEndAndPause(Context context, String mPageName) {
		onPageEnd(mPageName);
		onPause(context);
	}

	/**
	 * 页面开始统计
	 * 
	 * @param mPageName
	 *            页面名称
	 */
	public static void startPage(String mPageName) {
		onPageStart(mPageName);
	}

	/**
	 * 页面结束统计
	 * 
	 * @param mPageName
	 *            页面名称
	 */
	public static void endPage(String mPageName) {
		onPageEnd(mPageName);
	}

	/**
	 * 在Activity中显示
	 * 
	 * @param context
	 *            Activity上下文
	 */
	public static void resumeActivity(Context context) {

		onResume(context);
	}

	/**
	 * 在Activity暂停运行
	 * 
	 * @param context
	 *            Activity上下文
	 */
	public static void pauseActivity(Context context) {

		onPause(context);
	}

	/**
	 * 进程退出前调用，保存统计数据
	 * 
	 * @param context
	 */
	public static void onKillProcess(Context context) {

		MobclickAgent.onKillProcess(context);
	}

	/**
	 * 自定义事件计数,发送统计数据
	 * 
	 * @param eventId
	 *            事件Id
	 * @param map
	 *            自定义参数集合
	 * @param value
	 *            计数统计值
	 */
	public static void onEventValue(Context context, String eventId,
			HashMap<String, String> map, int value) {

		// value is recorded as the event's count value together with the custom parameters in map.
		MobclickAgent.onEventValue(context, eventId, map, value);

	}

	/**
	 * 获取设备信息参数
	 */
	public static String getDeviceInfo(Context context) {
		// Returns null if any step throws, for example when a system service is unavailable.
		String deviceInfo = null;

		try {

			org.json.JSONObject json = new org.json.JSONObject();
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			String device_id = tm.getDeviceId();

			WifiManager wifi = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);

			// The MAC is always put in the result, even when device_id is taken from elsewhere.
			String mac = wifi.getConnectionInfo().getMacAddress();
			json.put("mac", mac);

			// Fallback order for device_id: telephony device id, then MAC, then ANDROID_ID. Each
			// step is used only when the one before is empty.
			if (TextUtils.isEmpty(device_id)) {
				device_id = mac;
			}

			if (TextUtils.isEmpty(device_id)) {
				device_id = android.provider.Settings.Secure.getString(
						context.getContentResolver(),
						android.provider.Settings.Secure.ANDROID_ID);
			}

			json.put("device_id", device_id);

			deviceInfo = json.toString();

		} catch (Exception e) {
			e.printStackTrace();
		}

		return deviceInfo;
	}

	

	
	/**
	 * 输出错误信息
	 * @param context
	 * @param error
	 */
	public static void reportError(Context context, Throwable error) {
		MobclickAgent.reportError(context, error);
	}
	
	
	/**
	 * 输出错误信息
	 * @param context
	 * @param error
	 */
	public static void reportErrorMessage(Context context, String error) {
		// Same as reportError, but it sends a plain message instead of a Throwable.
		MobclickAgent.reportError(context, error);
	}
	
	/**
	 * 统计账号的ID
	 * @param provider 账号服务商
	 * @param puid 用户ID
	 */
	public static void signIn(String provider,String puid){
		// provider and puid are passed through unchanged; signOff ends this profile.
		MobclickAgent.onProfileSignIn(provider, puid);
	}
	
	/**
	 * 退出登记
	 */
	public static void signOff() {
		MobclickAgent.onProfileSignOff();
	}
}
