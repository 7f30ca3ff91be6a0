/*
 * Plain holder for one record of the local data table, filled and read through setters and
 * getters; id has a setter but no getter here.
 */
package com.zaltavex.v2.android.data;

/** DATA 表的一行 */
public class IhealthData {
	private int id;
	private int functionId;
	private int uid;
	/**
	 * An int, matching the INTEGER column that SqliteHelp declares for this value.
	 */
	private int isnew;
	private String dateTime;
	private String gson;
	private String report;

	public void setId(int id) {
		this.id = id;
	}

	public int getFunctionId() {
		return functionId;
	}

	public void setFunctionId(int functionId) {
		this.functionId = functionId;
	}

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public int getIsnew() {
		return isnew;
	}

	public void setIsnew(int isnew) {
		this.isnew = isnew;
	}

	public String getDateTime() {
		return dateTime;
	}

	public void setDateTime(String dateTime) {
		this.dateTime = dateTime;
	}

	public String getGson() {
		return gson;
	}

	public void setGson(String gson) {
		this.gson = gson;
	}

	public String getReport() {
		return report;
	}

	public void setReport(String report) {
		this.report = report;
	}
}
