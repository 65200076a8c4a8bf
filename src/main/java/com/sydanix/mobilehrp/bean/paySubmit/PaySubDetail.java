/*
 * One expense line of a payment submission: the amount and what it is charged to (department,
 * budget item, accountant), plus trip data some expense kinds need, such as from/to places, times,
 * people, vehicles and days. Each chosen entity is stored twice, as an id or code plus a display
 * name, so the line can be shown and sent without another lookup. Amounts and times are strings
 * and counts are ints, so an unset int reads 0 while an unset string reads null.
 */
package com.sydanix.mobilehrp.bean.paySubmit;

import java.io.Serializable;

public class PaySubDetail implements Serializable {

	/**
	 * Row number of the line within the submission; like the numbers in Bank and AffixInfo, the
	 * caller sets it.
	 */
	private int number;
	/**
	 * Integer code kept apart from the string type and title fields; nothing in this class links
	 * them.
	 */
	private int code;
	/**
	 * The amount is text: parse it before summing, and expect null when it was never set.
	 */
	private String fee;
	private String feeFrom;
	private String remark;
	/**
	 * Department, budget and accountant are each an id plus a name; setting one half does not
	 * update the other, so both setters are called together.
	 */
	private String deptId;
	private String deptName;
	private String budgetId;
	private String budgetName;
	/**
	 * The budget balance is a plain string copy; it does not follow later changes to the budget
	 * item.
	 */
	private String budgetBalance;
	private String accountantId;
	private String accountantName;
	/**
	 * Start and end places hold display text, and their codes sit in startCode and endCode; place
	 * and placeCode follow the same pairing.
	 */
	private String start;
	private String end;
	private String startCode;
	private String endCode;
	/**
	 * Start and end times are free text; no format or order between them is checked here.
	 */
	private String startTime;
	private String endTime;
	/**
	 * People, vehicles, pages and days are primitive ints, so "not filled in" and zero both read
	 * as 0.
	 */
	private int person;
	private int vehicle;
	private int pages;
	private int day;
	private String place;
	private String placeCode;
	/**
	 * standard and standardTotal are separate strings; this class computes neither from the other
	 * or from day or person.
	 */
	private String standard;
	private String standardTotal;
	/**
	 * type and title are free text as far as this class goes.
	 */
	private String type;
	private String title;

	public int getNumber() {
		return number;
	}

	public void setNumber(int number) {
		this.number = number;
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getFee() {
		return fee;
	}

	public void setFee(String fee) {
		this.fee = fee;
	}

	public String getFeeFrom() {
		return feeFrom;
	}

	public void setFeeFrom(String feeFrom) {
		this.feeFrom = feeFrom;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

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

	public String getBudgetId() {
		return budgetId;
	}

	public void setBudgetId(String budgetId) {
		this.budgetId = budgetId;
	}

	public String getBudgetName() {
		return budgetName;
	}

	public void setBudgetName(String budgetName) {
		this.budgetName = budgetName;
	}

	public String getBudgetBalance() {
		return budgetBalance;
	}

	public void setBudgetBalance(String budgetBalance) {
		this.budgetBalance = budgetBalance;
	}

	public String getAccountantId() {
		return accountantId;
	}

	public void setAccountantId(String accountantId) {
		this.accountantId = accountantId;
	}

	public String getAccountantName() {
		return accountantName;
	}

	public void setAccountantName(String accountantName) {
		this.accountantName = accountantName;
	}

	public String getStart() {
		return start;
	}

	public void setStart(String start) {
		this.start = start;
	}

	public String getEnd() {
		return end;
	}

	public void setEnd(String end) {
		this.end = end;
	}

	public String getStartCode() {
		return startCode;
	}

	public void setStartCode(String startCode) {
		this.startCode = startCode;
	}

	public String getEndCode() {
		return endCode;
	}

	public void setEndCode(String endCode) {
		this.endCode = endCode;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public int getPerson() {
		return person;
	}

	public void setPerson(int person) {
		this.person = person;
	}

	public int getVehicle() {
		return vehicle;
	}

	public void setVehicle(int vehicle) {
		this.vehicle = vehicle;
	}

	public int getPages() {
		return pages;
	}

	public void setPages(int pages) {
		this.pages = pages;
	}

	public int getDay() {
		return day;
	}

	public void setDay(int day) {
		this.day = day;
	}

	public String getPlace() {
		return place;
	}

	public void setPlace(String place) {
		this.place = place;
	}

	public String getPlaceCode() {
		return placeCode;
	}

	public void setPlaceCode(String placeCode) {
		this.placeCode = placeCode;
	}

	public String getStandard() {
		return standard;
	}

	public void setStandard(String standard) {
		this.standard = standard;
	}

	public String getStandardTotal() {
		return standardTotal;
	}

	public void setStandardTotal(String standardTotal) {
		this.standardTotal = standardTotal;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}

