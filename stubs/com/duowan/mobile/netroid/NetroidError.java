// Stand-in for Netroid (com.duowan.mobile.netroid), the HTTP library the app was built on; not
// served by any registry. Base of the errors a request can end with.
package com.duowan.mobile.netroid;

public class NetroidError extends Exception {
	public final NetworkResponse networkResponse;

	public NetroidError() {
		networkResponse = null;
	}

	public NetroidError(NetworkResponse response) {
		networkResponse = response;
	}

	public NetroidError(String message) {
		super(message);
		networkResponse = null;
	}

	public NetroidError(Throwable cause) {
		super(cause);
		networkResponse = null;
	}
}
