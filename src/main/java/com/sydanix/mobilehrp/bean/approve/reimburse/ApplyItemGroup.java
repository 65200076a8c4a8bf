/*
 * Groups application lines under one label: applyItem names the group and children holds its
 * ApplyItemChild rows.
 */
package com.sydanix.mobilehrp.bean.approve.reimburse;

import java.io.Serializable;
import java.util.List;

public class ApplyItemGroup implements Serializable {
	private String applyItem;
	/**
	 * Stored by reference and may be null or empty; no method here builds or copies it.
	 */
	private List<ApplyItemChild> children;

	public String getApplyItem() {
		return applyItem;
	}

	public void setApplyItem(String applyItem) {
		this.applyItem = applyItem;
	}

	public List<ApplyItemChild> getChildren() {
		return children;
	}

	public void setChildren(List<ApplyItemChild> children) {
		this.children = children;
	}

}
