/*
 * Holds the fields of a report against a record: the record id, a link, a chosen reason and a
 * free-text other reason, on top of the ApiResult base.
 */
package com.gv.djc.model;

public class Report extends ApiResult{
	
	/**
	 * String keys paired with the four fields; KEY_OTHER_REASON is the single lower-case word
	 * otherreason, unlike the camel-case field name.
	 */
	public static final String KEY_ID = "id";
	public static final String KEY_LINK = "link";
	public static final String KEY_REASON = "reason";
	public static final String KEY_OTHER_REASON = "otherreason";
	private String linkAddress;//链接地址
	private String reason;//举报原因
	private String otherReason;//其它举报原因
	private int reportId;//被举报的记录ID
	
	public String getOtherReason() {
		return otherReason;
	}
	public void setOtherReason(String otherReason) {
		this.otherReason = otherReason;
	}
	public int getReportId() {
		return reportId;
	}
	public void setReportId(int reportId) {
		this.reportId = reportId;
	}
	public String getLinkAddress() {
		return linkAddress;
	}
	public void setLinkAddress(String linkAddress) {
		this.linkAddress = linkAddress;
	}
	public String getReason() {
		return reason;
	}
	public void setReason(String reason) {
		this.reason = reason;
	}
	
	@Override
	public String toString() {
		// Lists only this class's four fields and nothing from ApiResult.
		return "Report [reportId=" + reportId + ", linkAddress="
				+ linkAddress + ", reason=" + reason + ", otherReason="
				+ otherReason + "]";
	}
	
}
