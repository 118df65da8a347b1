/*
 * Plain data holder for one ranking entry: its rank id, its picture URL and its rank name, each
 * read and written through a matching getter and setter.
 */
package com.gv.djc.qcbean;

public class MainRankInfo {
    private int rank_id;
    private String pic_url;
    private String rank_name;
	public int getRank_id() {
		return rank_id;
	}
	public void setRank_id(int rank_id) {
		this.rank_id = rank_id;
	}
	public String getPic_url() {
		return pic_url;
	}
	public void setPic_url(String pic_url) {
		this.pic_url = pic_url;
	}
	public String getRank_name() {
		return rank_name;
	}
	public void setRank_name(String rank_name) {
		this.rank_name = rank_name;
	}
    
}
