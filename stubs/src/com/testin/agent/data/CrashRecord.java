// Stand-in for the Testin crash-reporting SDK (not served by any registry): only the members the app calls.
package com.testin.agent.data;

/** One crash or caught exception. */
public class CrashRecord {
    private String type;
    private int errorType;
    private String message;
    private String stackTrace;
    private String extra;
    private long time;

    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public int getErrorType() { return errorType; }
    public void setErrorType(int errorType) { this.errorType = errorType; }
    public String getMessage() { return message; }
    public void setMessage(String message) { this.message = message; }
    public String getStackTrace() { return stackTrace; }
    public void setStackTrace(String stackTrace) { this.stackTrace = stackTrace; }
    public String getExtra() { return extra; }
    public void setExtra(String extra) { this.extra = extra; }
    public long getTime() { return time; }
    public void setTime(long time) { this.time = time; }
}
