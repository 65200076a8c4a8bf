/*
 * Holds one line of a reimbursement or application: the applied item id, name and amount, and the
 * accountant item id and name. It also holds the finance-department audit item id, name and
 * amount, plus text fields for budget balance, summary and fund type. It is serializable and sits
 * inside ApplyItemGroup's children list.
 */
package com.sydanix.mobilehrp.bean.approve.reimburse;

import java.io.Serializable;

public class ApplyItemChild implements Serializable {
	/**
	 * The item's id and name are two separate fields with no link, so a setter on one never
	 * updates the other; the same holds for the accountant and audit pairs.
	 */
	private String applyItemId;
	private String applyItemName;
	private Double applyMoney;
	
	private String accountantItemId;
	private String accountantItemName;
	private String financeDeptAuditItemId;
	private String financeDeptAuditItemName;
	/**
	 * The audited amount is separate from applyMoney. Both are boxed Doubles that may be null, and
	 * nothing here compares them or copies one to the other.
	 */
	private Double financeDeptAuditMoney;
	
	/**
	 * Stored as a String, not a number, so arithmetic on it needs parsing first, and a non-numeric
	 * value is accepted as is.
	 */
	private String budgetBalance;
	private String summary;
	private String fundType;
	
	public Double getApplyMoney() {
		return applyMoney;
	}
	public void setApplyMoney(Double applyMoney) {
		this.applyMoney = applyMoney;
	}
	public Double getFinanceDeptAuditMoney() {
		return financeDeptAuditMoney;
	}
	public void setFinanceDeptAuditMoney(Double financeDeptAuditMoney) {
		this.financeDeptAuditMoney = financeDeptAuditMoney;
	}
	public String getFinanceDeptAuditItemId() {
		return financeDeptAuditItemId;
	}
	public void setFinanceDeptAuditItemId(String financeDeptAuditItemId) {
		this.financeDeptAuditItemId = financeDeptAuditItemId;
	}
	public String getFinanceDeptAuditItemName() {
		return financeDeptAuditItemName;
	}
	public void setFinanceDeptAuditItemName(String financeDeptAuditItemName) {
		this.financeDeptAuditItemName = financeDeptAuditItemName;
	}
	public String getBudgetBalance() {
		return budgetBalance;
	}
	public void setBudgetBalance(String budgetBalance) {
		this.budgetBalance = budgetBalance;
	}
	public String getAccountantItemId() {
		return accountantItemId;
	}
	public void setAccountantItemId(String accountantItemId) {
		this.accountantItemId = accountantItemId;
	}
	public String getAccountantItemName() {
		return accountantItemName;
	}
	public void setAccountantItemName(String accountantItemName) {
		this.accountantItemName = accountantItemName;
	}
	public String getApplyItemId() {
		return applyItemId;
	}
	public void setApplyItemId(String applyItemId) {
		this.applyItemId = applyItemId;
	}
	public String getApplyItemName() {
		return applyItemName;
	}
	public void setApplyItemName(String applyItemName) {
		this.applyItemName = applyItemName;
	}
	public String getSummary() {
		return summary;
	}
	public void setSummary(String summary) {
		this.summary = summary;
	}
	public String getFundType() {
		return fundType;
	}
	public void setFundType(String fundType) {
		this.fundType = fundType;
	}

}
