// Stand-in for the Umeng socialize (share) SDK (not served by any registry): only the members the app calls.
// No platform client is installed: isInstall is false and every authorisation reports onError.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class UMShareAPI {

	private static UMShareAPI instance;

	public static synchronized UMShareAPI get(Context context) {
		if (instance == null) {
			instance = new UMShareAPI();
		}
		return instance;
	}

	public boolean isInstall(Activity activity, SHARE_MEDIA platform) {
		return false;
	}

	public void doOauthVerify(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
		fail(platform, 0, listener);
	}

	public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
		fail(platform, 2, listener);
	}

	public void deleteOauth(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
		fail(platform, 1, listener);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	private void fail(SHARE_MEDIA platform, int action, UMAuthListener listener) {
		if (listener != null) {
			listener.onStart(platform);
			listener.onError(platform, action, new IllegalStateException(platform + " is not installed"));
		}
	}
}
