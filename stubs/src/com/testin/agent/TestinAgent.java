// Stand-in for the Testin crash-reporting SDK (not served by any registry): only the members the app calls.
package com.testin.agent;

import android.content.Context;

import com.testin.agent.crash.AgentHolder;
import com.testin.agent.crash.CrashHandler;

/**
 * Entry point: init keeps the context and installs the crash handler, which keeps crash records
 * in the app's files (report mode 1, no upload).
 */
public class TestinAgent {

    private static boolean localDebug;

    public static void init(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        AgentHolder.context = app;
        CrashHandler handler = CrashHandler.getInstance(app);
        if (Thread.getDefaultUncaughtExceptionHandler() != handler) {
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
    }

    public static void setLocalDebug(boolean debug) {
        localDebug = debug;
    }

    public static boolean isLocalDebug() {
        return localDebug;
    }
}
