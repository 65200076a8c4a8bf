/*
 * Plain record for one administrative area, linked to its parent through pcode; the shown code
 * only writes the fields.
 */
package com.sydanix.mobileoffice.util;

/**
 * 行政区域（省、市、区）
 */
public class Area {
	private String code;
	private String name;
	/** 上级区域编码 */
	private String pcode;

	public void setCode(String code) {
		this.code = code;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPcode(String pcode) {
		this.pcode = pcode;
	}
}
