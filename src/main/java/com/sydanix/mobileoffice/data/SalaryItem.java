/*
 * Serializable holder for one salary slip. It has title and time strings, total pay, total
 * deducted and final amount as strings, and three lists of SalaryExtItemValue entries for
 * deductions, additions and general items. The totals are not computed from the lists here, so
 * whoever fills the object must keep them consistent.
 */
package com.sydanix.mobileoffice.data;

import java.io.Serializable;
import java.util.List;

public class SalaryItem implements Serializable{

	private String title;
	private String time;
	/**
	 * The money amounts are Strings, so no rounding happens here, but they must be parsed before
	 * any sum is taken.
	 */
	private String totalPayAmount;
	private String totalDeductedAmount;
	private String finalPayingAmount;
	
	/**
	 * These lists are stored by reference and are null until set. Because the fields are typed as
	 * List, serializing needs both the List implementation and each SalaryExtItemValue in it to be
	 * serializable.
	 */
	private List<SalaryExtItemValue> deduteItems;
	private List<SalaryExtItemValue> addItems;
	private List<SalaryExtItemValue> items;
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public List<SalaryExtItemValue> getDeduteItems() {
		return deduteItems;
	}
	public void setDeduteItems(List<SalaryExtItemValue> deduteItems) {
		this.deduteItems = deduteItems;
	}
	public List<SalaryExtItemValue> getAddItems() {
		return addItems;
	}
	public void setAddItems(List<SalaryExtItemValue> addItems) {
		this.addItems = addItems;
	}
	public List<SalaryExtItemValue> getItems() {
		return items;
	}
	public void setItems(List<SalaryExtItemValue> items) {
		this.items = items;
	}
	public String getTotalPayAmount() {
		return totalPayAmount;
	}
	public void setTotalPayAmount(String totalPayAmount) {
		this.totalPayAmount = totalPayAmount;
	}
	public String getTotalDeductedAmount() {
		return totalDeductedAmount;
	}
	public void setTotalDeductedAmount(String totalDeductedAmount) {
		this.totalDeductedAmount = totalDeductedAmount;
	}
	public String getFinalPayingAmount() {
		return finalPayingAmount;
	}
	public void setFinalPayingAmount(String finalPayingAmount) {
		this.finalPayingAmount = finalPayingAmount;
	}

}
