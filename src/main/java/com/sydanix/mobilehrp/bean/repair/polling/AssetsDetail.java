/*
 * Data holder for one asset record: the text fields zicmc, zicbh, zicgg, cunfdd, card_guid and
 * detail_guid, plus the int is_finish_app, each with a plain getter and setter. Only is_finish_app
 * is a primitive, so it reads 0 until set, while the String fields read null and accept any text.
 */
package com.sydanix.mobilehrp.bean.repair.polling;

public class AssetsDetail {
	private String zicmc;
	private String zicbh;
	private String zicgg;//资产规格(型号)
	private String cunfdd;
	private String card_guid;
	private int is_finish_app;
	private String detail_guid;

	public String getZicmc() {
		return zicmc;
	}
	public void setZicmc(String zicmc) {
		this.zicmc = zicmc;
	}
	public String getZicbh() {
		return zicbh;
	}
	public void setZicbh(String zicbh) {
		this.zicbh = zicbh;
	}
	public String getZicgg() {
		return zicgg;
	}
	public void setZicgg(String zicgg) {
		this.zicgg = zicgg;
	}
	public String getCunfdd() {
		return cunfdd;
	}
	public void setCunfdd(String cunfdd) {
		this.cunfdd = cunfdd;
	}
	public String getCard_guid() {
		return card_guid;
	}
	public void setCard_guid(String card_guid) {
		this.card_guid = card_guid;
	}
	public int getIs_finish_app() {
		return is_finish_app;
	}
	public void setIs_finish_app(int is_finish_app) {
		this.is_finish_app = is_finish_app;
	}
	public String getDetail_guid() {
		return detail_guid;
	}
	public void setDetail_guid(String detail_guid) {
		this.detail_guid = detail_guid;
	}


}
