/*
 * A department with id, name and code, plus an int state whose values this class does not define
 * and which reads 0 when never set; DeptChineseCharComp sorts these by name.
 */
package com.sydanix.mobilehrp.bean.zcpd;

import java.io.Serializable;

public class DeptDetail implements Serializable {
	private String id;
	private String name;
	private String code;
	/**
	 * Primitive int, so "never set" and 0 cannot be told apart.
	 */
	private int state;

	public String getId() {
		return id;
	}

	public void setId(String id) {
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

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}
}
