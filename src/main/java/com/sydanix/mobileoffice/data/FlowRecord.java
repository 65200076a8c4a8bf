/*
 * Holds one step of an approval flow's history: the check time, the checker with their icon URL,
 * the result code and the checker's remark.
 */
package com.sydanix.mobileoffice.data;

public class FlowRecord {

	/**
	 * This is a boxed Long and can be null, so unboxing it into a long throws when it is unset.
	 */
	private Long checkTime;
	private String checker;
	private String checkerIconUrl;
	/**
	 * This is nullable like the check result in Approval, so it can be passed to
	 * getCheckStatusDesc and getCheckStatusColor, which read null as pending.
	 */
	private Integer checkResult;
	private String checkSuggest;
	
	public Long getCheckTime() {
		return checkTime;
	}
	public void setCheckTime(Long checkTime) {
		this.checkTime = checkTime;
	}
	public String getChecker() {
		return checker;
	}
	public void setChecker(String checker) {
		this.checker = checker;
	}
	public String getCheckerIconUrl() {
		return checkerIconUrl;
	}
	public void setCheckerIconUrl(String checkerIconUrl) {
		this.checkerIconUrl = checkerIconUrl;
	}
	public Integer getCheckResult() {
		return checkResult;
	}
	public void setCheckResult(Integer checkResult) {
		this.checkResult = checkResult;
	}
	public String getCheckSuggest() {
		return checkSuggest;
	}
	public void setCheckSuggest(String checkSuggest) {
		this.checkSuggest = checkSuggest;
	}
}
