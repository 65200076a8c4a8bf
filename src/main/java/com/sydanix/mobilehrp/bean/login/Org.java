/*
 * Holds the current organization's configuration; there is no setter, so this class itself never
 * assigns the field.
 */
package com.sydanix.mobilehrp.bean.login;

/**
 * 当前组织信息（getOrgInfo 接口返回）
 */
public class Org {
	private OrgConfig orgConfig;

	public OrgConfig getOrgConfig() {
		return orgConfig;
	}
}
