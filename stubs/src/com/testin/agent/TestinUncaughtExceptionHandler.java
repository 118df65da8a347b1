// Stand-in for the Testin crash-reporting SDK (not served by any registry): only the members the app calls.
package com.testin.agent;

/** Called after a crash was reported, in place of the default handler. */
public interface TestinUncaughtExceptionHandler {
    void testinUncaughtException();
}
