/*
 * Holds a device-related payment document as a serializable bean: header fields, a list of
 * DeviceItem rows, and the payment amount kept both as a number and as a separate string. It also
 * carries a payment guid, a list of ApproveRecordChild entries, a workflow-end flag, a task id and
 * a status. No method computes or checks anything, so amounts, items and records agree only if the
 * caller sets them that way.
 */
package com.sydanix.mobilehrp.bean.approve.device;

import com.sydanix.mobilehrp.bean.approve.ApproveRecordChild;

import java.io.Serializable;
import java.util.List;

public class DeviceDetail implements Serializable {
	private String applyNum;
	private String applyDept;
	private String handler;
	private String documentMaker;
	private String incomeOrg;
	private String applyTime;
	private String applyReason;
	/**
	 * Stored by reference, so later edits to the caller's list are visible through getItems.
	 */
	private List<DeviceItem> items;
	/**
	 * Numeric form of the payment, boxed and so null when unset; the class does not derive it from
	 * the items or from payMoneyCapital.
	 */
	private Double payMoneyLowercase;
	/**
	 * String form of the payment, set independently of payMoneyLowercase; a change to one is not
	 * reflected in the other.
	 */
	private String payMoneyCapital;
	private String payGuid;
	/**
	 * Approval records kept as a list stored by reference; the class neither fills nor sorts it.
	 */
	private List<ApproveRecordChild> approveRecords;
	/** 工作流是否结束的标志 **/
	private Boolean ifEnd;
	/**
	 * Task id held as a string; nothing here links it to ifEnd or status.
	 */
	private String taskId;
	/**
	 * Boxed Integer that may be null; this class sets no range of values.
	 */
	private Integer status;

	public String getTaskId() {
		return taskId;
	}

	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}

	public String getPayGuid() {
		return payGuid;
	}

	public void setPayGuid(String payGuid) {
		this.payGuid = payGuid;
	}

	public String getApplyDept() {
		return applyDept;
	}

	public void setApplyDept(String applyDept) {
		this.applyDept = applyDept;
	}

	public String getHandler() {
		return handler;
	}

	public void setHandler(String handler) {
		this.handler = handler;
	}

	public String getDocumentMaker() {
		return documentMaker;
	}

	public void setDocumentMaker(String documentMaker) {
		this.documentMaker = documentMaker;
	}

	public String getIncomeOrg() {
		return incomeOrg;
	}

	public void setIncomeOrg(String incomeOrg) {
		this.incomeOrg = incomeOrg;
	}

	public String getApplyTime() {
		return applyTime;
	}

	public void setApplyTime(String applyTime) {
		this.applyTime = applyTime;
	}

	public String getApplyReason() {
		return applyReason;
	}

	public void setApplyReason(String applyReason) {
		this.applyReason = applyReason;
	}

	public List<DeviceItem> getItems() {
		return items;
	}

	public void setItems(List<DeviceItem> items) {
		this.items = items;
	}

	public Double getPayMoneyLowercase() {
		return payMoneyLowercase;
	}

	public void setPayMoneyLowercase(Double payMoneyLowercase) {
		this.payMoneyLowercase = payMoneyLowercase;
	}

	public String getPayMoneyCapital() {
		return payMoneyCapital;
	}

	public void setPayMoneyCapital(String payMoneyCapital) {
		this.payMoneyCapital = payMoneyCapital;
	}

	public String getApplyNum() {
		return applyNum;
	}

	public void setApplyNum(String applyNum) {
		this.applyNum = applyNum;
	}

	public List<ApproveRecordChild> getApproveRecords() {
		return approveRecords;
	}

	public void setApproveRecords(List<ApproveRecordChild> approveRecords) {
		this.approveRecords = approveRecords;
	}

	public Boolean getIfEnd() {
		return ifEnd;
	}

	public void setIfEnd(Boolean ifEnd) {
		this.ifEnd = ifEnd;
	}
	
	public Integer getStatus() {
		return status;
	}
	
	public void setStatus(Integer status) {
		this.status = status;
	}
}
