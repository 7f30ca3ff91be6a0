/*
 * Holds one lab report entry with getters only. Every field is a String, including the three times
 * and the count, so callers parse the millisecond values and num themselves.
 */
package com.zaltavex.v2.android.entity;

/** 检验报告（ihealth.getLabReport），时间为毫秒数 */
public class CheckList {
	private String reportNo;
	private String type;
	private String sender;
	private String checker;
	private String reCheck;
	private String reportTime;
	private String recordTime;
	private String checkTime;
	private String num;

	public String getReportNo() {
		return reportNo;
	}

	public String getType() {
		return type;
	}

	public String getSender() {
		return sender;
	}

	public String getChecker() {
		return checker;
	}

	public String getReCheck() {
		return reCheck;
	}

	public String getReportTime() {
		return reportTime;
	}

	public String getRecordTime() {
		return recordTime;
	}

	public String getCheckTime() {
		return checkTime;
	}

	public String getNum() {
		return num;
	}
}
