// Stand-in for the JsBridge library's BridgeWebView (com.github.lzyzsd.jsbridge), not served by
// any registry. The app uses it as a plain WebView (its own @JavascriptInterface objects, loadUrl,
// evaluateJavascript), so this is a WebView subclass with the layout constructors.
package com.github.lzyzsd.jsbridge;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class BridgeWebView extends WebView {

	/**
	 * Unlike the JsBridge class, this sets no bridge WebViewClient.
	 */
	public BridgeWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
