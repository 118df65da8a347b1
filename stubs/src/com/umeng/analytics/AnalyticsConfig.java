// Stand-in for the Umeng analytics SDK (not served in the form the app calls): only the members the app calls.
package com.umeng.analytics;

public class AnalyticsConfig {

	public static void enableEncrypt(boolean enable) {
	}
}
