/*
 * Adds nothing of its own; all behaviour comes from the parent WXCallbackActivity.
 */
package com.gv.djc.wxapi;

import com.umeng.weixin.callback.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
}
