/*
 * District-level Area carrying the person locations inside it; it has only a getter, so the list
 * is null unless filled without this class's methods.
 */
package com.sydanix.mobileoffice.data;

import java.util.ArrayList;

/**
 * 区县：人数、未打卡人数及其下人员位置
 */
public class District extends Area {

	private ArrayList<DistributionPerson> locations;

	public ArrayList<DistributionPerson> getLocations() {
		return locations;
	}
}
