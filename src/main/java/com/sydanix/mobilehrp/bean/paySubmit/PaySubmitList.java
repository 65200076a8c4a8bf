/*
 * Holds one payment submission row: id, document number, date, amount, summary and status, plus
 * bm_name, bmname, newtime, rs_name, skdw and theyear. Every value is stored as given, and the
 * amount in Quantity stays text.
 */
package com.sydanix.mobilehrp.bean.paySubmit;

public class PaySubmitList {

	private String id;
	private String DJH;//单据号
	private String TheDate;//申请时间
	private String Quantity;//金额
	private String Summary;//摘要
	/**
	 * Status is a primitive int, so a row whose status was never set reads 0.
	 */
	private int Status;//状态
	private String bm_name;
	private String bmname;
	private String newtime;
	private String rs_name;
	private String skdw;
	private String theyear;
	
	public String getBm_name() {
		return bm_name;
	}

	public void setBm_name(String bm_name) {
		this.bm_name = bm_name;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getSkdw() {
		return skdw;
	}

	public void setSkdw(String skdw) {
		this.skdw = skdw;
	}

	public String getTheyear() {
		return theyear;
	}

	public void setTheyear(String theyear) {
		this.theyear = theyear;
	}

	public String getRs_name() {
		return rs_name;
	}

	public void setRs_name(String rs_name) {
		this.rs_name = rs_name;
	}

	public String getNewtime() {
		return newtime;
	}

	public void setNewtime(String newtime) {
		this.newtime = newtime;
	}

	public String getBmname() {
		return bmname;
	}

	public void setBmname(String bmname) {
		this.bmname = bmname;
	}
	
	public String getDJH() {
		return DJH;
	}

	/**
	 * The parameter differs from the field only in case, and Java names are case-sensitive, so DJH
	 * = dJH assigns the field without needing this. The same holds for the other capitalised
	 * fields.
	 */
	public void setDJH(String dJH) {
		DJH = dJH;
	}

	public String getTheDate() {
		return TheDate;
	}

	public void setTheDate(String theDate) {
		TheDate = theDate;
	}

	public String getQuantity() {
		return Quantity;
	}

	public void setQuantity(String quantity) {
		Quantity = quantity;
	}

	public String getSummary() {
		return Summary;
	}

	public void setSummary(String summary) {
		Summary = summary;
	}

	public int getStatus() {
		return Status;
	}

	public void setStatus(int status) {
		Status = status;
	}

}
