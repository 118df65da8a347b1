package com.gv.app;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;

/**
 * 应用程序Activity管理类：用于Activity管理和应用程序退出
 */
public class ActivityStack {

	private static final Stack<Activity> activities = new Stack<Activity>();
	private static ActivityStack instance;

	private ActivityStack() {
	}

	public static synchronized ActivityStack getInstance() {
		if (instance == null) {
			instance = new ActivityStack();
		}
		return instance;
	}

	/** 添加Activity到堆栈 */
	public synchronized void push(Activity activity) {
		if (activity != null && !activities.contains(activity)) {
			activities.add(activity);
		}
	}

	/**
	 * 移除指定的Activity. Called from onDestroy too, so an activity already finishing is only
	 * removed.
	 */
	public synchronized void finishActivity(Activity activity) {
		if (activity == null) {
			return;
		}
		activities.remove(activity);
		if (!activity.isFinishing()) {
			activity.finish();
		}
	}

	/** 结束指定类名的Activity */
	public synchronized void finishActivity(Class<?> cls) {
		List<Activity> matches = new ArrayList<Activity>();
		for (Iterator<Activity> it = activities.iterator(); it.hasNext();) {
			Activity activity = it.next();
			if (activity.getClass().equals(cls)) {
				matches.add(activity);
				it.remove();
			}
		}
		for (Activity activity : matches) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
	}

	public synchronized int getStackSize() {
		return activities.size();
	}
}
