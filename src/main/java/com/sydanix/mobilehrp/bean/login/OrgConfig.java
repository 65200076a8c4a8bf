/*
 * Carries one organisation's settings: its ids, the logging, holiday and isDingDing switches, the
 * ESB address, push robot options, logo path and user icon mode. The fields are plain storage set
 * and read through accessors. esbIpPort and logoPath are not parsed, and the flag values have no
 * range checks.
 */
package com.sydanix.mobilehrp.bean.login;

public class OrgConfig {
    /**
     * 设置单位编号
     */
    private String orgId;
    /**
     * 是否打印日志 0 否 1 是
     */
    private int printLog;
    /**
     * 汇报单位编号
     */
    private String hbdwbh;
    /**
     * 接口类型
     */
    private Integer interfaceType;
    /**
     * esb地址 格式ip:port
     */
    private String esbIpPort;
    /**
     * 是否开启推送机器人
     */
    private int pushRobot;
    /**
     * 推送时间频率
     */
    private int pushTimeLimit;
    /**
     * 机器人代码
     */
    private String robotKey;
    /**
     * logo路径 格式 ip+端口+图片路径
     */
    private String logoPath;
    /**
     * 用户头像模式 0：原PHONE配置 1：原PAD配置
     */
    private int userIconModel;
    /**
     * 是否开启法定节假日功能 0 否 1 是
     */
    private int holidaySwitch;
    /**
     * 是否开启钉钉模式 0 否 1 是
     */
    private int isDingDing;

    /**
     * The 0/1 switches are primitive ints, so an instance that was never set reads 0, which the
     * field comments define as off. Any other number is stored as is, and callers decide how to
     * treat it.
     */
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

    /**
     * interfaceType is the only Integer among these settings, so it can be null while the int
     * settings cannot. Assigning getInterfaceType() to an int while it is unset throws
     * NullPointerException.
     */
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

    /**
     * pushTimeLimit has no unit or lower bound here, so zero or negative values are accepted.
     */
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

    public int getUserIconModel() {
        return userIconModel;
    }

    public void setUserIconModel(int userIconModel) {
        this.userIconModel = userIconModel;
    }
}
