/*
 * Serializable department row that holds a name, a person count, an unclocked count, a sort key
 * and a list of DistributionPerson children, each read and written through plain accessors.
 */
package com.sydanix.mobileoffice.data;

import java.io.Serializable;
import java.util.ArrayList;

public class DistributionDept implements Serializable{

	private String name;
	private int persons;
	private int unclocks;
	private int sort;
	/**
	 * The list is stored by reference, so changes made through getChildList affect this object.
	 * Serializing works only if each DistributionPerson in it is serializable too.
	 */
	private ArrayList<DistributionPerson> childList;
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getPersons() {
		return persons;
	}
	public void setPersons(int persons) {
		this.persons = persons;
	}
	public int getUnclocks() {
		return unclocks;
	}
	public void setUnclocks(int unclocks) {
		this.unclocks = unclocks;
	}
	public ArrayList<DistributionPerson> getChildList() {
		return childList;
	}
	public void setChildList(ArrayList<DistributionPerson> childList) {
		this.childList = childList;
	}
	public int getSort() {
		return sort;
	}
	public void setSort(int sort) {
		this.sort = sort;
	}
}
