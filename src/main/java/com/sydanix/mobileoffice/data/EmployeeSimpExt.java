/*
 * Holds one nearby colleague as a plain mutable bean: who they are, where they work, how to reach
 * them, and how far away and where they are. Callers fill it through setters and read it back
 * through getters.
 */
package com.sydanix.mobileoffice.data;

/**
 * 附近员工（带距离和位置）
 */
public class EmployeeSimpExt {

	private String opId;
	private String name;
	private String deptName;
	private String jobTitle;
	/**
	 * Kept as a double rather than text, so callers can compare or sort entries by it; the unit is
	 * whatever the filler supplies.
	 */
	private double distance;
	private String iconUrl;
	private String phone;
	/**
	 * Read-only through this class, because only getPlace is declared for it.
	 */
	private String place;

	public String getOpId() {
		return opId;
	}

	public void setOpId(String opId) {
		this.opId = opId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDeptName() {
		return deptName;
	}

	public void setDeptName(String deptName) {
		this.deptName = deptName;
	}

	public String getJobTitle() {
		return jobTitle;
	}

	public void setJobTitle(String jobTitle) {
		this.jobTitle = jobTitle;
	}

	public double getDistance() {
		return distance;
	}

	public void setDistance(double distance) {
		this.distance = distance;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getPlace() {
		return place;
	}
}
