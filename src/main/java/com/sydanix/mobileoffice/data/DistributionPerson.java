/*
 * Serializable record of one person's latest position and clock-in details. iconPath, province,
 * city, district and deptSort have setters but no getters, so they are stored and serialized but
 * cannot be read through this class. The short names ei, dn, en and jt stand as they are.
 */
package com.sydanix.mobileoffice.data;

import java.io.Serializable;

/**
 * 分布人员：最近位置与打卡信息（字段名同接口 JSON）
 */
public class DistributionPerson implements Serializable {

	private String iconPath;
	private String phone;
	/**
	 * lon and lat default to 0.0, so an unset position reads as 0, 0 rather than as missing.
	 */
	private double lon;
	private double lat;
	/**
	 * time and clockTime default to 0 when not set.
	 */
	private long time;
	private String place;
	private String province;
	private String city;
	private String district;
	private long clockTime;
	private String clockPlace;
	private String deptSort;
	private String ei;
	private String url;
	private String dn;
	private String en;
	private String jt;

	public void setIconPath(String iconPath) {
		this.iconPath = iconPath;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public double getLon() {
		return lon;
	}

	public void setLon(double lon) {
		this.lon = lon;
	}

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public String getPlace() {
		return place;
	}

	public void setPlace(String place) {
		this.place = place;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setDistrict(String district) {
		this.district = district;
	}

	public long getClockTime() {
		return clockTime;
	}

	public void setClockTime(long clockTime) {
		this.clockTime = clockTime;
	}

	public String getClockPlace() {
		return clockPlace;
	}

	public void setClockPlace(String clockPlace) {
		this.clockPlace = clockPlace;
	}

	/**
	 * Write-only, like the location fields above.
	 */
	public void setDeptSort(String deptSort) {
		this.deptSort = deptSort;
	}

	public String getEi() {
		return ei;
	}

	public void setEi(String ei) {
		this.ei = ei;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getDn() {
		return dn;
	}

	public void setDn(String dn) {
		this.dn = dn;
	}

	public String getEn() {
		return en;
	}

	public void setEn(String en) {
		this.en = en;
	}

	public String getJt() {
		return jt;
	}

	public void setJt(String jt) {
		this.jt = jt;
	}
}
