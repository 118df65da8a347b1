/*
 * Reacts only to broadcasts whose integer extra "opType" is 0; a missing extra defaults to 1 and
 * is ignored. On a match it sets a process-wide flag, readable through isReg(), and notifies the
 * listener given at construction, if any.
 */
package com.gv.utils.google.billing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.gv.sdk.Logger;

/**
 * Broadcast receiver for payment events.
 */
public class IabBroadcastReceiver extends BroadcastReceiver {

    public static final String ACTION = "com.android.vending.billing.GAMEVIEW_PAY";
    private final IabBroadcastListener mListener;

    /**
     * Static, so a match in any receiver instance shows here; nothing in this class resets it to
     * false.
     */
    private static boolean reg;


    public static boolean isReg(){
        return reg;
    }
    /**
     * Broadcast listener interface, notified when a broadcast with opType 0 is received.
     */
    public interface IabBroadcastListener{
        void receivedBroadcast();
    }

    public IabBroadcastReceiver(IabBroadcastListener listener) {
        Logger.d("IabBroadcastReceiver:");
        mListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        int opType = intent.getIntExtra("opType",1);
        if (opType == 0){
            reg = true;
            if (mListener != null) {
                mListener.receivedBroadcast();
            }
        }
    }


}
