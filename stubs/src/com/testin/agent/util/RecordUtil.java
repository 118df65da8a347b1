// Stand-in for the Testin crash-reporting SDK (not served by any registry): only the members the app calls.
package com.testin.agent.util;

import android.content.Context;

import com.testin.agent.data.CrashRecord;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;

/** Builds crash records and keeps them as JSON files under files/testin_crash/. */
public class RecordUtil {

    public static CrashRecord createRecord(Context context, int errorType, int type, String message,
            String stackTrace, String extra) {
        CrashRecord record = new CrashRecord();
        record.setErrorType(errorType);
        record.setType(String.valueOf(type));
        record.setMessage(message);
        record.setStackTrace(stackTrace);
        record.setExtra(extra);
        long ts = SystemUtil.getTimestamp();
        record.setTime(ts == 0 ? System.currentTimeMillis() : ts);
        return record;
    }

    public static JSONObject toSubmitJson(CrashRecord record) {
        JSONObject json = new JSONObject();
        try {
            json.put("ec", record.getErrorType());
            json.put("em", record.getMessage());
            json.put("et", record.getStackTrace());
            json.put("ex", record.getExtra());
            json.put("tm", record.getTime());
        } catch (Exception e) {
            // ignore
        }
        return json;
    }

    public static JSONObject toExceptionJson(CrashRecord record) {
        return toSubmitJson(record);
    }

    public static void save(Context context, CrashRecord record) {
        if (context == null) {
            return;
        }
        try {
            File dir = new File(context.getFilesDir(), "testin_crash");
            dir.mkdirs();
            FileOutputStream out = new FileOutputStream(new File(dir, record.getTime() + "_" + record.getType() + ".json"));
            out.write(toSubmitJson(record).toString().getBytes("UTF-8"));
            out.close();
        } catch (Exception e) {
            // ignore
        }
    }
}
