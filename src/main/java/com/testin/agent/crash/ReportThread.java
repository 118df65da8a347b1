/*
 * Worker thread started by CrashHandler.reportAndWait: it builds a crash record from the stack
 * trace and extra text, then, by the configured report mode, submits it through submitRecord (mode
 * 0) or only saves it locally (mode 1).
 */
package com.testin.agent.crash;

import com.testin.agent.data.CrashRecord;
import com.testin.agent.util.ConfigUtil;
import com.testin.agent.util.RecordUtil;

class ReportThread extends Thread {
	final int errorType;
	final String stackTrace;
	final String extra;
	final CrashHandler crashHandler;
	
	ReportThread(CrashHandler crashHandler, int errorType, String stackTrace, String extra) {
		super();
		this.crashHandler = crashHandler;
		this.errorType = errorType;
		this.stackTrace = stackTrace;
		this.extra = extra;
	}
	
	@Override
	public void run() {
		CrashRecord record = null;
		record = RecordUtil.createRecord(crashHandler.context, errorType, 10, "", stackTrace, extra);
		switch (ConfigUtil.getReportMode(crashHandler.context)) {
		case 0:
			crashHandler.submitRecord(record);
			break;
		case 1:
			 try {
				 RecordUtil.save(crashHandler.context, record);
			 } catch (Exception ex) {
					CrashHandler.reportException(ex);
			 } finally {
					// Setting the flag here releases the caller spinning in reportAndWait even
					// when the save fails.
					crashHandler.reported = true;
			}
			break;
		default:
			break;
		}
		super.run();
	}

}
