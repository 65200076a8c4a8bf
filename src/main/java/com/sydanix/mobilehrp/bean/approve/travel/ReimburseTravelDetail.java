/*
 * Serializable bean for one travel reimbursement document. It holds header fields as strings,
 * payway as an int, and lists of persons, banks, traffic, stay and other rows, plus a province
 * list. Every getter and setter passes values straight through, so lists are shared by reference
 * and stay null until set. applyDeptZNId and makerId can be written but have no getter here.
 */
package com.sydanix.mobilehrp.bean.approve.travel;

import com.sydanix.mobilehrp.bean.paySubmit.Bank;
import com.sydanix.mobilehrp.bean.paySubmit.PaySubDepartment;
import com.sydanix.mobilehrp.bean.paySubmit.PaySubDetail;
import com.sydanix.mobilehrp.bean.paySubmit.Province;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * A travel reimbursement document with its persons, banks and traffic/stay/other rows.
 */
public class ReimburseTravelDetail implements Serializable {
	private String id;
	private String docId;
	private String applyTime;
	private String applyDeptId;
	private String applyDeptName;
	private String applyDeptZNId;
	private String applyDeptZNName;
	private String makerId;
	private String makerName;
	/**
	 * Stored as a primitive, so it reads as 0 until setPayway is called.
	 */
	private int payway;
	/**
	 * Amounts and page counts are kept as text, with no parsing or checks in this class.
	 */
	private String total;
	private String totalPages;
	private String reason;
	private String remark;
	private ArrayList<PaySubDepartment> persons;
	private ArrayList<Bank> banks;
	/**
	 * traffics, stays and others all hold PaySubDetail rows; only the list a row sits in tells its
	 * kind.
	 */
	private ArrayList<PaySubDetail> traffics;
	private ArrayList<PaySubDetail> stays;
	private ArrayList<PaySubDetail> others;
	private ArrayList<Province> pList;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDocId() {
		return docId;
	}

	public void setDocId(String docId) {
		this.docId = docId;
	}

	public String getApplyTime() {
		return applyTime;
	}

	public void setApplyTime(String applyTime) {
		this.applyTime = applyTime;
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


	public void setApplyDeptZNId(String applyDeptZNId) {
		this.applyDeptZNId = applyDeptZNId;
	}

	public String getApplyDeptZNName() {
		return applyDeptZNName;
	}

	public void setApplyDeptZNName(String applyDeptZNName) {
		this.applyDeptZNName = applyDeptZNName;
	}


	public void setMakerId(String makerId) {
		this.makerId = makerId;
	}

	public String getMakerName() {
		return makerName;
	}

	public void setMakerName(String makerName) {
		this.makerName = makerName;
	}

	public int getPayway() {
		return payway;
	}

	public void setPayway(int payway) {
		this.payway = payway;
	}

	public String getTotal() {
		return total;
	}

	public void setTotal(String total) {
		this.total = total;
	}

	public String getTotalPages() {
		return totalPages;
	}

	public void setTotalPages(String totalPages) {
		this.totalPages = totalPages;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	/**
	 * Returns the stored list itself, so changes the caller makes appear in this document.
	 */
	public ArrayList<PaySubDepartment> getPersons() {
		return persons;
	}

	/**
	 * Stores the caller's list without copying; a null argument leaves the document with no
	 * persons list.
	 */
	public void setPersons(ArrayList<PaySubDepartment> persons) {
		this.persons = persons;
	}

	public ArrayList<Bank> getBanks() {
		return banks;
	}

	public void setBanks(ArrayList<Bank> banks) {
		this.banks = banks;
	}

	public ArrayList<PaySubDetail> getTraffics() {
		return traffics;
	}

	public void setTraffics(ArrayList<PaySubDetail> traffics) {
		this.traffics = traffics;
	}

	public ArrayList<PaySubDetail> getStays() {
		return stays;
	}

	public void setStays(ArrayList<PaySubDetail> stays) {
		this.stays = stays;
	}

	public ArrayList<PaySubDetail> getOthers() {
		return others;
	}

	public void setOthers(ArrayList<PaySubDetail> others) {
		this.others = others;
	}

	public ArrayList<Province> getpList() {
		return pList;
	}

	public void setpList(ArrayList<Province> pList) {
		this.pList = pList;
	}

}
