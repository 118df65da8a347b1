/*
 * Broadcast receiver that resends a stored Google purchase to the game server until the server
 * credits it. An opType of 0 only marks registration, which isReg reports. An opType of 3
 * schedules four delayed recovery chains. Each chain calls referceTask, and referceTask calls
 * requestNetWork. requestNetWork reads the pending order id from SDKConfig and the purchase saved
 * in GameInfo under that id, then posts them through GameViewSDK.googleResultCallBack. A miss or a
 * failure calls referceTask with the next count. Code 1000 clears the pending order and reports
 * the credited currency to the game.
 */
package com.gv.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.gv.bean.GoogleResult;
import com.gv.db.DBManager;
import com.gv.http.callback.JsonCallback;
import com.gv.http.error.AppException;
import com.gv.utils.GameInfo;
import com.gv.utils.google.billing.Purchase;

public class GoogleSkuReceiver extends BroadcastReceiver {
	private static final String TAG = GoogleSkuReceiver.class.getSimpleName();
	private Context mContext;
	/**
	 * Static, so every instance of this receiver shares the flag.
	 */
	private static boolean reg = false;
	/**
	 * Built with the receiver on the constructing thread, so the delayed runnables below run on
	 * that thread's looper.
	 */
	Handler handler = new Handler();
	private GameInfo gameInfo;

	@Override
	public void onReceive(Context context, Intent intent) {
		mContext = context;
		gameInfo = new GameInfo(context);
		// A missing opType defaults to 1, which matches neither branch and does nothing.
		int type = intent.getIntExtra("opType", 1);
		if (type == 0) {
			reg = true;
		} else if (type == 3) {
			// The runs at 4 s, 15 s, 30 s and 2 min each start a fresh chain at count 0. A
			// purchase the server has not yet accepted therefore gets several spaced attempts.
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					Log.d(TAG, "4秒");
					referceTask(0);
				}
			}, 4000);
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					Log.d(TAG, "15秒");
					referceTask(0);
				}
			}, 15000);
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					Log.d(TAG, "30秒");
					referceTask(0);
				}
			}, 30000);
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					Log.d(TAG, "2分钟");
					referceTask(0);
				}
			}, 2 * 60 * 1000);

		}
	}

	public static boolean isReg() {
		return reg;
	}

	/**
	 * 兜底重试：count 不超过 8 时再次向自家服务器补发订单
	 * 
	 * @param count
	 */
	private void referceTask(int count) {
		Log.d(TAG, "referceTask");
		// Counts 0 through 8 pass, so one chain makes at most nine attempts. With no pending
		// order, referceTask(0) recurses straight through counts 1 to 8 and stops at
		// referceTask(9).
		if (count <= 8) {
			requestNetWork(count);
		}
	}

	/**
	 * 未完成订单：用本地保存的谷歌购买信息向自家服务器补发，失败则重试
	 * 
	 */
	private void requestNetWork(int count) {
		Log.d(TAG, "Orderid=" + SDKConfig.getOrderids());
		try {
			if ("".equals(SDKConfig.getOrderids())) {
				Log.d(TAG, "Orderid=null");
				referceTask(count + 1);
			} else {
				final String orderid = SDKConfig.getOrderids();
				// 查询数据库中的未完成订单，结果未使用
				DBManager.getInstance().getDao(Purchase.class).find(orderid);

				Purchase pay = (Purchase) gameInfo.getBean(orderid + "Purchases");
				Log.d(TAG, "" + pay);
				if (pay != null) {
					// The purchase is resent only if the stored result was saved as the string
					// true; any other value counts as a failed attempt.
					String iabResult = gameInfo.loadString(orderid + "IabResult");
					if (iabResult.equals("true")) {
						String DeveloperPayload = pay.getDeveloperPayload();
						String Originaljson = pay.getOriginalJson();
						String Signature = pay.getSignature();

						// If any of the three fields is empty, nothing is sent and the chain ends
						// without a retry.
						if (!"".equals(DeveloperPayload) && !"".equals(Originaljson) && !"".equals(Signature)) {
							GameViewSDK.getInstance().googleResultCallBack(DeveloperPayload, SDKConfig.getIdn(), SDKConfig.getZoneId(), SDKConfig.getRoleId(), "google", Originaljson, Signature, new JsonCallback<GoogleResult>() {

								@Override
								public void onSuccess(GoogleResult googleResult) {
									if (null != googleResult) {
										try {
											// Only code 1000 counts as delivered. Other codes go
											// to the game's pay callback and do not retry, unlike
											// a null reply or a network failure.
											if (googleResult.getCode() == 1000) {
												Log.d(TAG, "发货成功");
												// Setting the order id to empty makes the later
												// scheduled chains hit the empty-id branch instead
												// of crediting again.
												SDKConfig.initialorderId("");
												gameInfo.removeKey(orderid + "IabResult");
												gameInfo.removeKey(orderid + "purchase");
												GameViewSDK.getInstance(mContext).getPayResultCallback().payResultCallback(
														1000, LangConfig.getInstance().findMessage("gameview.add.currency") + SDKConfig.getCurrNum(),
														SDKConfig.getCurrNum());
												GameViewSDK.getInstance(mContext).logPayResult(mContext.getApplicationContext(), orderid,
														googleResult.getData().getCurrency_code(), googleResult.getData().getPrice());
											} else {
												GameViewSDK.getInstance(mContext).getPayResultCallback().payResultCallback(
														googleResult.getCode(), LangConfig.getInstance().findMessage("gameview.rep.tx.server.error"),
														0);
											}
										} catch (Exception e) {
											Log.w(TAG, e);
										}
									} else {
										referceTask(count + 1);
									}
								}

								@Override
								public void onFailure(AppException e) {
									referceTask(count + 1);
								}
							});
						}
					} else {
						referceTask(count + 1);
					}

				} else {
					referceTask(count + 1);
				}
			}
		} catch (Exception e) {
			// Any exception, such as a missing stored value, is logged and counts as one failed
			// attempt.
			e.printStackTrace();
			referceTask(count + 1);
		}
	}
}
