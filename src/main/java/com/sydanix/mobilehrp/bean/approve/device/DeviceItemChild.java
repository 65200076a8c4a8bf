/*
 * Has the same name and four money amounts as DeviceItem plus an itemId. It neither extends
 * DeviceItem nor implements Serializable, so it cannot be written with Java serialization the way
 * DeviceItem can.
 */
package com.sydanix.mobilehrp.bean.approve.device;

public class DeviceItemChild {
	/**
	 * Identifier of the item, the one field DeviceItem lacks; neither class converts to the other.
	 */
	private String itemId;
	private String itemName;
	private Double inStorageMoney;
	private Double incidentalMoney;
	/**
	 * Boxed Double like the other amounts, so null is allowed and must be checked before
	 * arithmetic.
	 */
	private Double deductionMoney;
	private Double advanceMoney;

	public String getItemId() {
		return itemId;
	}

	public void setItemId(String itemId) {
		this.itemId = itemId;
	}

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
