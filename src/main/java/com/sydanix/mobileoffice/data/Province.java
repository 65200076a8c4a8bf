/*
 * A province as an Area plus its list of City entries; the list is null until setCities is called.
 */
package com.sydanix.mobileoffice.data;

import java.util.ArrayList;

/**
 * 省：人数、未打卡人数及其下各市
 */
public class Province extends Area {

	private ArrayList<City> cities;

	public ArrayList<City> getCities() {
		return cities;
	}

	public void setCities(ArrayList<City> cities) {
		this.cities = cities;
	}
}
