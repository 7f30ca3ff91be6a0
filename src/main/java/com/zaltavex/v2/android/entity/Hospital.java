/*
 * A hospital's name and id, with getters only; hospitalId matches the request field of the same
 * name in Parameter.
 */
package com.zaltavex.v2.android.entity;

/** 医院（ihealth.getHospitalInfo） */
public class Hospital {
	private String hospitalName;
	private String hospitalId;

	public String getHospitalName() {
		return hospitalName;
	}

	public String getHospitalId() {
		return hospitalId;
	}
}
