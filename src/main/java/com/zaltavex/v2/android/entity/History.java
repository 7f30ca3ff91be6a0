/*
 * One related-history entry from the server, plus a local selection flag. selected is the only
 * field with a setter.
 */
package com.zaltavex.v2.android.entity;

/** 关联历史（ihealth.getRelateHis），selected 为本地选中标记 "true"/"false" */
public class History {
	private String id;
	private String name;
	private String inpNo;
	private String hospitalName;
	private String hospitalId;
	/**
	 * null until setSelected is called; "true".equals(getSelected()) treats null as not selected.
	 */
	private String selected;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getInpNo() {
		return inpNo;
	}

	public String getHospitalName() {
		return hospitalName;
	}

	public String getHospitalId() {
		return hospitalId;
	}

	public String getSelected() {
		return selected;
	}

	public void setSelected(String selected) {
		this.selected = selected;
	}
}
