// Stand-in for the Testin crash-reporting SDK (not served by any registry): only the members the app calls.
package com.testin.agent.crash;

import android.content.Context;

/** The agent's context and settings. */
public class AgentHolder {

    public static Context context;

    public static Config config = new Config();

    public static class Config {
        private boolean reportOnlyWifi;

        public boolean isReportOnlyWifi() {
            return reportOnlyWifi;
        }

        public void setReportOnlyWifi(boolean reportOnlyWifi) {
            this.reportOnlyWifi = reportOnlyWifi;
        }
    }
}
