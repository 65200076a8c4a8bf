/*
 * Holds a process id string, a process name and a document string in static fields. Every instance
 * and the static getters therefore see the last value written through any instance's setter.
 */
package com.sydanix.mobilehrp.bean.approve;

/**
 * 
 * @ClassName: ApproveTypeInfo
 * @Description: 分类审批对应的信息
 * 
 */
public class ApproveTypeInfo {
	/**
	 * Static, so one value is shared by the whole program: setting it through one instance
	 * replaces what every other caller reads, and it stays null until some setter runs.
	 */
	private static String processIds;
	private static String processName;
	private static String document;

	public void setProcessIds(String processIds) {
		ApproveTypeInfo.processIds = processIds;
	}

	public static String getProcessIds() {
		return processIds;
	}

	public void setProcessName(String processName) {
		ApproveTypeInfo.processName = processName;
	}

	public static String getProcessName() {
		return processName;
	}

	public void setDocument(String document) {
		ApproveTypeInfo.document = document;
	}

	public static String getDocument() {
		return document;
	}

}
