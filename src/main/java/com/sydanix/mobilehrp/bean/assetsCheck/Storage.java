/*
 * Plain holder for four String values (dwbh, sumzicjz, dw_name, countcard), each read and written
 * by its own accessor with no conversion. Unlike the approve beans, it does not implement
 * Serializable.
 */
package com.sydanix.mobilehrp.bean.assetsCheck;

public class Storage {
	 private String dwbh;
	 private String sumzicjz;
	 private String dw_name;
	 private String countcard;
	 
	public String getDwbh() {
		return dwbh;
	}
	public void setDwbh(String dwbh) {
		this.dwbh = dwbh;
	}
	public String getSumzicjz() {
		return sumzicjz;
	}
	public void setSumzicjz(String sumzicjz) {
		this.sumzicjz = sumzicjz;
	}
	public String getDw_name() {
		return dw_name;
	}
	public void setDw_name(String dw_name) {
		this.dw_name = dw_name;
	}
	public String getCountcard() {
		return countcard;
	}
	public void setCountcard(String countcard) {
		this.countcard = countcard;
	}
}
