package com.gv.sdk;

import android.content.Intent;

/**
 * One way to pay (Google Play); GooglePayActivity picks it by pay type and routes its activity
 * results to it.
 */
public interface PayChannel {

    public void buyProduct(String orderId, String product_id, String product_name, String payCallbackUrl, float price, Object obj);

    public void dispose();

    public void handleActivityResult(int requestCode, int resultCode, Intent data);

}
