/*
 * Top of the Province → City → District place tree; each province owns its city list, which is
 * returned and replaced by reference, not copied.
 */
package com.sydanix.mobilehrp.bean.paySubmit;

import java.io.Serializable;
import java.util.ArrayList;

public class Province implements Serializable {

	private String id;
	private String name;
	/**
	 * Null until setCities is called, so callers check before iterating.
	 */
	private ArrayList<City> cities;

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

	public ArrayList<City> getCities() {
		return cities;
	}

	public void setCities(ArrayList<City> cities) {
		this.cities = cities;
	}
}

