/*
 * One extra line of a payslip: an item name and its value text, plus type and sort ints that can
 * be set but not read back here.
 */
package com.sydanix.mobileoffice.data;

import java.io.Serializable;

/**
 * 工资条的一个增项或扣项
 */
public class SalaryExtItemValue implements Serializable {

	/**
	 * A fixed id keeps serialized instances readable as long as the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	private String item;
	private String value;
	private int type;
	private int sort;

	public String getItem() {
		return item;
	}
	public void setItem(String item) {
		this.item = item;
	}
	public String getValue() {
		return value;
	}
	public void setValue(String value) {
		this.value = value;
	}
	public void setType(int type) {
		this.type = type;
	}
	public void setSort(int sort) {
		this.sort = sort;
	}
}
