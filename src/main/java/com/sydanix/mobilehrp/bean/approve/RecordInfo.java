/*
 * Carries one record of a workflow step as plain strings: the result, the user, their opinion, the
 * time and the task name. Each field has a getter and setter with no checks, so any field may be
 * null.
 */
package com.sydanix.mobilehrp.bean.approve;

import java.io.Serializable;

/**
 * Implements Serializable so a record can be written out or passed between components; every field
 * is a String, which is itself serializable.
 */
public class RecordInfo implements Serializable {
	private String result;
	private String userName;
	private String opinion;
	private String time;
	private String taskName;

	public void setResult(String result) {
		this.result = result;
	}

	public String getResult() {
		return result;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserName() {
		return userName;
	}

	public void setOpinion(String opinion) {
		this.opinion = opinion;
	}

	public String getOpinion() {
		return opinion;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getTime() {
		return time;
	}

	public void setTaskName(String taskName) {
		this.taskName = taskName;
	}

	public String getTaskName() {
		return taskName;
	}

}
