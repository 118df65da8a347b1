/*
 * Holds a ranking list response, a src_host string plus an ArrayList of MainRankInfo entries,
 * through plain getters and setters.
 */
package com.gv.djc.qcbean;

import java.util.ArrayList;

public class MainRank {
	
    private String src_host;
    private ArrayList<MainRankInfo> data;
	public String getSrc_host() {
		return src_host;
	}
	public void setSrc_host(String src_host) {
		this.src_host = src_host;
	}
	public ArrayList<MainRankInfo> getData() {
		return data;
	}
	public void setData(ArrayList<MainRankInfo> data) {
		this.data = data;
	}
    
    

}
