/*
 * Tag-bound logger that writes to the Android log only when the SDK debug flag was on at class
 * load. The first tag requested gets a shared cached instance.
 */
package com.gv.sdk;

import android.util.Log;

public class LogUtil {
	
	private static LogUtil sLogUtil ;
	
	/**
	 * Read once at class initialisation, so calling SDKConfig.initialSDK afterwards does not
	 * change it.
	 */
	public static final boolean DEBUG = SDKConfig.isGv_debugAble();
	
	public String TAG = "TAG";
	
	private LogUtil(String tag){
		TAG = tag;
	}

	public static LogUtil getInstance(String tag){
		if(sLogUtil == null){
			synchronized (LogUtil.class) {//其他线程无法访问；当前线程可以重复获取一把锁
				if(sLogUtil == null){
					sLogUtil = new LogUtil(tag);
				}
			}
		}
		// After getInstance("A"), each getInstance("B") builds a fresh uncached logger while "A"
		// stays cached.
		if(tag == null ? sLogUtil.TAG != null : !tag.equals(sLogUtil.TAG)){
			return new LogUtil(tag);
		}
		return sLogUtil;
	}
	
	public void debug(String ms){
		if(DEBUG){
			Log.d(TAG, ms);
		}
	}
	
	public void info(String ms){
		if(DEBUG){
			Log.i(TAG, ms);
		}
	}
	
	public void error(String ms){
		if(DEBUG){
			Log.e(TAG, ms);
		}
	}
	
	public void warn(String ms){
		if(DEBUG){
			Log.w(TAG, ms);
		}
	}
}
