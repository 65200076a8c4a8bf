/*
 * A budget item with an id, a name and a leaf flag that lets callers tell end items from group
 * nodes in a tree.
 */
package com.sydanix.mobilehrp.bean.paySubmit;

public class Budget {

	private String id;
	private String name;
	private boolean leaf;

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

	public boolean getLeaf() {
		return leaf;
	}

	public void setLeaf(boolean leaf) {
		this.leaf = leaf;
	}
}

