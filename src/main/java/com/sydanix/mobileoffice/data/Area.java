/*
 * Serializable region record shared by City and District, holding a name, a count and an unclocked
 * count. account has no setter here and stays 0 unless filled another way.
 */
package com.sydanix.mobileoffice.data;

import java.io.Serializable;

/**
 * 地区（省、市、区县共用）：名称、人数、未打卡人数
 */
public class Area implements Serializable {

	private String name;
	private int account;
	private int unclocks;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getAccount() {
		return account;
	}

	public int getUnclocks() {
		return unclocks;
	}

	public void setUnclocks(int unclocks) {
		this.unclocks = unclocks;
	}
}
