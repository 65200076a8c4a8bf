/*
 * Holds one month's attendance totals as mutable counters. Whole-day counts are ints, while the
 * official business, business trip and off-work totals are Float, so they can hold fractional days
 * such as 0.5. Every field starts at zero, so a new instance reads as an empty month.
 */
package com.sydanix.mobileoffice.data;

public class AttendanceMonthStat {
	
	/**
	 * No relation between these counters is enforced here; each setter stores its value on its
	 * own.
	 */
	private int workDays = 0;
	private int onDays = 0;
	private int lateDays = 0;
	private int leaveEarlyDays = 0;
	private int absenteeismDays = 0;
	/**
	 * These boxed Float fields start at 0f, but their setters accept null. After that the getters
	 * return null, and any arithmetic that unboxes them throws NullPointerException.
	 */
	private Float officialBusinessDays = 0f;
	private Float businessTripDays = 0f;
	private Float offWork = 0f;
	/**
	 * These two are ints like the whole-day counters above, not Float like the three totals before
	 * them.
	 */
	private int leaveForgetClock = 0;
	private int makeUpClock = 0;

	public int getWorkDays() {
		return workDays;
	}
	public void setWorkDays(int workDays) {
		this.workDays = workDays;
	}
	public int getOnDays() {
		return onDays;
	}
	public void setOnDays(int onDays) {
		this.onDays = onDays;
	}
	public int getLateDays() {
		return lateDays;
	}
	public void setLateDays(int lateDays) {
		this.lateDays = lateDays;
	}
	public int getLeaveEarlyDays() {
		return leaveEarlyDays;
	}
	public void setLeaveEarlyDays(int leaveEarlyDays) {
		this.leaveEarlyDays = leaveEarlyDays;
	}
	public int getAbsenteeismDays() {
		return absenteeismDays;
	}
	public void setAbsenteeismDays(int absenteeismDays) {
		this.absenteeismDays = absenteeismDays;
	}
	public Float getOfficialBusinessDays() {
		return officialBusinessDays;
	}
	public void setOfficialBusinessDays(Float officialBusinessDays) {
		this.officialBusinessDays = officialBusinessDays;
	}
	public Float getBusinessTripDays() {
		return businessTripDays;
	}
	public void setBusinessTripDays(Float businessTripDays) {
		this.businessTripDays = businessTripDays;
	}
	public Float getOffWork() {
		return offWork;
	}
	public void setOffWork(Float offWork) {
		this.offWork = offWork;
	}
	public int getLeaveForgetClock() {
		return leaveForgetClock;
	}
	public void setLeaveForgetClock(int leaveForgetClock) {
		this.leaveForgetClock = leaveForgetClock;
	}
	public int getMakeUpClock() {
		return makeUpClock;
	}
	public void setMakeUpClock(int makeUpClock) {
		this.makeUpClock = makeUpClock;
	}
}
