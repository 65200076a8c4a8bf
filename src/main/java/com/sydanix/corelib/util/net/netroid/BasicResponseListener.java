/*
 * Base listener that carries a caller-supplied cookie object through to the response callback and
 * defines key names for response JSON.
 */
package com.sydanix.corelib.util.net.netroid;

public abstract class BasicResponseListener<T> extends WrapListener<T> {
	public Object mCookie;
	public static final String PARAM_DATA = "data";
	public static final String PARAM_ROWS = "rows";
	public static final String PARAM_EXTRAS = "extras";
	public static final String PARAM_EXTRA = "extra";
	public static final String PARAM_FLAG = "flag";
	public static final String PARAM_MSG = "msg";
	public static final String PARAM_MESSAGE = "message";
	public static final String PARAM_TOTAL = "total";
	public static final String PARAM_SUCCESS = "success";
	public static final String PARAM_SUCESS = "sucess";

	/**
	 * The cookie is stored as given, null included, and getCookie returns it unchanged.
	 */
	public BasicResponseListener(Object cookie) {
		mCookie = cookie;
	}

	public BasicResponseListener() {
	}

	public Object getCookie() {
		return mCookie;
	}

}
