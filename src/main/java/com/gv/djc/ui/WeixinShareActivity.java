package com.gv.djc.ui;

import android.app.Activity;
import android.os.Bundle;

import com.gv.app.R;

/**
 * Only shows the activity_weixin_share layout. It has no logic of its own.
 */
public class WeixinShareActivity extends Activity {

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_weixin_share);
	}

}
