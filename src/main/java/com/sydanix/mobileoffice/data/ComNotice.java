/*
 * Serializable notice record holding title, abstract, content, thumbnail and cover URLs, creation
 * time and a top flag. Unset fields default to null, 0 or false.
 */
package com.sydanix.mobileoffice.data;

import java.io.Serializable;

/**
 * 公告，列表与详情共用
 */
public class ComNotice implements Serializable {

	/**
	 * A fixed version id keeps earlier serialized copies readable after compatible field changes.
	 */
	private static final long serialVersionUID = 1L;

	private String opId;
	private String title;
	private String abst;
	private String content;
	private String thumbUrl;
	private String coverUrl;
	/**
	 * A long defaulting to 0 when not set; nothing here fixes its unit.
	 */
	private long createTime;
	private boolean top;

	public String getOpId() {
		return opId;
	}
	public void setOpId(String opId) {
		this.opId = opId;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getAbst() {
		return abst;
	}
	public void setAbst(String abst) {
		this.abst = abst;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getThumbUrl() {
		return thumbUrl;
	}
	public void setThumbUrl(String thumbUrl) {
		this.thumbUrl = thumbUrl;
	}
	public String getCoverUrl() {
		return coverUrl;
	}
	public void setCoverUrl(String coverUrl) {
		this.coverUrl = coverUrl;
	}
	public long getCreateTime() {
		return createTime;
	}
	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}
	public boolean isTop() {
		return top;
	}
	public void setTop(boolean top) {
		this.top = top;
	}
}
