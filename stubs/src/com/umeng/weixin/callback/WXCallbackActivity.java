// Stand-in for the Umeng weixin callback (not served by any registry): the WeChat result screen; with no WeChat
// client nothing is handed over, so it just closes.
package com.umeng.weixin.callback;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}
}
