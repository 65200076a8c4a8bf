/*
 * A department offered while filling in a payment submission, with id, name and a number kept as
 * text.
 */
package com.sydanix.mobilehrp.bean.paySubmit;

import java.io.Serializable;

public class PaySubDepartment implements Serializable {

	private String id;
	private String name;
	private String num;
	/**
	 * Selection state is stored on the object itself, so a tick made on one instance shows in
	 * every list that holds that same instance.
	 */
	private boolean check;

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

	public String getNum() {
		return num;
	}

	public void setNum(String num) {
		this.num = num;
	}

	public boolean getCheck() {
		return check;
	}

	public void setCheck(boolean check) {
		this.check = check;
	}
}

