/*
 * Serializable holder for one person's salary summary: title, total pay, total deduction and final
 * paid amount as strings, plus name, guid and one salarys string. Values are stored and returned
 * exactly as set, and the final amount is never worked out here from the other two.
 */
package com.sydanix.mobileoffice.data;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java derives one from the class shape. Adding or removing a
 * field changes it, and copies serialized before the change then can no longer be read back.
 */
public class CollectSalaryItem implements Serializable{
	
	private String title;
	private String totalPayAmount;
	private String totalDeductedAmount;
	private String finalPayingAmount;
	
	private String name;
	private String guid;
	
	/**
	 * This is a single String, not a list; any structure inside it is left to the code that sets
	 * it.
	 */
	private String salarys;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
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

	public String getGuid() {
		return guid;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSalarys() {
		return salarys;
	}

	public void setSalarys(String salarys) {
		this.salarys = salarys;
	}
	
}
