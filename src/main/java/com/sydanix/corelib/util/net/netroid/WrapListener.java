/*
 * Listener that also holds a session id, which JsonObjectPostRequest sets before the response is
 * delivered.
 */
package com.sydanix.corelib.util.net.netroid;

import com.duowan.mobile.netroid.Listener;

public abstract class WrapListener<T> extends Listener<T> {
	private String mSessionId;

	public String getSessionId() {
		return mSessionId;
	}

	public void setSessionId(String id) {
		this.mSessionId = id;
	}
	
}
