/*
 * Abstract FragmentActivity base that pushes itself onto ActivityStack on create, removes itself
 * on destroy, reports resume and pause to UmengStatsHelper and replays stored pushes for pageName.
 * Every setContentView(int) call also sets up a TabHost, so the layout must contain
 * android.R.id.tabhost, or initTabHost fails on a null view. addTab builds a TabInfo, adds a tab
 * whose tag and indicator are both the title, then gives the info to the subclass's updateTab to
 * keep. selectTab reads it back through getTabInfo, runs the onTabSelected hook and switches by
 * tag.
 */
package com.gv.djc.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.TabHost;

import com.gv.app.ActivityStack;
import com.gv.djc.umeng.PushHelper;
import com.gv.djc.umeng.UmengStatsHelper;

public abstract class BaseFragmentActivity extends FragmentActivity {
	protected Context context = null;

	protected TabHost tabHost;
	protected String pageName = "BaseFragmentActivity";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		context = this;
		ActivityStack.getInstance().push(this);
		
	}
	
	protected void setPageName(String name){
		pageName = name;
	}
	
	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		initTabHost();
	}
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
		ActivityStack.getInstance().finishActivity(this);

	}
	
	
	protected void initTabHost(){
		tabHost = (TabHost) findViewById(android.R.id.tabhost);
		tabHost.setup();
	}
	
	protected class TabInfo {
		public String tag; 
		public int contentId;
		public int index;
	}
	
	
	/**
	 * Titles double as tab tags, so each title must be distinct for selectTab to reach every tab
	 * by tag.
	 */
	protected TabInfo addTab(String title, int viewId, int tabIndex){
		TabInfo tabInfo = createTabInfo();
		
		fillTabInfo(tabInfo, title, viewId, tabIndex);
		
		addTabToHost(title, viewId);
		updateTab(tabIndex, tabInfo);
		return tabInfo;
	}
	
	protected abstract void updateTab(int index, TabInfo info);
	
	
	protected TabInfo createTabInfo(){
		return new TabInfo();
	}
	
	protected void fillTabInfo(TabInfo info, String title, int viewId, int index){
		info.tag = title; 
		info.contentId = viewId; 
		info.index = index;
	}
	
	protected void addTabToHost(String title, int viewId){
		tabHost.addTab(tabHost.newTabSpec(title)
				.setIndicator(title) // 做好标签
				.setContent(viewId));// 设置内容
	}
	
	
	protected abstract TabInfo getTabInfo(int index);

	protected void selectTab(int index){
		TabInfo tabInfo = getTabInfo(index);
		// onTabSelected still runs when getTabInfo returns null; only the switch below is skipped.
		onTabSelected(tabInfo);
		setCurrentTab(tabInfo);
	}
	protected void onTabSelected(TabInfo tabInfo){
		
	}

	protected void setCurrentTab(TabInfo tabInfo){
		if(tabInfo != null){
			tabHost.setCurrentTabByTag(tabInfo.tag );
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		UmengStatsHelper.resumeActivity(context);
		PushHelper.resumeStoredPush(context, pageName);
	}

	@Override
	protected void onPause() {
		super.onPause();
		UmengStatsHelper.pauseActivity(context);
	}
}
