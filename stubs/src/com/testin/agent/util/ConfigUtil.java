// Stand-in for the Testin crash-reporting SDK (not served by any registry): only the members the app calls.
package com.testin.agent.util;

import android.content.Context;

/** Report settings: records are kept locally (mode 1), nothing is uploaded. */
public class ConfigUtil {
    public static final int MODE_UPLOAD = 0;
    public static final int MODE_LOCAL = 1;

    public static int getTimeout(Context context) {
        return 30000;
    }

    public static int getReportMode(Context context) {
        return MODE_LOCAL;
    }
}
