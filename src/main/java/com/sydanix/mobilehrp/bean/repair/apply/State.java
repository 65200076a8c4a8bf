/*
 * A pickable entry in repair applications with id, name, code and phone number; every field starts
 * as an empty string rather than null.
 */
package com.sydanix.mobilehrp.bean.repair.apply;

import java.io.Serializable;

public class State implements Serializable {
	// A blank entry (new State()) stands for "nothing chosen": callers test its code against "".
	private String id = "";
	private String name = "";
	private String code = "";
	private String mobilePhone = "";

	public String getId() {
		return id;
	}

	public void setId(String id) {
		// Setters accept null, which would replace the empty-string default, so callers pass ""
		// for a missing value.
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getMobilePhone() {
		return mobilePhone;
	}

	public void setMobilePhone(String mobilePhone) {
		this.mobilePhone = mobilePhone;
	}
}
