/*
 * Carries the summary fields of one past repair record, each a String set and read through a
 * matching setter and getter with no checks or conversion. Fields never set read back as null.
 */
package com.sydanix.mobilehrp.bean.repair;

public class HistoryRecordDetail {
	private String zicbh;						// 设备编号
	private String zicmc;						// 设备名称
	private String repair_danwei_name;			// 单位名称
	private String repair_state;				// 当前状态
	private String repair_code;					// 设备报修单编号
	/**
	 * Held as text with no date parsing, so whatever format goes into the setter comes back
	 * unchanged from the getter.
	 */
	private String repair_endTime;				// 验收时间
	/**
	 * Kept as text, so summing totals across records needs parsing by the caller, and any format
	 * passes through as stored.
	 */
	private String repair_totalPrice;			// 合计费用
	
	public String getRepair_totalPrice() {
		return repair_totalPrice;
	}
	public void setRepair_totalPrice(String repair_totalPrice) {
		this.repair_totalPrice = repair_totalPrice;
	}
	public String getRepair_endTime() {
		return repair_endTime;
	}
	public void setRepair_endTime(String repair_endTime) {
		this.repair_endTime = repair_endTime;
	}
	public String getZicmc() {
		return zicmc;
	}
	public void setZicmc(String zicmc) {
		this.zicmc = zicmc;
	}
	public String getRepair_state() {
		return repair_state;
	}
	public void setRepair_state(String repair_state) {
		this.repair_state = repair_state;
	}
	public String getZicbh() {
		return zicbh;
	}
	public void setZicbh(String zicbh) {
		this.zicbh = zicbh;
	}
	public String getRepair_danwei_name() {
		return repair_danwei_name;
	}
	public void setRepair_danwei_name(String repair_danwei_name) {
		this.repair_danwei_name = repair_danwei_name;
	}
	public String getRepair_code() {
		return repair_code;
	}
	public void setRepair_code(String repair_code) {
		this.repair_code = repair_code;
	}
}
