/*
 * Plain record of one department's attendance figures. Counts and average work time are held as
 * Strings, so callers must parse them to compute, and unlike the other records here it is not
 * Serializable.
 */
package com.sydanix.mobileoffice.data;

/**
 * 部门考勤统计
 */
public class DeptStatistics {

	private String deptId;
	private String deptName;
	private String persons;
	private String personsClock;
	private String avgWorkTime;

	public String getDeptId() {
		return deptId;
	}

	public void setDeptId(String deptId) {
		this.deptId = deptId;
	}

	public String getDeptName() {
		return deptName;
	}

	public void setDeptName(String deptName) {
		this.deptName = deptName;
	}

	public String getPersons() {
		return persons;
	}

	public void setPersons(String persons) {
		this.persons = persons;
	}

	public String getPersonsClock() {
		return personsClock;
	}

	public void setPersonsClock(String personsClock) {
		this.personsClock = personsClock;
	}

	public String getAvgWorkTime() {
		return avgWorkTime;
	}

	public void setAvgWorkTime(String avgWorkTime) {
		this.avgWorkTime = avgWorkTime;
	}
}
