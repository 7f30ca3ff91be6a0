/*
 * One daily fee category; itemClassCode names the category and matches the Parameter field of the
 * same name.
 */
package com.zaltavex.v2.android.entity;

/** 日费用分类（ihealth.getInpBillDayClass） */
public class FeeList {
	private String itemClassCode;
	private String feeType;
	private String fee;

	public String getItemClassCode() {
		return itemClassCode;
	}

	public String getFeeType() {
		return feeType;
	}

	public String getFee() {
		return fee;
	}
}
