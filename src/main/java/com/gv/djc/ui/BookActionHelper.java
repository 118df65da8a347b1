/*
 * Static entry points that start book-related network tasks: a batch task for an array of ids, and
 * a list request whose results go to a BookActionListener.
 */
package com.gv.djc.ui;

import com.gv.app.AppContext;
import com.gv.djc.model.PlayStats;
import com.gv.djc.request.ActivityListRequest;
import com.gv.djc.request.ListRequestTask;

import common.dodola.ui.NetworkUtils;

import java.util.List;

public class BookActionHelper {

	public static boolean enabled = true; 

	
	public static boolean batchBookAction(AppContext appContext, int [] BookIds, int state,int classid) {

		new ListRequestTask(appContext,state,BookIds,classid).startTask();
		return true;
	}
	/**
	 * A request starts only when boundrry is above 0, enabled is true and the network is
	 * connected; if any check fails, nothing starts and the listener is never called here.
	 */
	public static void requestBookAction(AppContext appContext,int boundrry, int bounsType,
											BookActionListener listener) {
		if (boundrry > 0  && BookActionHelper.enabled
				&& NetworkUtils.isConnected(appContext)) {
			ActivityListRequest task = 
					new ActivityListRequest(appContext, boundrry);
			task.setBookActionListener(listener);
			task.startTask();
		}
	}
    public interface BookActionListener    {
    	void onCancel();
		void onResult(List<PlayStats> activityLists);
	}
}
