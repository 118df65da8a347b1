/*
 * Keeps, for each integer key, a list of callbacks paired with their own data. fire runs a key's
 * callbacks in registration order, and each receives the data it was registered with.
 */
package com.gv.djc.util;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Callback回调注册器
 */
public class CallbackRegistry {
	protected Map<Integer, CallbackList> callbacks;

	public CallbackRegistry() {
		callbacks = new HashMap<Integer, CallbackList>();
	}

	/**
	 * 执行回调方法
	 */
	public void fire(Context context, Integer key) {
		CallbackList cacheObj = callbacks.get(key);
		if (cacheObj != null)
			cacheObj.invokeAll();
	}

	public void notifyChanged(Context context, Integer key) { fire(context, key); }

	/**
	 * 保存回调到内存中
	 * 
	 * @param data
	 *            CallbackEntry中的data值
	 */
	public void register(Integer key, Callback callback, Object data) {
		// A key's list is created on its first registration. Registering the same callback twice
		// adds two entries, and both run on fire.
		CallbackList cacheObj = callbacks.get(key);

		if (cacheObj == null) {
			cacheObj = new CallbackList();
			cacheObj.entries = new ArrayList<CallbackEntry>();
			callbacks.put(key, cacheObj);
		}

		CallbackEntry entry = new CallbackEntry();
		entry.callback = callback;
		entry.data = data;
		cacheObj.entries.add(entry);
	}

	public void remove(Integer key) {
		// Drops every callback for the key, unlike unregister, which removes one entry.
		callbacks.remove(key);
	}

	public void unregister(Integer key, Callback callback) {
		CallbackList cacheObj = callbacks.get(key);
		if (cacheObj != null)
			cacheObj.removeCallback(callback);
	}

	// 回调对象
	public interface Callback {
		void onCallback(Object data);
	}

	// 回调实体
	protected class CallbackEntry {
		public Callback callback;
		public Object data;

		public void invoke() {
			if (callback != null)
				callback.onCallback(data);
		}
	}

	// 回调缓存器
	protected class CallbackList {
		public List<CallbackEntry> entries;

		public void invokeAll() {
			if (entries == null)
				return;
			// 以循环方式运行回调
			for (CallbackEntry entry : entries)
				entry.invoke();
		}

		public void removeCallback(Callback callback) {
			if (entries == null)
				return;

			int i = 0;
			for (CallbackEntry entry : entries) {
				// Matches by identity and removes only the first entry for that callback.
				// Returning right after the removal stops the loop from continuing over a modified
				// list.
				if (entry.callback == callback) {
					entries.remove(i);
					return;
				}
				++i;
			}
		}
	}
}
