/*
 * Describes one item row of a device document: its name and four money amounts for in-storage,
 * incidental, deduction and advance. It is serializable so it can travel inside DeviceDetail's
 * item list.
 */
package com.sydanix.mobilehrp.bean.approve.device;

import java.io.Serializable;

public class DeviceItem implements Serializable {
	private String itemName;
	/**
	 * Each amount is a boxed Double, so any of them may be null when absent; no total is computed
	 * from the four.
	 */
	private Double inStorageMoney;
	private Double incidentalMoney;
	private Double deductionMoney;
	private Double advanceMoney;

	public String getItemName() {
		return itemName;
	}

	public void setItemName(String itemName) {
		this.itemName = itemName;
	}

	public Double getInStorageMoney() {
		return inStorageMoney;
	}

	public void setInStorageMoney(Double inStorageMoney) {
		this.inStorageMoney = inStorageMoney;
	}

	public Double getIncidentalMoney() {
		return incidentalMoney;
	}

	public void setIncidentalMoney(Double incidentalMoney) {
		this.incidentalMoney = incidentalMoney;
	}

	public Double getDeductionMoney() {
		return deductionMoney;
	}

	public void setDeductionMoney(Double deductionMoney) {
		this.deductionMoney = deductionMoney;
	}

	public Double getAdvanceMoney() {
		return advanceMoney;
	}

	public void setAdvanceMoney(Double advanceMoney) {
		this.advanceMoney = advanceMoney;
	}
}
