/*
 * A fault category for a repair request, carrying both an id and a guid, a name, a parent link and
 * a behave text; parentId lets callers build a flat list into a tree.
 */
package com.sydanix.mobilehrp.bean.repair.apply;

import java.io.Serializable;

public class Trouble implements Serializable {
	private String id;
	private String guid;
	private String name;
	/**
	 * Holds a parent entry's id; nothing here checks that the parent exists or that no cycle
	 * forms.
	 */
	private String parentId;
	private String behave;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getGuid() {
		return guid;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public String getBehave() {
		return behave;
	}

	public void setBehave(String behave) {
		this.behave = behave;
	}
}
