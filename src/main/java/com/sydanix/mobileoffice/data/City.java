package com.sydanix.mobileoffice.data;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 市：人数、未打卡人数及其下各区县
 */
public class City implements Serializable {

	private String name;
	private int account;
	private int unclocks;
	private ArrayList<District> districts;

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

	public ArrayList<District> getDistricts() {
		return districts;
	}

	public void setDistricts(ArrayList<District> districts) {
		this.districts = districts;
	}
}
