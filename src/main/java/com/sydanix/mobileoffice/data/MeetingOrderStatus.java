/*
 * Booking summary of one meeting room for one day: the date string, a count that is write-only
 * here, and whether the day is full.
 */
package com.sydanix.mobileoffice.data;

/**
 * 会议室某一天的预订情况，ymd 为 "yyyy-MM-dd"
 */
public class MeetingOrderStatus {

	private String ymd;
	private int num;
	private boolean full;

	public String getYmd() {
		return ymd;
	}
	public void setYmd(String ymd) {
		this.ymd = ymd;
	}
	public void setNum(int num) {
		this.num = num;
	}
	public boolean isFull() {
		return full;
	}
	public void setFull(boolean full) {
		this.full = full;
	}
}
