/*
 * Callback with no arguments, called to signal an exit.
 */
package com.gv.sdk;

public interface ExitCallBack {

    public void exit();

}
