/*
 * Serializable holder for a handler's id, account, name and department. It shares its simple name
 * with android.os.Handler, so imports must pick the right class. The id has a setter only.
 */
package com.sydanix.mobilehrp.bean.approve;

import java.io.Serializable;

/**
 * A handler picked in SelectHandlerActivity.
 */
public class Handler implements Serializable {
	private String handlerId;
	private String handlerAccount;
	private String handlerName;
	private String handlerDept;


	public void setHandlerId(String handlerId) {
		this.handlerId = handlerId;
	}

	public String getHandlerAccount() {
		return handlerAccount;
	}

	public void setHandlerAccount(String handlerAccount) {
		this.handlerAccount = handlerAccount;
	}

	public String getHandlerName() {
		return handlerName;
	}

	public void setHandlerName(String handlerName) {
		this.handlerName = handlerName;
	}

	public String getHandlerDept() {
		return handlerDept;
	}

	public void setHandlerDept(String handlerDept) {
		this.handlerDept = handlerDept;
	}

}
