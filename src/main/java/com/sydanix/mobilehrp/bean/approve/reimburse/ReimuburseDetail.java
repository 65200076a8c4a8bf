/*
 * Holds a reimbursement document as a serializable bean with the same header shape as ApplyDetail.
 * It adds document count, income org, remark, year, bank details and a check flag, with line items
 * as ApplyItemGroup lists. Getters and setters only store and return values, so moneyAmount, items
 * and the other fields agree only when the caller fills them that way.
 */
package com.sydanix.mobilehrp.bean.approve.reimburse;

import java.io.Serializable;
import java.util.List;

public class ReimuburseDetail implements Serializable {
	private String applyTime;
	private String applyNum;
	private String documentMaker;
	private String documentId;
	/**
	 * Boxed Integer; null means unset, and no check ties it to the number of items.
	 */
	private Integer documentCount;
	/**
	 * Total as a boxed Double. It is not summed from the children's applyMoney or
	 * financeDeptAuditMoney, so it can differ from them.
	 */
	private Double moneyAmount;
	private String applyReason;
	private String functionDept;
	private String functionDeptId;
	private String handler;
	private String incomeOrg;
	private String remark;
	/**
	 * Two-level items, each group holding ApplyItemChild rows. The list is stored by reference, so
	 * edits to it after setItems are seen by getItems.
	 */
	private List<ApplyItemGroup> items;
	/**
	 * Integer flag that may be null or any number; this class does not interpret it.
	 */
	private Integer isEdit;
	private String applyDeptId;
	private String applyDeptName;
	private String ysxmh;
	/**
	 * Year as a boxed Integer, null when unset; no range is enforced.
	 */
	private Integer theYear;
	private String bank;
	/**
	 * Held as a String, so leading zeros survive; it is not validated or checked against bank.
	 */
	private String bankAccount;
	/**
	 * Integer flag like isEdit; it may be null and accepts any value.
	 */
	private Integer isCheck;

	public String getApplyTime() {
		return applyTime;
	}

	public void setApplyTime(String applyTime) {
		this.applyTime = applyTime;
	}

	public String getApplyNum() {
		return applyNum;
	}

	public void setApplyNum(String applyNum) {
		this.applyNum = applyNum;
	}

	public String getDocumentMaker() {
		return documentMaker;
	}

	public void setDocumentMaker(String documentMaker) {
		this.documentMaker = documentMaker;
	}

	public Integer getDocumentCount() {
		return documentCount;
	}

	public void setDocumentCount(Integer documentCount) {
		this.documentCount = documentCount;
	}

	public Double getMoneyAmount() {
		return moneyAmount;
	}

	public void setMoneyAmount(Double moneyAmount) {
		this.moneyAmount = moneyAmount;
	}

	public String getApplyReason() {
		return applyReason;
	}

	public void setApplyReason(String applyReason) {
		this.applyReason = applyReason;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getFunctionDept() {
		return functionDept;
	}

	public void setFunctionDept(String functionDept) {
		this.functionDept = functionDept;
	}

	public String getHandler() {
		return handler;
	}

	public void setHandler(String handler) {
		this.handler = handler;
	}

	public String getIncomeOrg() {
		return incomeOrg;
	}

	public void setIncomeOrg(String incomeOrg) {
		this.incomeOrg = incomeOrg;
	}

	public List<ApplyItemGroup> getItems() {
		return items;
	}

	public void setItems(List<ApplyItemGroup> items) {
		this.items = items;
	}

	public Integer getIsEdit() {
		return isEdit;
	}

	public void setIsEdit(Integer isEdit) {
		this.isEdit = isEdit;
	}

	public String getFunctionDeptId() {
		return functionDeptId;
	}

	public void setFunctionDeptId(String functionDeptId) {
		this.functionDeptId = functionDeptId;
	}

	public String getYsxmh() {
		return ysxmh;
	}

	public void setYsxmh(String ysxmh) {
		this.ysxmh = ysxmh;
	}

	public Integer getTheYear() {
		return theYear;
	}

	public void setTheYear(Integer theYear) {
		this.theYear = theYear;
	}

	public String getDocumentId() {
		return documentId;
	}

	public void setDocumentId(String documentId) {
		this.documentId = documentId;
	}

	public String getApplyDeptId() {
		return applyDeptId;
	}

	public void setApplyDeptId(String applyDeptId) {
		this.applyDeptId = applyDeptId;
	}

	public String getApplyDeptName() {
		return applyDeptName;
	}

	public void setApplyDeptName(String applyDeptName) {
		this.applyDeptName = applyDeptName;
	}

	public String getBank() {
		return bank;
	}

	public void setBank(String bank) {
		this.bank = bank;
	}

	public String getBankAccount() {
		return bankAccount;
	}

	public void setBankAccount(String bankAccount) {
		this.bankAccount = bankAccount;
	}

	public Integer getIsCheck() {
		return isCheck;
	}

	public void setIsCheck(Integer isCheck) {
		this.isCheck = isCheck;
	}

}
