/*
 * Holder for one followed person as returned by the server. It has getters only; none of its own
 * methods set its fields. Every field is text except xh, an int slot position.
 */
package com.zaltavex.v2.android.entity;

/** 关注人（ihealth.relater 的 rows），xh 为位置 0/1/2，inpNo 为空表示未绑定 */
public class Account {
	/**
	 * Slot index; the class comment gives the range 0 to 2.
	 */
	private int xh;
	/**
	 * Per the class comment, an empty value marks a slot with no bound person.
	 */
	private String inpNo;
	private String nc;
	private String name;
	private String hospital;
	private String groupId;
	private String age;
	private String gander;
	private String birthday;
	private String hospitalId;
	private String room;
	private String endemic;
	private String bed;
	private String diaganosis;
	private String doctor;
	private String enterTime;
	private String address;
	/**
	 * city and address match the "city" and "address" extras that the traffic screen reads.
	 */
	private String city;

	public int getXh() {
		return xh;
	}

	public String getInpNo() {
		return inpNo;
	}

	public String getNc() {
		return nc;
	}

	public String getName() {
		return name;
	}

	public String getHospital() {
		return hospital;
	}

	public String getGroupId() {
		return groupId;
	}

	public String getAge() {
		return age;
	}

	public String getGander() {
		return gander;
	}

	public String getBirthday() {
		return birthday;
	}

	public String getHospitalId() {
		return hospitalId;
	}

	public String getRoom() {
		return room;
	}

	public String getEndemic() {
		return endemic;
	}

	public String getBed() {
		return bed;
	}

	public String getDiaganosis() {
		return diaganosis;
	}

	public String getDoctor() {
		return doctor;
	}

	public String getEnterTime() {
		return enterTime;
	}

	public String getAddress() {
		return address;
	}

	public String getCity() {
		return city;
	}
}
