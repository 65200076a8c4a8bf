/*
 * Plain data holder for one attendance anomaly. It keeps a type code from the TYPE_ constants, a
 * status code from the STATUS_ constants, a day value and a start and end time, all stored through
 * setters exactly as given.
 */
package com.sydanix.mobileoffice.data;

public class AbnormalRecord {
	
	/**
	 * Type codes run from 0 to 7 and are kept as plain ints, so setType will accept and store any
	 * int, including values outside this range.
	 */
	public static final int TYPE_ABSENTEEISM = 0;
	public static final int TYPE_TATE = 1;
	public static final int TYPE_LEAVE_EARLY = 2;
	public static final int TYPE_LEAVE_FORGET_CLOCK = 3;
	public static final int TYPE_OFFICIAL_BUSINESS_DAYS = 4;
	public static final int TYPE_BUSINESS_TRIP_DAYS = 5;
	public static final int TYPE_OFF_WORK = 6;// 休·
	public static final int TYPE_MAKE_UP_CLOCK = 7;//补·

	/**
	 * These are the status codes for the status field; setStatus does not limit the field to these
	 * three values.
	 */
	public static final int STATUS_CLOSE = 0;
	public static final int STATUS_OPEN = 1;
	public static final int STATUS_PROCESS = 2;
	
	private String opId;
	private int type;
	private long ymd;
	private int status;
	private long startTime;
	private long endTime;
	/**
	 * This is a boxed Boolean, so getIsOut returns null until setIsOut is called, and unboxing it
	 * straight into a boolean would throw.
	 */
	private Boolean isOut;
	
	public String getOpId() {
		return opId;
	}
	public void setOpId(String opId) {
		this.opId = opId;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public long getYmd() {
		return ymd;
	}
	public void setYmd(long ymd) {
		this.ymd = ymd;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public long getStartTime() {
		return startTime;
	}
	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}
	public long getEndTime() {
		return endTime;
	}
	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}
	public Boolean getIsOut() {
		return isOut;
	}
	public void setIsOut(Boolean isOut) {
		this.isOut = isOut;
	}
}
