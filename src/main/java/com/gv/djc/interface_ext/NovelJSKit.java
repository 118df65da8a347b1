/*
 * Bridges WebView JavaScript to native code: showMsg shows a short toast, and enterBookDetail
 * opens the novel detail screen, passing the numeric id as a string along with false.
 */
package com.gv.djc.interface_ext;

import android.content.Context;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.garmelor.api.ApiUtils;

public class NovelJSKit {
	private Context mContext;

	public NovelJSKit(Context context) {
		mContext = context;
	}

	@JavascriptInterface
	public void showMsg(String msg) {
		Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
	}

	@JavascriptInterface
	public void enterBookDetail(int bid){
		ApiUtils.openNovelDetail(mContext, bid+"", false);
	}
}
