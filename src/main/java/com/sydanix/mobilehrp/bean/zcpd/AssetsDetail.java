/*
 * One asset record in a planned check: code, status, name, size, department, money, place, time
 * and remark, plus ids tying it to an asset card and to a plan detail for a given year and month.
 * Every value is text except check, which marks the row inside a list.
 */
package com.sydanix.mobilehrp.bean.zcpd;

import java.io.Serializable;

public class AssetsDetail implements Serializable {
	private String id;
	private String code;
	private String status;
	private String name;
	private String size;
	private String dept;
	private String money;
	private String place;
	private String time;
	private String remark;
	/**
	 * cardGuid and planDetailGuid link the record to its card and plan detail; setters do not
	 * validate them.
	 */
	private String cardGuid;
	private String planDetailGuid;
	/**
	 * Year and month are separate strings; no date parsing or range check happens here.
	 */
	private String theYear;
	private String theMonth;
	/**
	 * zhangmianCount is kept as text like the other values, so parse it before comparing counts.
	 */
	private String zhangmianCount;
	/**
	 * The only non-String field: it defaults to false and never reads as null.
	 */
	private boolean check;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public String getDept() {
		return dept;
	}

	public void setDept(String dept) {
		this.dept = dept;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public String getPlace() {
		return place;
	}

	public void setPlace(String place) {
		this.place = place;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getCardGuid() {
		return cardGuid;
	}

	public void setCardGuid(String cardGuid) {
		this.cardGuid = cardGuid;
	}

	public String getPlanDetailGuid() {
		return planDetailGuid;
	}

	public void setPlanDetailGuid(String planDetailGuid) {
		this.planDetailGuid = planDetailGuid;
	}

	public String getTheYear() {
		return theYear;
	}

	public void setTheYear(String theYear) {
		this.theYear = theYear;
	}

	public String getTheMonth() {
		return theMonth;
	}

	public void setTheMonth(String theMonth) {
		this.theMonth = theMonth;
	}

	public String getZhangmianCount() {
		return zhangmianCount;
	}

	public void setZhangmianCount(String zhangmianCount) {
		this.zhangmianCount = zhangmianCount;
	}

	public boolean getCheck() {
		return check;
	}

	public void setCheck(boolean check) {
		this.check = check;
	}
}
