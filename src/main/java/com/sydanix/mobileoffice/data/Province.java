package com.sydanix.mobileoffice.data;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 省：人数、未打卡人数及其下各市
 */
public class Province implements Serializable {

	private String name;
	private int account;
	private int unclocks;
	private ArrayList<City> cities;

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

	public ArrayList<City> getCities() {
		return cities;
	}

	public void setCities(ArrayList<City> cities) {
		this.cities = cities;
	}
}
