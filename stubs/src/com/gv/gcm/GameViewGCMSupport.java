// Stand-in for the GameView SDK's GCM push wrapper (Google Cloud Messaging is not served and no push service is rebuilt): only the constructor the app calls; it registers nothing.
package com.gv.gcm;

import android.app.Activity;

public class GameViewGCMSupport {

	public GameViewGCMSupport(Activity activity, String gameId, String senderId) {
	}
}
