/*
 * Holds the header of an application document: time, number, maker, id, total amount, reason,
 * function and applying departments, and handler. Its line items are a list of ApplyItemGroup,
 * each grouping ApplyItemChild rows. It is a plain serializable bean with no logic, so nothing
 * ties moneyAmount to the item amounts, and setters store values as given, including null.
 */
package com.sydanix.mobilehrp.bean.approve.apply;

import com.sydanix.mobilehrp.bean.approve.reimburse.ApplyItemGroup;

import java.io.Serializable;
import java.util.List;

public class ApplyDetail implements Serializable {
	private String applyTime;
	private String applyNum;
	private String documentMaker;
	private String documentId;
	/**
	 * Boxed Double, so an unset amount is null rather than 0.0; unboxing it into a double without
	 * a null check throws NullPointerException.
	 */
	private Double moneyAmount;
	private String applyReason;
	/**
	 * The function department's name and id are two separate fields; setting one does not update
	 * the other.
	 */
	private String functionDept;
	private String functionDeptId;
	private String handler;
	/**
	 * The list reference is stored as given and not copied, so changes the caller makes after
	 * setItems show through getItems.
	 */
	private List<ApplyItemGroup> items;
	/**
	 * Integer rather than boolean, so it may be null as well as any number; this class puts no
	 * limit on the values.
	 */
	private Integer isEdit;
	/**
	 * The applying department's id and name are kept apart like the function department pair, so
	 * the caller must set both to keep them matching.
	 */
	private String applyDeptId;
	private String applyDeptName;
	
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

}
