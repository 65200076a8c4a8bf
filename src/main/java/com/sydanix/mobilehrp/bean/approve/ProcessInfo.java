/*
 * Serializable record of one process node, holding a number, a user name and a Boolean passed
 * flag. The flag can be null as well as true or false, so unboxing it without a check can throw.
 */
package com.sydanix.mobilehrp.bean.approve;

import java.io.Serializable;

/**
 * One node of a document's process: passed nodes first, then the pending assignees.
 */
public class ProcessInfo implements Serializable {
	private String num;
	private String userName;
	private Boolean passed;

	public void setNum(String num) {
		this.num = num;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public Boolean getPassed() {
		return passed;
	}

	public void setPassed(Boolean passed) {
		this.passed = passed;
	}

}
