/*
 * Collects request parameters for HttpHelper.getUrl, which reads every non-static field by
 * reflection and appends each non-null one as name=value. Field names are therefore the parameter
 * names: renaming a field renames the query parameter, and adding a field adds a parameter. Fields
 * left unset stay null and are omitted. An empty string is still sent, as "name=".
 */
package com.zaltavex.v2.android.entity;

/** 请求参数：HttpHelper.getUrl 按字段名取非空字段拼接 */
public class Parameter {
	/**
	 * Declaration order does not matter; getUrl sorts the fields by name before appending them.
	 */
	private String apkVer;
	private String channelId;
	private String content;
	private String datetime;
	private String endTime;
	private String groupId;
	private String hospitalId;
	private String inpNo;
	private String isFlag;
	private String itemClassCode;
	private String mobile;
	private String name;
	private String nc;
	private String newPassword;
	private String oldPassword;
	private String os;
	private String page;
	private String pagesize;
	private String password;
	private String phoneModel;
	private String relatedId;
	private String reportNo;
	private String startTime;
	private String userId;
	private String userName;
	private String ytsid;
	private String yzm;
	/**
	 * Integer rather than int so it stays null, and out of the URL, until setXh is called; an int
	 * field would always send xh=0.
	 */
	private Integer xh;

	public void setApkVer(String apkVer) {
		this.apkVer = apkVer;
	}

	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setDatetime(String datetime) {
		this.datetime = datetime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public void setHospitalId(String hospitalId) {
		this.hospitalId = hospitalId;
	}

	public void setInpNo(String inpNo) {
		this.inpNo = inpNo;
	}

	public void setIsFlag(String isFlag) {
		this.isFlag = isFlag;
	}

	public void setItemClassCode(String itemClassCode) {
		this.itemClassCode = itemClassCode;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setNc(String nc) {
		this.nc = nc;
	}

	public void setNewPassword(String newPassword) {
		this.newPassword = newPassword;
	}

	public void setOldPassword(String oldPassword) {
		this.oldPassword = oldPassword;
	}

	public void setOs(String os) {
		this.os = os;
	}

	public void setPage(String page) {
		this.page = page;
	}

	public void setPagesize(String pagesize) {
		this.pagesize = pagesize;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setPhoneModel(String phoneModel) {
		this.phoneModel = phoneModel;
	}

	public void setRelatedId(String relatedId) {
		this.relatedId = relatedId;
	}

	public void setReportNo(String reportNo) {
		this.reportNo = reportNo;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setYtsid(String ytsid) {
		this.ytsid = ytsid;
	}

	public void setYzm(String yzm) {
		this.yzm = yzm;
	}

	/**
	 * Autoboxes the value; from then on xh is always part of the URL, even when it is 0.
	 */
	public void setXh(int xh) {
		this.xh = xh;
	}
}
