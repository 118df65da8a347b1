// Stand-in for the Testin crash-reporting SDK (not served by any registry): only the members the app calls.
package com.testin.agent.crash;

import com.testin.agent.data.CrashRecord;
import com.testin.agent.util.ConfigUtil;
import com.testin.agent.util.RecordUtil;

/** One report that nobody waits for; records are type 11 ("exception"). */
class AsyncReportThread extends Thread {
    final CrashHandler crashHandler;
    final int errorType;
    final String stackTrace;
    final String extra;

    AsyncReportThread(CrashHandler crashHandler, int errorType, String stackTrace, String extra) {
        this.crashHandler = crashHandler;
        this.errorType = errorType;
        this.stackTrace = stackTrace;
        this.extra = extra;
    }

    @Override
    public void run() {
        CrashRecord record = RecordUtil.createRecord(crashHandler.context, errorType, 11, "", stackTrace, extra);
        try {
            if (ConfigUtil.getReportMode(crashHandler.context) == 0) {
                crashHandler.submitRecord(record);
            } else {
                RecordUtil.save(crashHandler.context, record);
            }
        } catch (Exception ex) {
            CrashHandler.reportException(ex);
        }
    }
}
