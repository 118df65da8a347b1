// Stand-in for the Helpshift support SDK (not served by any registry): only the member the app calls; keeps the language.
package com.helpshift.support;

public class Support {

	private static String sdkLanguage;

	public static void setSDKLanguage(String language) {
		sdkLanguage = language;
	}
}
