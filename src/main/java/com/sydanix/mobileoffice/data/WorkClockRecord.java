/*
 * One clock record used in attendance statistics: its type, coordinates held as strings, place,
 * creation time, an abnormal flag, and two local relative paths for a picture and its thumbnail.
 * Coordinates and the thumbnail path can only be written through this class. Type, place, time,
 * abnormal and the main path can be read back.
 */
package com.sydanix.mobileoffice.data;

/**
 * 一条打卡记录（统计明细用）
 */
public class WorkClockRecord {

	private String type;
	private String lat;
	private String lon;
	private String place;
	private String createTime;
	private boolean abnormal;
	private String localRelativePath;
	private String localRelativePathThumbnail;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public void setLon(String lon) {
		this.lon = lon;
	}

	public String getPlace() {
		return place;
	}

	public void setPlace(String place) {
		this.place = place;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public boolean getAbnormal() {
		return abnormal;
	}

	public void setAbnormal(boolean abnormal) {
		this.abnormal = abnormal;
	}

	public String getLocalRelativePath() {
		return localRelativePath;
	}

	public void setLocalRelativePath(String localRelativePath) {
		this.localRelativePath = localRelativePath;
	}

	public void setLocalRelativePathThumbnail(String localRelativePathThumbnail) {
		this.localRelativePathThumbnail = localRelativePathThumbnail;
	}
}
