/*
 * One day's fee record. feeDate is a millisecond count in text. The amounts are decimal text,
 * which BigDecimal can parse without binary rounding.
 */
package com.zaltavex.v2.android.entity;

/** 费用档案（ihealth.getInpBill），feeDate 为毫秒数，金额为十进制文本 */
public class SumFeeList {
	private String feeDate;
	private String fee;
	private String sumFee;
	private String reFund;
	private String advanceFee;
	private String surplusFund;

	public String getFeeDate() {
		return feeDate;
	}

	public String getFee() {
		return fee;
	}

	public String getSumFee() {
		return sumFee;
	}

	public String getReFund() {
		return reFund;
	}

	public String getAdvanceFee() {
		return advanceFee;
	}

	public String getSurplusFund() {
		return surplusFund;
	}
}
