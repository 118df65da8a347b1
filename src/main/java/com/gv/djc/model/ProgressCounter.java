/*
 * Accumulates completed and total amounts and a counter through add-only methods; nothing here
 * resets them. copyFrom takes a DownloadTask's error code as the state and its file name as the
 * name.
 */
package com.gv.djc.model;

public class ProgressCounter {
    protected int state;
    protected String name;
    protected String url;
    protected long completed = 0;
    protected long total = 0;
    protected int count = 0;
    public ProgressCounter() {
    	state = 0;
    }
    
    public int getState() {
		return state;
	}
    
	public void setState(int state) {
		this.state = state;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public long getCompleted() {
		return completed;
	}
	public void addCompleted(long completed) {
		this.completed += completed;
	}
	public long getTotal() {
		return total;
	}
	public void addTotal(long total) {
		this.total += total;
	}
	public void incrementCount() {
		count ++;
	}

	public int getCount() {
		return count;
	}
	
	public void copyFrom(DownloadTask task) {
		setState(task.getErrorCode());
		setName(task.getFileName());
	}
	
	/**
	 * Needs a nonzero total and exact equality: 500 of 500 is finished, 600 of 500 is not.
	 */
	public boolean isFinished() {
		if(total!=0 && completed == total) {
			return true;
		}
		return false;
	}
}
