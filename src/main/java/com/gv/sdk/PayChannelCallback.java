package com.gv.sdk;

/**
 * How a PayChannel reports back: onResult with the server-checked result (1000 = paid), failCall
 * when the payment could not be made.
 */
public interface PayChannelCallback {

    public void onResult(int r, String msg, int num);

    public void failCall(String msg);

}
