/*
 * Serializable holder for a department's id, code, name and mnemonic code; the id can be written
 * but is not readable through this class.
 */
package com.sydanix.mobilehrp.bean.approve;

import java.io.Serializable;

/**
 * An apply department picked in SelectApplyDeptActivity.
 */
public class ApplyDept implements Serializable {
	private String deptId;
	private String deptCode;
	private String deptName;
	private String mnemonicCode;

	public void setDeptId(String deptId) {
		this.deptId = deptId;
	}

	public String getDeptCode() {
		return deptCode;
	}

	public void setDeptCode(String deptCode) {
		this.deptCode = deptCode;
	}

	public String getDeptName() {
		return deptName;
	}

	public void setDeptName(String deptName) {
		this.deptName = deptName;
	}

	public String getMnemonicCode() {
		return mnemonicCode;
	}

	public void setMnemonicCode(String mnemonicCode) {
		this.mnemonicCode = mnemonicCode;
	}

}
