// Stand-in for Netroid (com.duowan.mobile.netroid): one HTTP response as read from the connection.
package com.duowan.mobile.netroid;

import org.apache.http.Header;

public class NetworkResponse {
	public final int statusCode;
	public final byte[] data;
	public final String charset;
	public final Header[] headers;

	public NetworkResponse(int statusCode, byte[] data, String charset, Header[] headers) {
		this.statusCode = statusCode;
		this.data = data;
		this.charset = charset;
		this.headers = headers;
	}
}
