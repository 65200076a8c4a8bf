/*
 * The organization the user belongs to: an internal id, an organization number and name, and two
 * more ids, hrpId and hrpUnitId. All are plain strings with getters and setters.
 */
package com.sydanix.mobileoffice.data;

/**
 * 用户所属组织
 */
public class Org {
	private String opId;
	private String orgNum;
	private String orgName;
	private String hrpId;
	private String hrpUnitId;

	public String getOpId() {
		return opId;
	}

	public void setOpId(String opId) {
		this.opId = opId;
	}

	public String getOrgNum() {
		return orgNum;
	}

	public void setOrgNum(String orgNum) {
		this.orgNum = orgNum;
	}

	public String getOrgName() {
		return orgName;
	}

	public void setOrgName(String orgName) {
		this.orgName = orgName;
	}

	public String getHrpId() {
		return hrpId;
	}

	public void setHrpId(String hrpId) {
		this.hrpId = hrpId;
	}

	public String getHrpUnitId() {
		return hrpUnitId;
	}

	public void setHrpUnitId(String hrpUnitId) {
		this.hrpUnitId = hrpUnitId;
	}
}
