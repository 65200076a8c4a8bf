// Stand-in for Netroid (com.duowan.mobile.netroid): the stack Netroid.java picks below API 9;
// in this stand-in it goes through HttpURLConnection as well.
package com.duowan.mobile.netroid.stack;

public class HttpClientStack extends HurlStack {
	public HttpClientStack(String userAgent) {
		super(userAgent, null);
	}
}
