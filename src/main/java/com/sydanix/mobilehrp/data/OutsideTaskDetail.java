/*
 * One field-work task entry: scheduled, sign-in and sign-out times, a name, a full flag, sign-in
 * and sign-out ints, content and status text. signIn, signOut and content have setters but no
 * getters, so once set they cannot be read back through this class.
 */
package com.sydanix.mobilehrp.data;

public class OutsideTaskDetail {

	private String scheduleTime;
	private String signInTime;
	private String signOutTime;
	private String name;
	private boolean full;
	/**
	 * Ints default to 0; no range is enforced on them.
	 */
	private int signIn;
	private int signOut;
	private String content;
	private String statusDesc;

	public String getScheduleTime() {
		return scheduleTime;
	}

	public void setScheduleTime(String scheduleTime) {
		this.scheduleTime = scheduleTime;
	}

	public String getSignInTime() {
		return signInTime;
	}

	public void setSignInTime(String signInTime) {
		this.signInTime = signInTime;
	}

	public String getSignOutTime() {
		return signOutTime;
	}

	public void setSignOutTime(String signOutTime) {
		this.signOutTime = signOutTime;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isFull() {
		return full;
	}

	public void setFull(boolean full) {
		this.full = full;
	}

	public void setSignIn(int signIn) {
		this.signIn = signIn;
	}

	public void setSignOut(int signOut) {
		this.signOut = signOut;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getStatusDesc() {
		return statusDesc;
	}

	public void setStatusDesc(String statusDesc) {
		this.statusDesc = statusDesc;
	}
}

