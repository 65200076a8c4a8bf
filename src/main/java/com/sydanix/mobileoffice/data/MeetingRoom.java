/*
 * A meeting room reduced to its id and display name, held as a plain mutable bean.
 */
package com.sydanix.mobileoffice.data;

/**
 * 会议室
 */
public class MeetingRoom {

	private String opId;
	private String name;

	public String getOpId() {
		return opId;
	}
	public void setOpId(String opId) {
		this.opId = opId;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
}
