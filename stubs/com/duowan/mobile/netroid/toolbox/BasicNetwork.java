// Stand-in for Netroid (com.duowan.mobile.netroid): runs a request on its HttpStack, retrying
// timeouts as its RetryPolicy allows; a status outside 2xx is a ServerError.
package com.duowan.mobile.netroid.toolbox;

import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.NetworkResponse;
import com.duowan.mobile.netroid.Request;
import com.duowan.mobile.netroid.ServerError;
import com.duowan.mobile.netroid.TimeoutError;
import com.duowan.mobile.netroid.stack.HttpStack;

import java.io.IOException;
import java.net.SocketTimeoutException;

public class BasicNetwork {
	private final HttpStack mHttpStack;
	private final String mDefaultCharset;

	public BasicNetwork(HttpStack httpStack, String defaultCharset) {
		mHttpStack = httpStack;
		mDefaultCharset = defaultCharset;
	}

	public NetworkResponse performRequest(Request<?> request) throws NetroidError {
		while (true) {
			try {
				NetworkResponse response = mHttpStack.performRequest(request, mDefaultCharset);
				if (response.statusCode < 200 || response.statusCode > 299) {
					throw new ServerError(response);
				}
				return response;
			} catch (SocketTimeoutException e) {
				request.getRetryPolicy().retry(new TimeoutError());
			} catch (IOException e) {
				throw new NetroidError(e);
			}
		}
	}
}
