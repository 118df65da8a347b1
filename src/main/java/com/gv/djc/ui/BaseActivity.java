/*
 * Base for plain activities. On create it registers each instance with ActivityStack, and on
 * destroy it removes it again. On resume and pause it reports page start and end to
 * UmengStatsHelper under pageName, and on resume it also replays stored pushes for that page, so
 * subclasses should call setPageName before the first resume. Back presses pass through an
 * optional interceptor view and the onBackKeyPressed hook.
 */
package com.gv.djc.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.gv.app.ActivityStack;
import com.gv.djc.umeng.PushHelper;
import com.gv.djc.umeng.UmengStatsHelper;

public class BaseActivity extends Activity {
	protected String pageName = "BaseActivity";
	private boolean statsEnabled = true;
	private boolean backKeyEnabled = true;

	protected Activity activity;
	private View keyInterceptView; 
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		statsEnabled = true;
		activity = this;
		ActivityStack.getInstance().push(this);
		PushHelper.onAppStart(this);
		
	}
	
	protected void setPageName(String name){
		pageName = name;
	}
	
	protected void onDestroy(){
		super.onDestroy();
		ActivityStack.getInstance().finishActivity(this);
	}
	
	public boolean isStatsEnabled() {
		return statsEnabled;
	}

	public void setStatsEnabled(boolean statsEnabled) {
		this.statsEnabled = statsEnabled;
	}
	
	public void setBackKeyEnabled(boolean backKeyEnabled){
		this.backKeyEnabled = backKeyEnabled;
	}
	public void setKeyInterceptor(boolean enabled, View view){
		backKeyEnabled = enabled;
		keyInterceptView = view;
	}
	
	
	/**
	 * The interceptor view and onBackKeyPressed run on every Back press. When backKeyEnabled is
	 * false the method returns false without calling super, so the default Back handling that
	 * finishes the activity is skipped.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(keyInterceptView != null){
				keyInterceptView.onKeyDown(keyCode, event);
			}
			onBackKeyPressed();
			if (!backKeyEnabled) {
				return false;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	protected void onBackKeyPressed(){
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		UmengStatsHelper.onPageStartAndResume(activity, pageName);
		PushHelper.resumeStoredPush(activity, pageName);
	}

	@Override
	protected void onPause() {
		super.onPause();
		UmengStatsHelper.onPageEndAndPause(activity, pageName);
	}
	
}
