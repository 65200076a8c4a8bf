// Stand-in for Netroid (com.duowan.mobile.netroid): performs one HTTP exchange.
package com.duowan.mobile.netroid.stack;

import com.duowan.mobile.netroid.AuthFailureError;
import com.duowan.mobile.netroid.NetworkResponse;
import com.duowan.mobile.netroid.Request;

import java.io.IOException;

public interface HttpStack {
	NetworkResponse performRequest(Request<?> request, String defaultCharset) throws IOException, AuthFailureError;
}
