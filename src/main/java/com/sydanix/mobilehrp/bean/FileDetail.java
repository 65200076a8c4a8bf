/*
 * Holds an operation id and a local relative file path; the id can be set but is never read
 * through this class.
 */
package com.sydanix.mobilehrp.bean;

public class FileDetail {
	private String opId;
	private String localRelativePath;

	public void setOpId(String opId) {
		this.opId = opId;
	}

	public String getLocalRelativePath() {
		return localRelativePath;
	}

	public void setLocalRelativePath(String localRelativePath) {
		this.localRelativePath = localRelativePath;
	}
}
