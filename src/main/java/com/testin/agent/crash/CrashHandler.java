/*
 * Catches uncaught exceptions and reports them as crash records before the process goes down.
 * uncaughtException calls reportAndWait, which starts a ReportThread and spins until that thread
 * or submitRecord sets the volatile reported flag. submitRecord posts the new payload together
 * with any pending one from PendingStore, and saves the record locally whenever the network, the
 * Wi-Fi-only setting, the server reply or an exception prevents delivery. Afterwards control
 * passes to testinHandler if set, otherwise to the handler that was the default when the singleton
 * was built.
 */
package com.testin.agent.crash;

import android.content.Context;
import android.text.TextUtils;

import com.testin.agent.TestinUncaughtExceptionHandler;
import com.testin.agent.data.CrashRecord;
import com.testin.agent.data.PendingStore;
import com.testin.agent.model.Payload;
import com.testin.agent.util.ConfigUtil;
import com.testin.agent.util.NetworkUtil;
import com.testin.agent.util.RecordUtil;
import com.testin.agent.util.SystemUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

    Context context;

    /**
     * Captured in the constructor and used as the fallback in uncaughtException when testinHandler
     * is not set.
     */
    private Thread.UncaughtExceptionHandler defaultHandler;// 系统默认的UncaughtException处理类

    private static CrashHandler instance;
    
    /**
     * Volatile so the busy wait in reportAndWait sees the write made on the report thread; once
     * true, a further uncaught exception kills the process instead of reporting again.
     */
    volatile boolean reported = false;
    boolean reportDisabled = false;
    public static TestinUncaughtExceptionHandler testinHandler;

    private CrashHandler(Context context) {
    	this.context = context;
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
       
    }

    /**
     * Lazily creates the single instance; the context passed on later calls is ignored.
     */
    public static CrashHandler getInstance(Context context) {
        if( instance == null )
            instance = new CrashHandler(context);
        return instance;
    }

    void submitRecord(CrashRecord record) {
    	try {
    	Payload payload = new Payload();
		PendingStore db = new PendingStore(context);
		Payload submorePayload = db.getPending();
		
		// Without a network, or when Wi-Fi-only reporting is configured and the device is off
		// Wi-Fi, the record is only saved locally.
		if (!NetworkUtil.isNetworkAvailable(context) || (!SystemUtil.isWifi() && AgentHolder.config.isReportOnlyWifi())) {
			RecordUtil.save(context, record);
			reported = true;
			return;
		}
		
		// Type 10 builds a "submit" payload and type 11 an "exception" payload; for any other type
		// this switch sets nothing, yet the payload is still sent.
		switch (Integer.valueOf(record.getType())) {
		case 10:
			payload.setType("submit");
			payload.setData(RecordUtil.toSubmitJson(record));
			break;
		case 11:
			payload.setType("exception");
			payload.setData(RecordUtil.toExceptionJson(record));
			break;
		default:
			break;
		}
		
		/*
		 * 数组0：本次的最新数据
		 * 数组1：由于前一次通讯失败而存储的数据
		 */	
		JSONArray payloadArray = new JSONArray();
		payloadArray.put(payload.toJson());
		
		/*
		 * 如果submorePayload不为空,说明上一次通信失败	
		 */
		if (submorePayload != null)
			payloadArray.put(submorePayload.toJson());
		
			SystemUtil.setTimestamp((Long)null);
			int timeout = ConfigUtil.getTimeout(context);
			// Posts the array with the "submore" tag and the configured timeout; an empty reply
			// counts as a failure and the record is saved locally.
			String result = HttpSender.post(NetworkUtil.getUrl("/cpi/crash"), payloadArray.toString(), "submore", timeout);
			if (TextUtils.isEmpty(result)) {
				RecordUtil.save(context, record);
				return;
			}
			
			JSONObject json = new JSONObject(result);
			// The reply's "en" field decides the outcome: 0 deletes the pending payload, any other
			// value saves the new record and updates the pending entry. A reply that is not JSON
			// or lacks "en" throws into the catch block.
			int errorType = json.getInt("en");
			
			switch (errorType) {
			case 0:
				if (submorePayload != null) 
				  db.deletePending(-1);
				break;
			default:
				RecordUtil.save(context, record);
				if (submorePayload != null) 
				  db.updatePending(-1);
				break;
			}			

		} catch (Exception e) {
			RecordUtil.save(context, record);
			reportException(e);
		} finally {
			// Runs after every return and exception above, so once submitRecord is entered the
			// loop in reportAndWait can end.
			reported = true;
		}		
	}
	
    /**
     * Sends an internal exception's stack trace with the "sdkcatch" tag and a fixed 30000 ms
     * timeout, honouring the Wi-Fi-only setting; every failure is swallowed so it can be called
     * from error paths without throwing.
     */
    public static void reportException(Exception exception) {
		
		try {	
			if (!SystemUtil.isWifi() && AgentHolder.config.isReportOnlyWifi()) return;

			JSONObject json = new JSONObject();
			json.put("et", SystemUtil.getStackTrace(exception));
			String data = json.toString();
			if (NetworkUtil.isNetworkAvailable(AgentHolder.context)) HttpSender.post(NetworkUtil.getUrl("/cpi/crash"), data, "sdkcatch", 30000);
		} catch (Exception e) {
		}
	}

    /**
     * Blocks the calling thread in 1 ms sleeps until reported turns true, so the report is
     * finished before control moves on; with a null context it only reports that fact.
     */
    public void reportAndWait(int isCrashed, String errorDetail, String threadDetail) {
    	if (context == null) {
    		reportException(new Exception("mContext is null"));
    	} else {
    		SystemUtil.setTimestamp((Long)null);
    		ReportThread reportThread = new ReportThread(this, isCrashed, errorDetail, threadDetail);
    		reportThread.start();
    		// 等待上报线程完成
    		while (reported == false) {
    			try {
    				Thread.sleep(1);
    			} catch (Exception e) {
    				reportException(e);
    			}
    		}
    	}
    }
    
    /**
     * Non-blocking variant: starts an AsyncReportThread and returns at once, doing nothing when
     * the context is missing or reporting is disabled.
     */
    public void reportAsync(int isCrashed, String errorDetail, String threadDetail) {
    	if (context == null || reportDisabled == true) {
    		return;
    	} else {
    		SystemUtil.setTimestamp((Long)null);
    		AsyncReportThread reportThread = new AsyncReportThread(this, isCrashed, errorDetail, threadDetail);
    		reportThread.start();
    	}
    }
    
    @Override
    public void uncaughtException(Thread t, Throwable e) {
    	// Once a report has completed, a further uncaught exception kills the process at once.
    	if (reported == true) {
    		 android.os.Process.killProcess(android.os.Process.myPid()); 
    	} else {
    		reportAndWait(0, SystemUtil.getStackTrace(e), "");
    	}
		
    	// With testinHandler set, waits 2 seconds before handing over to it, and the captured
    	// default handler is then not called.
    	if (testinHandler != null) {
    		try {
    		Thread.sleep(2000);
    		} catch (Exception ex) {
    			reportException(ex);
    		}
    		testinHandler.testinUncaughtException();
    	} else if (defaultHandler != null){
    		//如果用户没有处理则让系统默认的异常处理器来处理
    		defaultHandler.uncaughtException(t, e);
    	}
    }

}
