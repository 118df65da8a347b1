package com.gv.sdk;

/**
 * Result of a payment for the game: code 1000 means paid, with the amount of game currency added;
 * any other code is a failure or a cancel.
 */
public interface PayResultCallback {

    public void payResultCallback(int code, String msg, int currency);

}
