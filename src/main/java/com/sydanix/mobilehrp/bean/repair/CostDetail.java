/*
 * Holds one material cost line of a repair as plain mutable fields. Each getter returns the stored
 * value, and each setter overwrites it without any check, so null or non-numeric text passes
 * through unchanged. Nothing here computes or validates amounts.
 */
package com.sydanix.mobilehrp.bean.repair;

public class CostDetail {
	private String cailiao_name;		// 材料名称
	private String cailiao_price;		// 材料单价
	private String cailiao_count;		// 材料数量
	/**
	 * Stored apart from price and count. Setting cailiao_price to 2.5 and cailiao_count to 4
	 * leaves cailiao_total untouched, so callers must set the total themselves.
	 */
	private String cailiao_total;		// 材料总价
	private String provider_name;		// 供应商名称
	private String detail_guid;			// repair_detail_guid
	private String cailiao_guig;		// 材料规格
	private String cailiao_code;		// 材料编号
	/**
	 * A new instance starts at 0, the editable value, so a line stays editable until
	 * setDetail_type is called with 1. Other ints are stored exactly as given.
	 */
	private int detail_type;			// 是否可以编辑 0可以  1不可以
	
	public String getCailiao_name() {
		return cailiao_name;
	}
	public void setCailiao_name(String cailiao_name) {
		this.cailiao_name = cailiao_name;
	}
	public String getCailiao_price() {
		return cailiao_price;
	}
	public void setCailiao_price(String cailiao_price) {
		this.cailiao_price = cailiao_price;
	}
	public String getCailiao_count() {
		return cailiao_count;
	}
	public void setCailiao_count(String cailiao_count) {
		this.cailiao_count = cailiao_count;
	}
	public String getCailiao_total() {
		return cailiao_total;
	}
	public void setCailiao_total(String cailiao_total) {
		this.cailiao_total = cailiao_total;
	}
	public String getProvider_name() {
		return provider_name;
	}
	public void setProvider_name(String provider_name) {
		this.provider_name = provider_name;
	}
	public String getDetail_guid() {
		return detail_guid;
	}
	public void setDetail_guid(String detail_guid) {
		this.detail_guid = detail_guid;
	}
	public String getCailiao_guig() {
		return cailiao_guig;
	}
	public void setCailiao_guig(String cailiao_guig) {
		this.cailiao_guig = cailiao_guig;
	}
	public String getCailiao_code() {
		return cailiao_code;
	}
	public void setCailiao_code(String cailiao_code) {
		this.cailiao_code = cailiao_code;
	}
	public int getDetail_type() {
		return detail_type;
	}
	public void setDetail_type(int detail_type) {
		this.detail_type = detail_type;
	}
	
}
