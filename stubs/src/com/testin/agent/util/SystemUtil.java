// Stand-in for the Testin crash-reporting SDK (not served by any registry): only the members the app calls.
package com.testin.agent.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.testin.agent.crash.AgentHolder;

import java.io.PrintWriter;
import java.io.StringWriter;

public class SystemUtil {
    private static long timestamp;

    public static boolean isWifi() {
        Context context = AgentHolder.context;
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /** Sets the report time; null means now. */
    public static void setTimestamp(Long time) {
        timestamp = time == null ? System.currentTimeMillis() : time;
    }

    public static long getTimestamp() {
        return timestamp;
    }

    public static String getStackTrace(Throwable t) {
        StringWriter sw = new StringWriter();
        t.printStackTrace(new PrintWriter(sw));
        return sw.toString();
    }
}
