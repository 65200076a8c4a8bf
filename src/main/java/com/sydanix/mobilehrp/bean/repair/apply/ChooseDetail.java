/*
 * Holds one selectable piece of equipment with its using team, location, user and values. These
 * are String fields read and written through plain getters and setters that do no checking or
 * conversion. Fields never set read back as null, and nothing links the id fields to the name
 * fields beside them.
 */
package com.sydanix.mobilehrp.bean.repair.apply;

public class ChooseDetail {
	private String zicbh;	// 设备编号
	private String zicmc;	// 设备名称
	private String shiybm;	// 使用班组
	/**
	 * Set separately from shiybm. Changing the team id does not update this name, so both must be
	 * set together.
	 */
	private String shiybm_name;	// 使用班组名称
	private String cunfdd;	// 使用地点
	private String truename;	// 使用人
	private String user_guid;	// 使用人的guid
	private String card_guid;	// 设备表的guid
	/**
	 * Text, not a number, so any arithmetic on it needs the caller to parse it first.
	 */
	private String zicjz;		// 设备净值
	private String zicgg;		// 设备规格
	
	public String getZicbh() {
		return zicbh;
	}
	public void setZicbh(String zicbh) {
		this.zicbh = zicbh;
	}
	public String getZicmc() {
		return zicmc;
	}
	public String getShiybm_name() {
		return shiybm_name;
	}
	public void setShiybm_name(String shiybm_name) {
		this.shiybm_name = shiybm_name;
	}
	public String getZicgg() {
		return zicgg;
	}
	public void setZicgg(String zicgg) {
		this.zicgg = zicgg;
	}
	public void setZicmc(String zicmc) {
		this.zicmc = zicmc;
	}
	public String getShiybm() {
		return shiybm;
	}
	public void setShiybm(String shiybm) {
		this.shiybm = shiybm;
	}
	public String getCunfdd() {
		return cunfdd;
	}
	public void setCunfdd(String cunfdd) {
		this.cunfdd = cunfdd;
	}
	public String getTruename() {
		return truename;
	}
	public void setTruename(String truename) {
		this.truename = truename;
	}
	public String getUser_guid() {
		return user_guid;
	}
	public void setUser_guid(String user_guid) {
		this.user_guid = user_guid;
	}
	public String getCard_guid() {
		return card_guid;
	}
	public void setCard_guid(String card_guid) {
		this.card_guid = card_guid;
	}
	public String getZicjz() {
		return zicjz;
	}
	public void setZicjz(String zicjz) {
		this.zicjz = zicjz;
	}
}
