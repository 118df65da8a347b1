/*
 * Fragment base that reports page start on resume and page end on pause to UmengStatsHelper under
 * pageName, which subclasses set through setPageName.
 */
package com.gv.djc.ui;

import android.support.v4.app.Fragment;

import com.gv.djc.umeng.UmengStatsHelper;

public class BaseFragment extends Fragment{
	protected String pageName = "BaseFragment";
	protected void setPageName(String name){
		pageName = name;
	}
	
	public boolean isStatsEnabled() {
		return false;
	}
	
	public void onResume(){
		super.onResume();
		UmengStatsHelper.startPage(pageName);
	}
	
	public void onPause(){
		super.onPause();
		UmengStatsHelper.endPage(pageName);
	}
}
