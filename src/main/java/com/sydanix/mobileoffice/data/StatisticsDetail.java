/*
 * One employee's attendance detail for a day: ids and names for the employee and department, a
 * work-time string, and the list of clock records. employeeId can be set but not read through this
 * class. The records list has no default and stays null until setRecords runs, so callers that
 * iterate it must check for null.
 */
package com.sydanix.mobileoffice.data;

import java.util.List;

/**
 * 员工当日考勤明细
 */
public class StatisticsDetail {

	private String employeeId;
	private String employeeName;
	private String departmentId;
	private String departmentName;
	private String workTime;
	private List<WorkClockRecord> records;

	public void setEmployeeId(String employeeId) {
		this.employeeId = employeeId;
	}

	public String getEmployeeName() {
		return employeeName;
	}

	public void setEmployeeName(String employeeName) {
		this.employeeName = employeeName;
	}

	public String getDepartmentId() {
		return departmentId;
	}

	public void setDepartmentId(String departmentId) {
		this.departmentId = departmentId;
	}

	public String getDepartmentName() {
		return departmentName;
	}

	public void setDepartmentName(String departmentName) {
		this.departmentName = departmentName;
	}

	public String getWorkTime() {
		return workTime;
	}

	public void setWorkTime(String workTime) {
		this.workTime = workTime;
	}

	public List<WorkClockRecord> getRecords() {
		return records;
	}

	public void setRecords(List<WorkClockRecord> records) {
		this.records = records;
	}
}
