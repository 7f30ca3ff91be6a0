/*
 * One line of a day's fee breakdown: name, quantity, unit, amount and refund, all as text that
 * callers parse before doing arithmetic.
 */
package com.zaltavex.v2.android.entity;

/** 日费用明细（ihealth.getInpBillDayClassDetail） */
public class FeeListDetail {
	private String feeName;
	private String feeNum;
	private String unit;
	private String fee;
	private String reFund;

	public String getFeeName() {
		return feeName;
	}

	public String getFeeNum() {
		return feeNum;
	}

	public String getUnit() {
		return unit;
	}

	public String getFee() {
		return fee;
	}

	public String getReFund() {
		return reFund;
	}
}
