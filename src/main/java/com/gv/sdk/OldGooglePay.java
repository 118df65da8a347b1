/*
 * Broadcast receiver that takes a finished Google purchase from the intent, sends it to the game
 * server and reports the outcome to the game's pay callback. An opType of 0 only marks
 * registration. Any other value, including a missing one that defaults to 1, expects serializable
 * purchase and iabResult extras. Only a successful billing result triggers the server call. The
 * developer payload also looks up the GamePayObj that holds the zone, role and currency count.
 * Nothing here retries, unlike GoogleSkuReceiver.
 */
package com.gv.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.gv.bean.GamePayObj;
import com.gv.bean.GoogleResult;
import com.gv.http.callback.JsonCallback;
import com.gv.http.error.AppException;
import com.gv.utils.GameUtlis;
import com.gv.utils.google.billing.IabResult;
import com.gv.utils.google.billing.Purchase;

public class OldGooglePay extends BroadcastReceiver {
	private static final String TAG = OldGooglePay.class.getSimpleName();
	private static boolean reg = false;

	@Override
	public void onReceive(final Context context, Intent intent) {
		int type = intent.getIntExtra("opType", 1);
		Log.d(TAG, "sky google sku Receiver:" + type+" "+this);
		if (type == 0) {
			reg = true;
		} else {
			final Purchase purchase = (Purchase) intent
					.getSerializableExtra("purchase");
			IabResult result = (IabResult) intent
					.getSerializableExtra("iabResult");
			Log.d(TAG, "sky google sku Receiver:" + result+" ");
			// A failed billing result ends here without any callback to the game.
			if (result.isSuccess()) {
				final GamePayObj gamePayObj = GameViewSDK.getInstance(context)
						.getGamePayObj(purchase.getDeveloperPayload());
				GameViewSDK.getInstance(context).googleResultCallBack(
						purchase.getDeveloperPayload(), SDKConfig.getIdn(),
						gamePayObj.getZoneId(), gamePayObj.getRoleId(),
						"google", purchase.getOriginalJson(),
						purchase.getSignature(),
						new JsonCallback<GoogleResult>() {

							// The toast shows on every server reply, including a null one or a
							// code other than 1000.
							@Override
							public void onSuccess(GoogleResult googleResult) {
								Log.d(TAG, "google sku Receiver:"+googleResult);
								GameUtlis.getInstance(context).showToast(
										"google bill success!");
								// These defaults stand for a null reply: code -1, server-error
								// text and zero items. A non-null reply sets the item count to the
								// purchase's currency number. For example, code 1005 yields
								// callback(1005, server-error text, that count).
								int resultCode = -1;
								String responseMessage = LangConfig
										.getInstance().findMessage(
												"gameview.rep.tx.server.error");
								int itemCount = 0;
								if (googleResult != null) {
									itemCount = gamePayObj.getCurrencyNum();
									resultCode = googleResult.getCode();
									if (resultCode == 1000) {
										responseMessage = LangConfig
												.getInstance().findMessage(
														"gameview.add.currency")
												+ gamePayObj.getCurrencyNum();
										itemCount = gamePayObj.getCurrencyNum();
										// Logs the pay result under the order id held in
										// SDKConfig, not one read from this purchase.
										GameViewSDK.getInstance(context)
												.logPayResult(
														context.getApplicationContext(),
														SDKConfig.getOrderids(),
														googleResult.getData()
																.getCurrency_code(),
														googleResult.getData()
																.getPrice());
									}
								}
								// Called once whatever the reply, with the defaults above either
								// overwritten or kept.
								GameViewSDK.getInstance(context)
										.getPayResultCallback()
										.payResultCallback(resultCode,
												responseMessage, itemCount);
							}

							@Override
							public void onFailure(AppException e) {
								GameViewSDK
										.getInstance(context)
										.getPayResultCallback()
										.payResultCallback(
												-1,
												LangConfig.getInstance()
														.findMessage(
																"gameview.add.currency")
														+ gamePayObj
																.getCurrencyNum(),
												gamePayObj.getCurrencyNum());
							}
						});
			}
		}
	}

	public static boolean isReg() {
		Log.d(TAG, "sky google sku Receiver flag:" + reg);
		return reg;
	}
}
