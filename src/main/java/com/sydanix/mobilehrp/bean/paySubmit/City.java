/*
 * Middle level of a Province → City → District place tree: each Province holds a City list and
 * each City holds its District list.
 */
package com.sydanix.mobilehrp.bean.paySubmit;

import java.io.Serializable;
import java.util.ArrayList;

public class City implements Serializable {

	private String id;
	private String name;
	/**
	 * Stays null until setDistricts is called, and the list is handed out by reference, so callers
	 * check for null and share any change.
	 */
	private ArrayList<District> districts;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public ArrayList<District> getDistricts() {
		return districts;
	}

	public void setDistricts(ArrayList<District> districts) {
		this.districts = districts;
	}
}

