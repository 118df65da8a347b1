/*
 * Bundles helpers that take a Context: toasts, the banner popup, the device id, view animation,
 * MD5 hashing, request dispatch and full-screen setup. Most instance methods delegate to
 * GameToast, GamePopuWindow, GameUUID or GameAnimateUtil with the stored context. Each static
 * request method wraps a URL and parameter map in a Request, attaches the given callback and hands
 * the request to the shared RequestManager. They differ only in the callback type they accept.
 */
package com.gv.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.gv.http.Request;
import com.gv.http.RequestManager;
import com.gv.http.callback.JsonCallback;
import com.gv.http.callback.StringCallback;
import com.gv.sdk.GameViewSdkCallback;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Map;

public class GameUtlis {

	private static final String TAG = "GameUtlis";

	private Context mContext;

	private static GameUtlis gameutils;

	public GameUtlis(Context context) {
		this.mContext = context;
	}

	/**
	 * Creates a new instance on every call and overwrites the static field, so each caller gets an
	 * object bound to the context it passed.
	 */
	public static GameUtlis getInstance(Context context) {
		gameutils = new GameUtlis(context);
		return gameutils;
	}

	public static String toMD5(String str) {

		String re_md5 = "";
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			// The length passed is the byte count, so this covers all the encoded bytes of str.
			byte[] bytes = str.getBytes();
			md.update(bytes, 0, bytes.length);
			// BigInteger drops leading zero digits, so a digest whose first byte is 0x0a gives 31
			// hex characters, and the loop adds one 0 to restore 32. On any exception the empty
			// string is returned.
			re_md5 = new BigInteger(1, md.digest()).toString(16);
			while (re_md5.length() < 32) {
				re_md5 = "0" + re_md5;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return re_md5;

	}

	public void showToast(String string) {
		GameToast.getInstence().ToastShow(mContext, string);
	}

	public void showToast(String string, int toast) {
		GameToast.getInstence().ToastShow(mContext, string, toast);
	}

	public void showPopuBanner(View v, Bitmap bm,
			GameViewSdkCallback gameViewSdkCallback) {
		// Builds a new banner popup on each call and shows it centred over v's window.
		GamePopuWindow banner = new GamePopuWindow(mContext, bm,
				gameViewSdkCallback);
		banner.showBanner(v);
	}

	public String getIEME() {
		return GameUUID.getUniquePsuedoID(mContext);
	}

	/**
	 * GameAnimateUtil turns resid and property into an animation resource id, which is then loaded
	 * and started on the view at once.
	 */
	public void loadGameAnimate(View view, int resid, boolean property) {
		GameAnimateUtil fadeIn = new GameAnimateUtil(mContext);
		int resId = fadeIn.getAnimationResource(resid, property);
		Animation loadAnimation = AnimationUtils.loadAnimation(mContext, resId);
		view.startAnimation(loadAnimation);
	}

	public static void HttpgetNodata(String url, Map<String, Object> map,
			JsonCallback<String> strCallback) {
		Request request = new Request(url, map);
		request.setCallback(strCallback);
		RequestManager.getInstance().performRequest(request);

	}
	public static void HttpgetWtthdata(String url, Map<String, Object> map,
			JsonCallback strCallback) {
		Request request = new Request(url, map);
		request.setCallback(strCallback);
		RequestManager.getInstance().performRequest(request);

	}
	public static void HttpgetWtthdataBanner(String url, Map<String, Object> map,
			final StringCallback callback) {
		Request request = new Request(url, map);
		request.setCallback(callback);
		RequestManager.getInstance().performRequest(request);
	}

	/** 设置全屏 **/
	public static void FullScreen(Activity context) {
		// Must run before the activity sets its content view, since window features cannot be
		// requested after content is added.
		context.requestWindowFeature(Window.FEATURE_NO_TITLE);
		context.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

}
