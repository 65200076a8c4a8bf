package com.sydanix.mobileoffice.data;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 区县：人数、未打卡人数及其下人员位置
 */
public class District implements Serializable {

	private String name;
	private int account;
	private int unclocks;
	private ArrayList<DistributionPerson> locations;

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

	public ArrayList<DistributionPerson> getLocations() {
		return locations;
	}
}
