// Stand-in for Netroid (com.duowan.mobile.netroid): the HttpStack over HttpURLConnection.
package com.duowan.mobile.netroid.stack;

import com.duowan.mobile.netroid.AuthFailureError;
import com.duowan.mobile.netroid.NetworkResponse;
import com.duowan.mobile.netroid.Request;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

public class HurlStack implements HttpStack {
	private final String mUserAgent;
	private final SSLSocketFactory mSslSocketFactory;

	public HurlStack(String userAgent, SSLSocketFactory sslSocketFactory) {
		mUserAgent = userAgent;
		mSslSocketFactory = sslSocketFactory;
	}

	@Override
	public NetworkResponse performRequest(Request<?> request, String defaultCharset) throws IOException, AuthFailureError {
		HttpURLConnection conn = (HttpURLConnection) new URL(request.getUrl()).openConnection();
		if (mSslSocketFactory != null && conn instanceof HttpsURLConnection) {
			((HttpsURLConnection) conn).setSSLSocketFactory(mSslSocketFactory);
		}
		int timeout = request.getRetryPolicy().getCurrentTimeout();
		conn.setConnectTimeout(timeout);
		conn.setReadTimeout(timeout);
		conn.setUseCaches(false);
		conn.setRequestProperty("User-Agent", mUserAgent);
		for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
			conn.setRequestProperty(header.getKey(), header.getValue());
		}
		try {
			// Only POST gets its own branch here, so PUT, DELETE and every other method go out as
			// GET, whereas Netroid's own HurlStack sets the connection's method from whatever
			// method the request names.
			if (request.getMethod() == Request.Method.POST) {
				conn.setRequestMethod("POST");
				// getBody runs before getBodyContentType: multipart requests build their entity there
				byte[] body = request.getBody();
				conn.setDoOutput(true);
				if (body != null) {
					conn.setRequestProperty("Content-Type", request.getBodyContentType());
					OutputStream out = conn.getOutputStream();
					out.write(body);
					out.close();
				}
			}
			int status = conn.getResponseCode();
			InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
			ByteArrayOutputStream data = new ByteArrayOutputStream();
			if (in != null) {
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) != -1) {
					data.write(buf, 0, n);
				}
				in.close();
			}
			List<Header> headers = new ArrayList<Header>();
			for (Map.Entry<String, List<String>> field : conn.getHeaderFields().entrySet()) {
				if (field.getKey() != null) {
					for (String value : field.getValue()) {
						headers.add(new BasicHeader(field.getKey(), value));
					}
				}
			}
			String charset = defaultCharset;
			String contentType = conn.getContentType();
			if (contentType != null) {
				for (String part : contentType.split(";")) {
					String p = part.trim();
					if (p.toLowerCase().startsWith("charset=")) {
						charset = p.substring(8).replace("\"", "");
					}
				}
			}
			return new NetworkResponse(status, data.toByteArray(), charset, headers.toArray(new Header[0]));
		} finally {
			conn.disconnect();
		}
	}
}
