// Stand-in for the Umeng push SDK (not served by any registry): only the members the app calls.
package com.umeng.message;

public interface IUmengUnregisterCallback {
	void onUnregistered(String registrationId);
}
