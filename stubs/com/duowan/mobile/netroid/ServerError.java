// Stand-in for Netroid (com.duowan.mobile.netroid): the server answered with a status outside 2xx.
package com.duowan.mobile.netroid;

public class ServerError extends NetroidError {
	public ServerError(NetworkResponse response) {
		super(response);
	}
}
