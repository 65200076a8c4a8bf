/*
 * City-level Area that adds its districts; the list is kept as given and is null until set.
 */
package com.sydanix.mobileoffice.data;

import java.util.ArrayList;

/**
 * 市：人数、未打卡人数及其下各区县
 */
public class City extends Area {

	private ArrayList<District> districts;

	public ArrayList<District> getDistricts() {
		return districts;
	}

	public void setDistricts(ArrayList<District> districts) {
		this.districts = districts;
	}
}
