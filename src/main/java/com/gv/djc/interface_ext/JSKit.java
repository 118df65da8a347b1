/*
 * Exposes two methods to JavaScript in a WebView: one shows a short toast, and the other opens a
 * book's detail screen by its numeric id through ApiUtils.
 */
package com.gv.djc.interface_ext;

import android.content.Context;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.garmelor.api.ApiUtils;

public class JSKit {
	private Context mContext;

	public JSKit(Context context) {
		mContext = context;
	}

	@JavascriptInterface
	public void showMsg(String msg) {
		Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
	}

	@JavascriptInterface
	public void enterBookDetail(int bid){
		ApiUtils.openBookDetail(mContext, bid);	
	}
}
