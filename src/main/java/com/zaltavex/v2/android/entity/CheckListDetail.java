/*
 * One result line of a lab report: item name, measured result, status and reference standard, all
 * as text.
 */
package com.zaltavex.v2.android.entity;

/** 检验结果（ihealth.getLabResult） */
public class CheckListDetail {
	private String itemName;
	private String result;
	private String status;
	private String standard;

	public String getItemName() {
		return itemName;
	}

	public String getResult() {
		return result;
	}

	public String getStatus() {
		return status;
	}

	public String getStandard() {
		return standard;
	}
}
