/*
 * Serializable pair of an item name and a list of DeviceItemChild rows; the list is stored and
 * returned by reference and stays null until setChildren is called.
 */
package com.sydanix.mobilehrp.bean.approve.device;

import java.io.Serializable;
import java.util.List;

/**
 * One device item with its detail row as the only child.
 */
public class DeviceItemGroup implements Serializable {
	private String itemName;
	private List<DeviceItemChild> children;

	public String getItemName() {
		return itemName;
	}

	public void setItemName(String itemName) {
		this.itemName = itemName;
	}

	public List<DeviceItemChild> getChildren() {
		return children;
	}

	public void setChildren(List<DeviceItemChild> children) {
		this.children = children;
	}

}
