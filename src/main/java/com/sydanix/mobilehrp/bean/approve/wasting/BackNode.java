/*
 * Holds one step of an approval flow that a document can be sent back to: its position, its task
 * name and the label shown to the user. It is Serializable, so it can be passed in a Bundle.
 */
package com.sydanix.mobilehrp.bean.approve.wasting;

import java.io.Serializable;

/**
 * A node a document can be returned to (nodeName = sort + "_" + taskName).
 */
public class BackNode implements Serializable {
	/**
	 * Position of the node in the flow; nothing here checks that it is unique or in range.
	 */
	private int sort;
	private String taskName;
	private String displayName;

	public int getSort() {
		return sort;
	}

	public void setSort(int sort) {
		this.sort = sort;
	}

	public String getTaskName() {
		return taskName;
	}

	public void setTaskName(String taskName) {
		this.taskName = taskName;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

}
