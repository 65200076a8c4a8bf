/*
 * Holds settings for one organisation as plain fields with getters and setters. These are the org
 * id, several int settings and limits, a region code, an interface type, the esbIpPort string, a
 * robot key and a logo path. Nothing is checked or derived here, and each value is returned as it
 * was set.
 */
package com.sydanix.mobileoffice.data;

public class OrgConfig {
	private String orgId;
	private int printLog;
	private String hbdwbh;// 行政区划
	/**
	 * This is the only boxed field, so it is null until set, while the int fields default to 0.
	 * Check it for null before unboxing.
	 */
	private Integer interfaceType;// 接口类型
	private String esbIpPort;
	private int pushRobot;
	private int pushTimeLimit;
	private String robotKey;
	/**
	 * This is stored as an int rather than a boolean, like printLog, pushRobot and holidaySwitch,
	 * so callers compare it against numbers. Which number means what is not decided in this class.
	 */
	private int isDingDing;
	private String logoPath;
	private int holidaySwitch;

	public int getHolidaySwitch() {
		return holidaySwitch;
	}

	public void setHolidaySwitch(int holidaySwitch) {
		this.holidaySwitch = holidaySwitch;
	}

	public int getIsDingDing() {
		return isDingDing;
	}

	public void setIsDingDing(int isDingDing) {
		this.isDingDing = isDingDing;
	}

	public String getOrgId() {
		return orgId;
	}

	public void setOrgId(String orgId) {
		this.orgId = orgId;
	}

	public int getPrintLog() {
		return printLog;
	}

	public void setPrintLog(int printLog) {
		this.printLog = printLog;
	}

	public String getHbdwbh() {
		return hbdwbh;
	}

	public void setHbdwbh(String hbdwbh) {
		this.hbdwbh = hbdwbh;
	}

	public Integer getInterfaceType() {
		return interfaceType;
	}

	public void setInterfaceType(Integer interfaceType) {
		this.interfaceType = interfaceType;
	}

	public String getEsbIpPort() {
		return esbIpPort;
	}

	public void setEsbIpPort(String esbIpPort) {
		this.esbIpPort = esbIpPort;
	}

	public int getPushRobot() {
		return pushRobot;
	}

	public void setPushRobot(int pushRobot) {
		this.pushRobot = pushRobot;
	}

	public int getPushTimeLimit() {
		return pushTimeLimit;
	}

	public void setPushTimeLimit(int pushTimeLimit) {
		this.pushTimeLimit = pushTimeLimit;
	}

	public String getRobotKey() {
		return robotKey;
	}

	public void setRobotKey(String robotKey) {
		this.robotKey = robotKey;
	}

	public String getLogoPath() {
		return logoPath;
	}

	public void setLogoPath(String logoPath) {
		this.logoPath = logoPath;
	}
}
