/*
 * Serializable record for one daily work task notice: ids, business category and key, two titles
 * and a creation time. It declares no serialVersionUID, so the JVM derives one from the class
 * shape, and changing fields makes earlier serialized copies unreadable.
 */
package com.sydanix.mobileoffice.data;

import java.io.Serializable;

/**
 * 当日工作任务通知
 */
public class DailyTaskNotify implements Serializable {
	private String opId;
	private String bizCategory;
	private String bizKey;
	private String title;
	private String subTitle;
	private long createTime;

	public String getOpId() {
		return opId;
	}

	public void setOpId(String opId) {
		this.opId = opId;
	}

	public String getBizCategory() {
		return bizCategory;
	}

	public void setBizCategory(String bizCategory) {
		this.bizCategory = bizCategory;
	}

	public String getBizKey() {
		return bizKey;
	}

	public void setBizKey(String bizKey) {
		this.bizKey = bizKey;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSubTitle() {
		return subTitle;
	}

	public void setSubTitle(String subTitle) {
		this.subTitle = subTitle;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}
}
