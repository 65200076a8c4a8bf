/*
 * Base POST request that turns a map of values into form parameters and fixes a 30-second timeout
 * with no retries. Subclasses supply the response parsing, and getParams exposes the collected
 * parameters to the base Request.
 */
package com.sydanix.corelib.util.net.netroid;

import com.duowan.mobile.netroid.AuthFailureError;
import com.duowan.mobile.netroid.DefaultRetryPolicy;
import com.duowan.mobile.netroid.Listener;
import com.duowan.mobile.netroid.Request;
import com.duowan.mobile.netroid.RetryPolicy;
import com.sydanix.corelib.util.Log;
import com.sydanix.corelib.util.LogFactory;

import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.Map;

/**
 * <p>
 * 描述：伪Post请求参数
 * </p>
 */
public abstract class PostRequest<T> extends Request<T> {
	private static final int HTTP_TIME_OUT = 30 * 1000;
	/**
	 * An IdentityHashMap keyed by fresh String copies, so the same name can appear more than once.
	 * For example, {"id": [1, 2]} yields two entries, id=1 and id=2.
	 */
	private Map<String, String> mMapRequest = new IdentityHashMap<String, String>();
	private static final Log logger = LogFactory.getLog(PostRequest.class);

	public PostRequest(String url, Listener<T> listener) {
		super(Method.POST, url, listener);
		initRetryPolicy();
	}

	public PostRequest(String url, Map<String, ?> map, Listener<T> listener) {
		super(Method.POST, url, listener);
		if (map != null) {
			for (String key : map.keySet()) {
				Object obj = map.get(key);
				// Null values are left out entirely rather than sent as empty parameters.
				if (obj == null) {
					continue;
				}
				if (obj instanceof Collection) {
					for (Object val : (Collection<? extends Object>) obj) {
						mMapRequest.put(new String(key), val.toString());
					}
				} else {
					mMapRequest.put(new String(key), map.get(key).toString());
				}
			}
		}

		logger.debug("parms=" + mMapRequest);
		initRetryPolicy();
	}

	private void initRetryPolicy() {
		// Zero retries with a backoff multiplier of 1.0 means a request that times out fails once
		// and is not resent.
		RetryPolicy retryPoclicy = new DefaultRetryPolicy(HTTP_TIME_OUT,
				0,
				1.0f);
		setRetryPolicy(retryPoclicy);
	}

	@Override
	public RetryPolicy getRetryPolicy() {
		return super.getRetryPolicy();
	}

	@Override
	public byte[] getBody() throws AuthFailureError {
		return super.getBody();
	}

	@Override
	public Map<String, String> getParams() throws AuthFailureError {
		return mMapRequest;
	}

}
