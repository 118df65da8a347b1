/*
 * Builds a full-screen dialog around a progress web view, places a payment order for each product
 * entry in a Bundle, and loads the payment URL the order returns. showPay calls initPayView, which
 * creates a second GameViewPay2 and returns it to the caller, but keeps the web view, progress
 * dialog and pay object on the instance showPay ran on. Every outcome (web view callback, failed
 * order, or the user quitting through the back-key prompt) goes through resultRet, which reports
 * to the SDK pay callback and dismisses the returned dialog.
 */
package com.gv.sdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.gv.bean.GamePayObj;
import com.gv.bean.OrderBean;
import com.gv.http.callback.JsonCallback;
import com.gv.http.error.AppException;
import com.gv.ui.progress.GameProgrssDialog;
import com.gv.ui.progress.ProgressWebView;
import com.gv.utils.DialogCallback;
import com.gv.utils.GameInfo;
import com.gv.utils.GamePopuDialog;
import com.gv.utils.GameUUID;

import java.util.List;
import java.util.Map;
import java.util.Set;

public class GameViewPay2 extends Dialog {
	
	private static final String TAG = "GameViewPay2";
	private Activity mContext;
	/**
	 * Set by initPayView, so showPay must run before resultRet or the key listener touch it.
	 */
	private GameViewPay2 mGameViewPay;
	private LinearLayout pay;
	private ProgressWebView mProgressWebView;
	private GameProgrssDialog progrssDialog;
	private GameInfo save;
	private GamePayObj gamePayObj;
	
	public GameViewPay2(Activity context, int themeResId) {
		super(context, themeResId);
		this.mContext = context;
	}
	
	public GameViewPay2 showPay(Bundle dataSet) {

		String customerId = GameUUID.getUniquePsuedoID(mContext);
		initPayView();

		String pt = "";
		String consumerPrice = "";
		Object productList = dataSet.get("ProductListInfo");
		// The bundle must carry "ProductListInfo" as a SerializableList; each map is one product
		// to order.
		List<Map<String, String>> list = ((SerializableList) productList).getList();
		
		if (dataSet.containsKey(GamePayObj.class.getName())) {
			// The order fields and the currency reported from onBack come from gamePayObj, so the
			// bundle is expected to hold it under the class-name key.
			gamePayObj = (GamePayObj) dataSet.get(GamePayObj.class.getName());
		}

		mProgressWebView.SetCallback(new ProgressWebView.WebViewCallback() {
			
			@Override
			public void onBack(int code, String message) {
				// back to caller
				resultRet(code, message, gamePayObj.getCurrencyNum());
			}
		});

		Logger.d(list + "productList");
		for (Map<String, String> map : list) {
			Set<String> keySet = map.keySet();
			// For a non-empty map, pt and consumerPrice end as its "pay_type" and "product_id"
			// values; an empty map keeps the previous entry's values, or the initial empty
			// strings.
			for (String key : keySet) {
				pt = map.get("pay_type");
				consumerPrice = map.get("product_id");
				Logger.d(pt + consumerPrice);
			}

			if ("others".equalsIgnoreCase(pt)) {
				Logger.d(TAG, "Google包第三方支付");
			} else {
				Logger.d(TAG, "第三方包第三方支付");
			}
			
			// Shown once per product; if an earlier iteration's dialog is still up,
			// showProgrssDialog reuses it.
			showProgrssDialog(mContext,true);
			GameViewSDK.getInstance().payOrder(customerId, mContext.getPackageName(), SDKConfig.getIdn(),
					gamePayObj.getZoneId(), gamePayObj.getZone_name(), gamePayObj.getRoleId(),
					gamePayObj.getRole_name(), pt, consumerPrice, gamePayObj.getExtraparam1(), new JsonCallback<OrderBean>() {

						@Override
						public void onSuccess(OrderBean t) {
							hideProgressDialog();
							
							String message = LangConfig.getInstance().findMessage("gameview.data.err");
							// Only code 1000 with a non-empty otherpayment_url loads a page; a
							// 1000 reply with an empty URL reports nothing and leaves the web view
							// blank.
							if (null != t && t.getCode() == 1000) {
								String backUrl = t.getData().getOtherpayment_url();
								Logger.d(TAG,backUrl);
								if (null != backUrl && backUrl.length() > 0) {
									mProgressWebView.loadUrl(backUrl);
								}
							}else {
								try {
									message = LangConfig.getInstance().findMessage("gameview.data.load.error");
								} catch (Exception e) {
									Log.w(TAG,e);
								}
								// 999 marks a failed order load, with currency 0.
								resultRet(999, message, 0);
							}

						}

						@Override
						public void onFailure(AppException appException) {
							hideProgressDialog();
							resultRet(999,LangConfig.getInstance().findMessage("gameview.data.load.error"),0);
						}
					});
		}

		mGameViewPay.setOnKeyListener(new OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				Log.d(TAG, "onKeys: " + event.getAction() + "" + 10);
				// key release is consumed
				if (event.getAction() == KeyEvent.ACTION_UP) {
					// Every key release is consumed, so only ACTION_DOWN below drives back
					// navigation or the quit prompt.
					return true;
				}
				Log.d(TAG, "onKey1: " + event.getAction());
				
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					Logger.d("ProgressWebView.isPay",ProgressWebView.isPay+"");
					// When canBack() is false and ProgressWebView.isPay is unset, the key goes to
					// the web view; otherwise the user is asked to quit, and Yes reports 1001 with
					// the cancel message.
					if(!mProgressWebView.canBack() && !ProgressWebView.isPay){
						mProgressWebView.goBack();
						return true;
					}else{
						// ask the user whether to quit the payment
						GamePopuDialog dialog2 = new GamePopuDialog(mContext);
						dialog2.setDialogCallback(new DialogCallback() {

							@Override
							public void onCancle() {
							}

							@Override
							public void Yes(Bundle bundle) {
								resultRet(1001, LangConfig.getInstance().findMessage("gameview.pay.user.cannel"), 0);
							}

							@Override
							public void No(Bundle bundle) {
							}
						});
						dialog2.initPopupWindow(LangConfig.getInstance()
								.findMessage("GameView Pay"), LangConfig.getInstance().findMessage("Quit"),
								LangConfig.getInstance().findMessage("Continue"));
						dialog2.showDialog(mGameViewPay.getWindow().getDecorView().findViewById(android.R.id.content));
					}

					// The key is left unconsumed after the prompt; because initPayView made the
					// dialog non-cancelable, Back does not dismiss it.
					return false;
				}
				return false;
			}
		});

		// Callers get the newly built dialog, not this instance, and must show it themselves.
		return mGameViewPay;
	}
	
	/**
	 * Codes arriving here are 999 for order failure, 1001 for user quit, or what the web view
	 * passes to onBack. The callback is optional, but the dialog is dismissed either way.
	 */
	private void resultRet(int code, String message, int currency) {
		//回到游戏
		Log.d(TAG, String.format("code=%s message=%s currency=%s", code, message, currency));
		if(GameViewSDK.getInstance(mContext).getPayResultCallback() != null) {
			GameViewSDK.getInstance(mContext).getPayResultCallback().payResultCallback(code, message, currency);
		}
		
		mGameViewPay.dismiss();
	}

	private void initPayView() {
		
		mGameViewPay = new GameViewPay2(mContext, android.R.style.Theme);
		save = new GameInfo(mContext);
		pay = new LinearLayout(mContext);
		pay.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		pay.setOrientation(LinearLayout.VERTICAL);
		pay.setGravity(Gravity.CENTER);
		mProgressWebView = new ProgressWebView(mContext);
		mProgressWebView.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		mProgressWebView.setActiity(mContext);
		//手动设置背景色为白色
		mProgressWebView.setBackgroundColor(Color.parseColor("#FFFFFF"));
		pay.addView(mProgressWebView);
		mGameViewPay.setContentView(pay);
		
		WindowManager.LayoutParams attr = mGameViewPay.getWindow().getAttributes();
		attr.gravity = Gravity.CENTER;
		// Non-cancelable, so only resultRet closes the dialog.
		mGameViewPay.setCancelable(false);
		mGameViewPay.getWindow().setWindowAnimations(android.R.style.Animation_Toast);
	}
	

	public void showProgrssDialog(Activity activity, boolean cancleable) {
		// Created lazily; hideProgressDialog nulls it so the next show builds a fresh one.
		if (progrssDialog == null) {
			progrssDialog = GameProgrssDialog.createProgrssDialog(activity);
		}
		if (progrssDialog != null) {
			progrssDialog.show();
			progrssDialog.setCancelable(cancleable);
		}
	}

	public void hideProgressDialog() {
		if (progrssDialog != null) {
			progrssDialog.dismiss();
			progrssDialog = null;
		}
	}

}
